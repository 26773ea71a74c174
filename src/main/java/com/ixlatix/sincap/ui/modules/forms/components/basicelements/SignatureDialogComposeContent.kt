/*
 * Shows SignatureDialogCompose with two empty callbacks, wrapped so it can be held as a function
 * taking a Composer and flags and skipped when nothing changed.
 */
package com.ixlatix.sincap.ui.modules.forms.components.basicelements

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

internal object SignatureDialogComposeContent : Function2<Composer, Int, Unit> {
    override operator fun invoke(composer: Composer, changed: Int) {
        // Nothing changed since the last composition: skip this group
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            @Suppress("UNCHECKED_CAST")
            (@Composable {
                // Both callbacks are empty, so calling them changes no state.
                SignatureDialogCompose ({}, {})
            } as Function2<Composer, Int, Unit>)(composer, changed)
        }
    }
}
