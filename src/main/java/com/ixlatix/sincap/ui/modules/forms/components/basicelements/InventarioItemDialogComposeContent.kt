/*
 * Shows InventarioItemDialogCompose for one hard-coded InventarioItem with two empty callbacks,
 * inside a composable body that skips when the masked changed flags equal 2 and the composer is
 * skipping.
 */
package com.ixlatix.sincap.ui.modules.forms.components.basicelements

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.ixlatix.sincap.forms.models.InventarioItem

internal object InventarioItemDialogComposeContent : Function2<Composer, Int, Unit> {
    override operator fun invoke(composer: Composer, changed: Int) {
        // Nothing changed since the last composition: skip this group
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            @Suppress("UNCHECKED_CAST")
            (@Composable {
                // The item is built positionally from integers and the strings "123" and "Producto
                // 1"; both callbacks are empty, so invoking either changes nothing.
                InventarioItemDialogCompose(
                        InventarioItem(
                                1, 1, "123", 1, 10, 2, 3,
                                4, "Producto 1"), {}, {})
            } as Function2<Composer, Int, Unit>)(composer, changed)
        }
    }
}
