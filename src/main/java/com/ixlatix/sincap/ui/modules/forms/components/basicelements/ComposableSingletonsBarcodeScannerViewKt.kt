/*
 * Holds two shared composable instances, one for each zoom icon, each under its own fixed key and
 * cast to Function2 so it can be invoked directly with a Composer.
 */
package com.ixlatix.sincap.ui.modules.forms.components.basicelements

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

internal object ComposableSingletonsBarcodeScannerViewKt {
    @Suppress("UNCHECKED_CAST")
    val zoomOutIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(-1942792271, false, BarcodeScannerViewZoomOutIcon) as Function2<Composer, Int, Unit>

    @Suppress("UNCHECKED_CAST")
    val zoomInIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(-344120166, false, BarcodeScannerViewZoomInIcon) as Function2<Composer, Int, Unit>
}
