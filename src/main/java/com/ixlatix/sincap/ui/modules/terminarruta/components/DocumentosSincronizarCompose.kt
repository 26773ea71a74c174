/*
 * Shows the sync status of a route close as a single scrolling list that fills the screen. The
 * list shows any sync errors first: a heading, then one entry per throwable. Next come the last
 * sync attempt, shown as a formatted time or as a no-previous-sync text, and then one title per
 * pending document. The preview renders the screen with no documents, no errors and no timestamp.
 */
package com.ixlatix.sincap.ui.modules.terminarruta.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.ixlatix.sincap.R
import com.ixlatix.sincap.ui.components.AdvancedSpacer
import com.ixlatix.sincap.ui.components.ErrorThrowable
import com.ixlatix.sincap.ui.components.texts.ErrorLabel
import com.ixlatix.sincap.ui.components.texts.TitleMedium
import com.ixlatix.sincap.ui.theme.SincapTheme
import com.ixlatix.sincap.utils.zoneddatetimeprovider.formatDateTime
import com.ixlatix.sincap.viewmodels.terminarruta.valueobjects.EstadoSincronizacion

/**
 * <p>
 * Mostrar el estado de la sincronización
 * </p>
 *
 * @param estadoSincronizacion [EstadoSincronizacion]
 */
@Composable
fun DocumentosSincronizarCompose(
    estadoSincronizacion: EstadoSincronizacion,
    documentosConError: List<Throwable>
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.fillMaxSize()
    ) {
        // In a Column, a single weighted child takes all leftover height, so the factor 5 only
        // matters next to other weighted siblings.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
            modifier = Modifier
                .fillMaxWidth()
                .weight(5f)
        ) {
            // This is resolved here, in composable scope, because the LazyColumn builder lambda
            // itself cannot call stringResource; a null tick selects the fallback text.
            val ultimaSincronizacion = if (estadoSincronizacion.ultimaSincronizacionTick == null) {
                stringResource(R.string.terminarruta_sin_sincronizaciones_anteriores)
            } else {
                estadoSincronizacion.ultimaSincronizacionTick.formatDateTime()
            }
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
            ) {
                // When the list is empty, neither the error heading nor any error entries are
                // added.
                if (documentosConError.any()) {
                    item {
                        ErrorLabel(stringResource(R.string.terminarruta_errores_de_sincronizacion))
                    }
                    // Each throwable becomes its own lazy item, so long error lists compose only
                    // the visible rows.
                    documentosConError.forEach {
                        item {
                            ErrorThrowable(it)
                        }
                    }
                }
                // The label and its time share one item, so they always scroll together.
                item {
                    TitleMedium(text = stringResource(R.string.terminarruta_ultimo_intento_de_sincronizaci_n) )
                    TitleMedium(text = ultimaSincronizacion)
                    AdvancedSpacer()
                }
                // With an empty document list, only the errors and the timestamp block appear.
                estadoSincronizacion.documentos.forEach { documentoSincronizar ->
                    item {
                        TitleMedium(text = documentoSincronizar.titulo)
                        AdvancedSpacer()
                    }
                }
            }
        }
    }
}

@Preview(
    showBackground = true,
    showSystemUi = true
)
@Composable
fun DocumentosSincronizarComposePreview() {
    SincapTheme {
        // A null tick here makes the preview show the no-previous-sync text.
        DocumentosSincronizarCompose(
            estadoSincronizacion = EstadoSincronizacion(
                documentos = emptyList(),
                ultimaSincronizacionTick = null
            ),
            emptyList()
        )
    }
}
