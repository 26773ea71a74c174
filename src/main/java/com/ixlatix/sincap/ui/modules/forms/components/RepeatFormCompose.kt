package com.ixlatix.sincap.ui.modules.forms.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.ixlatix.sincap.R

object `ComposableSingletons$RepeatFormComposeKt` {

    /**
     * Same icon and "Add Item" description as the add button in PreciosEspaciosFormCompose.
     */
    internal val `lambda-1`: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.baseline_add_24),
            contentDescription = "Add Item"
        )
    }
}
