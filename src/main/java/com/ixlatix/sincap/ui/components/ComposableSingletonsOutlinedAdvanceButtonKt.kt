/*
 * Holds one shared composable lambda that draws an OutlinedAdvanceButton with fixed sample text,
 * loading text and a login icon, built once when the object is first used.
 */
package com.ixlatix.sincap.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import com.ixlatix.sincap.R

internal object ComposableSingletonsOutlinedAdvanceButtonKt {
    /**
     * The cast narrows the lambda instance to the plain (Composer, Int) -> Unit form that callers
     * invoke.
     */
    @Suppress("UNCHECKED_CAST")
    internal val lambda_1: (Composer, Int) -> Unit = composableLambdaInstance(
        1047324657,
        false,
        @Composable {
            OutlinedAdvanceButton(onClick = {
            }, text = "Do something", loadingText = "Loading...",
                iconRes = R.drawable.ic_login_48px)
        }
    ) as (Composer, Int) -> Unit
}
