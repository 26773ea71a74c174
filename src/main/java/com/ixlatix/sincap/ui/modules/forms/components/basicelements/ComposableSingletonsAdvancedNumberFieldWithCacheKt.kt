/*
 * Holds one shared composable instance of AdvancedNumberFieldWithCacheContent under a fixed key,
 * cast to Function2 so callers invoke it with a Composer.
 */
package com.ixlatix.sincap.ui.modules.forms.components.basicelements

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

internal object ComposableSingletonsAdvancedNumberFieldWithCacheKt {
    @Suppress("UNCHECKED_CAST")
    val samplePreview: Function2<Composer, Int, Unit> = composableLambdaInstance(-1211389308, false, AdvancedNumberFieldWithCacheContent) as Function2<Composer, Int, Unit>
}
