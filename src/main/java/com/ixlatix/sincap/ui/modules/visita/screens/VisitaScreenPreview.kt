package com.ixlatix.sincap.ui.modules.visita.screens

import androidx.compose.runtime.Composable

import com.ixlatix.sincap.ui.modules.visita.dummies.VisitasDummy
import com.ixlatix.sincap.ui.theme.SincapTheme

@Composable
fun VisitaScreenPreview() {

    SincapTheme {
        // Slots and callbacks are empty or null, so only what VisitaCompose draws from the dummy
        // visit appears.
        VisitaCompose(
            visita = VisitasDummy.visitaDummyForPreview,
            navigationCaller = {},
            action = {},
            listFormSchemeCompose = {},
            visitaSummaryCompose = null,
            floatingActionButton = null,
            {},
        )
    }
}
