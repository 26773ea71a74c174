/*
 * Keeps two reusable composable lambdas, built once when the object is first used: one with an
 * empty body that emits nothing, and one that shows SimpleWorkingDialog with fixed text.
 */
package com.ixlatix.sincap.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

internal object ComposableSingletonsSimpleWorkingDialogKt {
    @Suppress("UNCHECKED_CAST")
    internal val lambda_1: (Composer, Int) -> Unit = composableLambdaInstance(
        539008405,
        false,
        @Composable {
        }
    ) as (Composer, Int) -> Unit

    @Suppress("UNCHECKED_CAST")
    internal val lambda_2: (Composer, Int) -> Unit = composableLambdaInstance(
        -1813391277,
        false,
        @Composable {
            // Both arguments are fixed strings, so this dialog always shows the same text.
            SimpleWorkingDialog("Iniciando Ruta", "Por favor espere")
        }
    ) as (Composer, Int) -> Unit
}
