package com.ixlatix.sincap.ui.modules.forms.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.ixlatix.sincap.R
import com.ixlatix.sincap.ui.components.texts.BodyMedium

object `ComposableSingletons$InventarioFormComposeKt` {

    /**
     * The content description comes from string resources, so screen readers get the localized
     * label.
     */
    internal val `lambda-1`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_close_24),
            contentDescription = stringResource(R.string.shared_borrar_filtro)
        )
    }

    /**
     * One line with ellipsis keeps this row at a fixed height, and longer text is cut off with
     * "…".
     */
    internal val `lambda-2`: @Composable LazyItemScope.() -> Unit = {
        BodyMedium(
            "No hay productos que concuerden con el filtro",
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
