/*
 * Draws AdvancedNumberFieldWithCache labelled "Cantidad" with fixed BigDecimal values and an empty
 * callback, inside a composable body that is skipped when the masked changed flags equal 2 and the
 * composer allows skipping.
 */
package com.ixlatix.sincap.ui.modules.forms.components.basicelements

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.ixlatix.sincap.utils.BigDecimalUtils

internal object AdvancedNumberFieldWithCacheContent : Function2<Composer, Int, Unit> {
    override operator fun invoke(composer: Composer, changed: Int) {
        // Nothing changed since the last composition: skip this group
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            @Suppress("UNCHECKED_CAST")
            (@Composable {
                // All numeric values come from BigDecimalUtils.create with small integers, and the
                // last argument is passed as null.
                AdvancedNumberFieldWithCache(
                        "Cantidad", BigDecimalUtils.create(1), 2, BigDecimalUtils.create(5), BigDecimalUtils.create(100), {}, null)
            } as Function2<Composer, Int, Unit>)(composer, changed)
        }
    }
}
