/*
 * Shows a visit loading screen: a scaffold with the visit title and no back control, holding a
 * working dialog with the loading title and subtitle, plus a themed preview of it.
 */
package com.ixlatix.sincap.ui.modules.visita.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.ixlatix.sincap.R
import com.ixlatix.sincap.ui.components.AdvancedScaffold
import com.ixlatix.sincap.ui.components.SimpleWorkingDialog
import com.ixlatix.sincap.ui.theme.SincapTheme

@Composable
fun CargandoVisitaCompose(

) {

    // Both texts come from string resources, so the shown wording follows the device locale.
    AdvancedScaffold(
        title = stringResource(id = R.string.visita_title),
        showBack = false
        ) {

        SimpleWorkingDialog(
            title = stringResource(id = R.string.visita_cargando_visita_title),
            subTitle = stringResource(id = R.string.visita_cargando_visita_subtitle)
        )

    }
}

@Preview(showBackground = true)
@Composable
fun CargandoVisitaComposePreview() {

    SincapTheme {
        CargandoVisitaCompose(
        )
    }
}
