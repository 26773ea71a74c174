package com.ixlatix.sincap.ui.modules.forms.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each lambda here captures no outer state, so a single instance is shared by every call site and
 * every recomposition.
 */
object `ComposableSingletons$ImageFormComposeKt` {

    internal val `lambda-1`: @Composable RowScope.() -> Unit = {
        Text("Foto")
    }

    internal val `lambda-2`: @Composable RowScope.() -> Unit = {
        Text("Galería")
    }
}
