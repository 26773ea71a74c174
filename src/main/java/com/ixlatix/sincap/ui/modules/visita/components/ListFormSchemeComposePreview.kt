package com.ixlatix.sincap.ui.modules.visita.components

import androidx.compose.runtime.Composable

import com.ixlatix.sincap.ui.modules.visita.dummies.VisitasDummy
import com.ixlatix.sincap.ui.theme.SincapTheme

@DevicePreviews
@Composable
fun ListFormSchemeComposePreview() {

    SincapTheme {
        // Renders the 100 schemes of the dummy visit. Both callbacks do nothing.
        ListFormSchemeCompose(
            listFormSchemes = VisitasDummy.visitaDummyForPreview.schemes,
            {},
            {}
        )
    }

}
