package com.ixlatix.sincap.ui.modules.itinerario.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.ixlatix.sincap.repositories.itinerario.valueobjects.DireccionEntregasDummy

/**
 * Composable lambda showing the delivery address list with dummy data.
 */
object ComposableSingletonsListDireccionesEntregaComposeKt {

    //<editor-fold desc="Lambdas">

    internal var lambda_1: @Composable () -> Unit = {
        ListDireccionesEntregaCompose(
            direccionesEntrega = DireccionEntregasDummy.getDireccionesEntregaValueObjectDummy(),
            modifier = Modifier,
            navigateToDetail = {})
    }

    //</editor-fold>
}
