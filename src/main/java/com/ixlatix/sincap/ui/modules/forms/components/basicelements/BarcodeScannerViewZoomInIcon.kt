/*
 * Draws the material Add icon tinted white, with the content description "Zoom In", wrapped so it
 * can be held as a function taking a Composer and flags and skipped when nothing changed.
 */
package com.ixlatix.sincap.ui.modules.forms.components.basicelements

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color

internal object BarcodeScannerViewZoomInIcon : Function2<Composer, Int, Unit> {
    override operator fun invoke(composer: Composer, changed: Int) {
        // Nothing changed since the last composition: skip this group
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // The body is a composable lambda cast to Function2, so it can be called directly with
            // this composer and the same changed flags.
            @Suppress("UNCHECKED_CAST")
            (@Composable {
                Icon(Icons.Default.Add, "Zoom In", tint = Color.White)
            } as Function2<Composer, Int, Unit>)(composer, changed)
        }
    }
}
