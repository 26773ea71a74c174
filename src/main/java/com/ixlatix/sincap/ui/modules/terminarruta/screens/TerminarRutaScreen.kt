/*
 * Shows the end-of-route screen. The stateful entry point asks the view model for pending
 * documents once, collects its state flows and passes plain values and callbacks to a stateless
 * composable that draws them. The sync state picks both the body and the second bottom button.
 * With pending documents it shows the list and a sync action; after a fetch error it shows an
 * error text and the sync action; with neither it shows a legend and the close-route action. Any
 * non-null error wrapper is shown as a dialog.
 */
package com.ixlatix.sincap.ui.modules.terminarruta.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.R
import com.ixlatix.sincap.ui.components.AdvancedErrorWrapperDialog
import com.ixlatix.sincap.ui.components.AdvancedScaffold
import com.ixlatix.sincap.ui.components.BottomActionItem
import com.ixlatix.sincap.ui.components.texts.BodyMedium
import com.ixlatix.sincap.ui.modules.terminarruta.components.DocumentosSincronizarCompose
import com.ixlatix.sincap.ui.theme.SincapTheme
import com.ixlatix.sincap.viewmodels.common.ErrorWrapper
import com.ixlatix.sincap.viewmodels.common.WorkingValueObject
import com.ixlatix.sincap.viewmodels.terminarruta.ITerminarRutaViewModel
import com.ixlatix.sincap.viewmodels.terminarruta.valueobjects.EstadoSincronizacion

@Composable
fun TerminarRutaScreen(terminarRutaViewModel: ITerminarRutaViewModel)
{
  // Keyed on Unit, so the fetch runs once when the screen enters composition and not on
  // recomposition; the flows collected below then carry its result.
  LaunchedEffect(Unit) {
    terminarRutaViewModel.getPendingDocuments()
  }

  val working by terminarRutaViewModel.working.collectAsState()
  val estadoSincronizacion by terminarRutaViewModel.estadoSincronizacion.collectAsState()
  val documentosConError by terminarRutaViewModel.documentosConErrorSincronizacion.collectAsState()
  val wrapper = terminarRutaViewModel.errorWrapperStateFlow.collectAsState().value

  // A null error list from the view model is turned into an empty list, because the stateless
  // composable takes a non-null list.
  TerminarRutaCompose(
    goBack = { terminarRutaViewModel.navigateBack() },
    sincronizar = { terminarRutaViewModel.sincronizarDocumentos() },
    working = working,
    estadoSincronizacion = estadoSincronizacion,
    documentosConError = documentosConError ?: emptyList(),
    solicitarCerrarRuta = { terminarRutaViewModel.solicitarCerrarRuta() },
    wrapper = wrapper,
  )
}

@Composable
fun TerminarRutaCompose(
  goBack: () -> Unit,
  sincronizar: () -> Unit,
  working: WorkingValueObject?,
  estadoSincronizacion: EstadoSincronizacion,
  documentosConError: List<Throwable>,
  solicitarCerrarRuta: () -> Unit,
  wrapper: ErrorWrapper?
)
{
  // The loading overlay depends only on whether a working object exists; its message falls back to
  // an empty string when the description is null.
  AdvancedScaffold(
    title = stringResource(R.string.terminarruta_titulo),
    showBack = false,
    isLoading = working != null,
    loadingMessage = working?.description ?: "",
    bottomActions = mutableListOf<BottomActionItem>().apply {
      add(BottomActionItem(
        text = stringResource(R.string.shared_regresar),
        backgroundColor = MaterialTheme.colorScheme.tertiary,
        callback = { goBack() }
      ))

      // Closing is offered only when nothing is pending and the fetch succeeded. For example, an
      // empty list with the error flag set still shows the sync button.
      if (estadoSincronizacion.documentos.isEmpty() && !estadoSincronizacion.errorWhileGettingDocumentsToSync)
      {
        add(BottomActionItem(
          text = stringResource(R.string.terminarruta_cerrar_ruta),
          callback = { solicitarCerrarRuta() }
        ))
      }
      else add(BottomActionItem(
        text = "Sincronizar",
        callback = { sincronizar() }
      ))
    },
    content = {
      Column(modifier = Modifier.padding(start = 15.dp, end = 15.dp, top = 15.dp, bottom = 15.dp))
      {
        // Pending documents win over the error flag when choosing the body, so a fetch error is
        // only mentioned when the list is empty.
        if (estadoSincronizacion.documentos.any())
        {
          DocumentosSincronizarCompose(
            estadoSincronizacion = estadoSincronizacion,
            documentosConError = documentosConError
          )
        }
        else if (estadoSincronizacion.errorWhileGettingDocumentsToSync) BodyMedium(stringResource(R.string.terminarruta_cerrar_error_inespareado))
        else BodyMedium(stringResource(R.string.terminarruta_cerrar_leyenda))
      }
    }
  )

  // Drawn after the scaffold, so the dialog sits on top of it whenever a wrapper is set.
  wrapper?.let {
    AdvancedErrorWrapperDialog(it)
  }
}

@Preview
@Composable
fun TerminarRutaScreenPreview()
{
  // Previews the case with no pending documents and no last sync tick.
  SincapTheme {
    TerminarRutaCompose(
      goBack = {  },
      sincronizar = {  },
      working = null,
      estadoSincronizacion = EstadoSincronizacion(documentos = listOf(), ultimaSincronizacionTick = null),
      documentosConError = listOf(),
      solicitarCerrarRuta = {  },
      wrapper = null,
    )
  }
}
