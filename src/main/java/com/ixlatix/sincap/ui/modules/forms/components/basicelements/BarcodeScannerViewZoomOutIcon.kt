/*
 * Draws a white-tinted icon from the ic_remove drawable, with the content description "Zoom Out",
 * in the same skip-or-render shape used for the zoom-in icon.
 */
package com.ixlatix.sincap.ui.modules.forms.components.basicelements

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource

internal object BarcodeScannerViewZoomOutIcon : Function2<Composer, Int, Unit> {
    override operator fun invoke(composer: Composer, changed: Int) {
        // Nothing changed since the last composition: skip this group
        if ((changed and 0xb) == 2 && composer.skipping) {
            // skipToGroupEnd keeps what was emitted earlier instead of running the icon call
            // again.
            composer.skipToGroupEnd()
        } else {
            @Suppress("UNCHECKED_CAST")
            (@Composable {
                // The drawable is referenced through the app's R class, so removing or renaming
                // ic_remove breaks the build rather than failing at runtime.
                Icon(painterResource(id = com.ixlatix.sincap.R.drawable.ic_remove), "Zoom Out",
                        tint = Color.White)
            } as Function2<Composer, Int, Unit>)(composer, changed)
        }
    }
}
