package com.ixlatix.sincap.ui.modules.forms.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ixlatix.sincap.R

/**
 * These lambdas depend on no parameters, so each instance can be reused on every recomposition.
 */
object `ComposableSingletons$PreciosEspaciosFormComposeKt` {

    internal val `lambda-1`: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.baseline_add_24),
            contentDescription = "Add Item"
        )
    }

    /**
     * Empty-state text, padded 16.dp so it does not touch the column edges.
     */
    internal val `lambda-2`: @Composable ColumnScope.() -> Unit = {
        Text(
            "No hay datos capturados aún",
            modifier = Modifier.padding(16.dp),
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
