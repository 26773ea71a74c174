/*
 * Holds one shared composable instance of InventarioItemDialogComposeContent under a fixed key,
 * cast to Function2 so callers invoke it with a Composer.
 */
package com.ixlatix.sincap.ui.modules.forms.components.basicelements

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

internal object ComposableSingletonsInventarioItemDialogComposeKt {
    @Suppress("UNCHECKED_CAST")
    val samplePreview: Function2<Composer, Int, Unit> = composableLambdaInstance(-775903566, false, InventarioItemDialogComposeContent) as Function2<Composer, Int, Unit>
}
