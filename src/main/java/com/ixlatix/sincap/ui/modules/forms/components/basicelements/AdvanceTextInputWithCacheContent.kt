/*
 * Renders AdvanceTextInputWithCache once with fixed arguments and a full-width modifier, as a
 * reusable composable body that runs unless the masked changed flags equal 2 and the composer is
 * skipping.
 */
package com.ixlatix.sincap.ui.modules.forms.components.basicelements

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

internal object AdvanceTextInputWithCacheContent : Function2<Composer, Int, Unit> {
    override operator fun invoke(composer: Composer, changed: Int) {
        // Nothing changed since the last composition: skip this group
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            @Suppress("UNCHECKED_CAST")
            (@Composable {
                // Both lambdas passed here are empty, so calling either one has no effect.
                AdvanceTextInputWithCache("demo", "", {}, 100, Modifier.fillMaxWidth(), onDone = {})
            } as Function2<Composer, Int, Unit>)(composer, changed)
        }
    }
}
