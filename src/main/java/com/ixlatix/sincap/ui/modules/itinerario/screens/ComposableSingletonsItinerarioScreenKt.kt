package com.ixlatix.sincap.ui.modules.itinerario.screens

import androidx.compose.runtime.Composable

/**
 * Composable lambda showing the itinerary screen with empty data and no-op callbacks.
 */
object ComposableSingletonsItinerarioScreenKt {

    //<editor-fold desc="Lambdas">

    internal var lambda_1: @Composable () -> Unit = {
        ItinerarioCompose(actions = ArrayList(),
            direccionesEntrega = emptyList(),
            working = null,
            navigateToDetail = {},
            navigateToTerminateRoute = {},
            showRefreshConfirmDialog = false,
            closeRefreshConfirmDialog = {},
            refrescarDatos = {},
            wrapper = null)
    }

    //</editor-fold>
}
