package com.ixlatix.sincap.ui.modules.visita.screens

import androidx.compose.runtime.Composable

import com.ixlatix.sincap.ui.modules.visita.dummies.VisitasDummy
import com.ixlatix.sincap.ui.theme.SincapTheme

@Composable
fun VisitaScreenPreview() {

    SincapTheme {
        // Callbacks are empty and there is no work or error, so only what VisitaCompose draws
        // from the dummy visit appears.
        VisitaCompose(
            visitaContainer = VisitasDummy.visitaDummyForPreview,
            selectScheme = {},
            terminarVisita = {},
            cancelarVisita = {},
            working = null,
            wrapper = null,
            deleteForm = {},
        )
    }
}
