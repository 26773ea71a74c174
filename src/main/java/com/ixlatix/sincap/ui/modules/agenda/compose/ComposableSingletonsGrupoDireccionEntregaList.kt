/*
 * Keeps three composable lambdas as fields of a single object: a search icon, a close icon, and
 * the group list filled with dummy groups.
 */
package com.ixlatix.sincap.ui.modules.agenda.compose

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.ixlatix.sincap.R
import com.ixlatix.sincap.repositories.agenda.valueobjects.AgendaDireccionEntregaDummy

object ComposableSingletonsGrupoDireccionEntregaList {

    /**
     * The description here is a fixed literal, while the close icon below takes its text from
     * string resources.
     */
    @JvmField
    internal val grupoDireccionEntregaLambda1: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = "Buscar"
        )
    }

    @JvmField
    internal val grupoDireccionEntregaLambda2: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_close_24),
            stringResource(R.string.shared_borrar_filtro)
        )
    }

    /**
     * The first argument is empty and every callback does nothing; the two-parameter one ignores
     * both values.
     */
    @JvmField
    internal val grupoDireccionEntregaLambda3: @Composable () -> Unit = {
        GrupoDireccionEntregaList("", AgendaDireccionEntregaDummy.getGruposDummy(), {}, {}, { _, _ -> }, {})
    }
}
