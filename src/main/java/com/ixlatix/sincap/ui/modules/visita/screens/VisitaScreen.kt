/*
 * Shows one visit: the screen asks the view model to load the visit by id, then follows three
 * state flows (work in progress, error, visit container) and shows a loading placeholder until the
 * container holds a visit. After that, VisitaCompose draws a scaffold with the visit's form
 * schemes and two bottom actions. Cancelling, finishing and deleting a form each open a
 * confirmation dialog first, tracked by remembered local state, and call back into the view model
 * only when accepted. A non-null error shows an error dialog over everything else.
 */
package com.ixlatix.sincap.ui.modules.visita.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.ixlatix.sincap.R
import com.ixlatix.sincap.forms.formsscheme.FormScheme
import com.ixlatix.sincap.ui.components.AdvancedErrorWrapperDialog
import com.ixlatix.sincap.ui.components.AdvancedScaffold
import com.ixlatix.sincap.ui.components.BottomActionItem
import com.ixlatix.sincap.ui.components.ConfirmDialog
import com.ixlatix.sincap.ui.modules.visita.components.CargandoVisitaCompose
import com.ixlatix.sincap.ui.modules.visita.components.ListFormSchemeCompose
import com.ixlatix.sincap.ui.theme.SincapTheme
import com.ixlatix.sincap.ui.theme.warning
import com.ixlatix.sincap.viewmodels.common.ErrorWrapper
import com.ixlatix.sincap.viewmodels.common.WorkingValueObject
import com.ixlatix.sincap.viewmodels.visita.IVisitaViewModel
import com.ixlatix.sincap.viewmodels.visita.valueobjects.RequestDeleteForm
import com.ixlatix.sincap.viewmodels.visita.valueobjects.VisitaContainerValueObject

@Composable
fun VisitaScreen(idVisita: String, visitaViewModel: IVisitaViewModel) {

    // Keyed on idVisita, so the load runs when the screen enters composition and again, with the
    // previous run cancelled, only when the id changes; plain recomposition does not reload.
    LaunchedEffect(key1 = idVisita) {
        visitaViewModel.loadVisita(idVisita)
    }

    // Each emission of these flows recomposes the screen; a null working value means no operation
    // is in progress.
    val workingState: WorkingValueObject? by visitaViewModel.working.collectAsState()
    val errorWrapperState: ErrorWrapper? by visitaViewModel.errorWrapperStateFlow.collectAsState()
    val actualState: VisitaContainerValueObject? by visitaViewModel.visitaContainerValueObject.collectAsState()

    // Both a null container and a container whose visita is null lead to the loading placeholder.
    when (actualState?.visita) {
        null -> {
            CargandoVisitaCompose()
        }
        else -> {
            // This branch is reached only when actualState?.visita was non-null, which required
            // actualState to be non-null at that read.
            VisitaCompose(
                visitaContainer = actualState!!,
                selectScheme = { visitaViewModel.selectFormScheme(it) },
                terminarVisita = { visitaViewModel.terminateVisita() },
                cancelarVisita = { visitaViewModel.cancelarVisita() },
                working = workingState,
                wrapper = errorWrapperState,
                deleteForm = { visitaViewModel.deleteFormScheme(it) }
            )
        }
    }
}

/**
 * Holds no view model reference; everything leaves through the callbacks, and only the dialog
 * flags live here.
 */
@Composable
internal fun VisitaCompose(
    visitaContainer: VisitaContainerValueObject,
    selectScheme: (FormScheme) -> Unit,
    terminarVisita: () -> Unit,
    cancelarVisita: () -> Unit,
    working: WorkingValueObject?,
    wrapper: ErrorWrapper?,
    deleteForm: (RequestDeleteForm) -> Unit
) {

    // Diálogos de confirmaciones
    var solicitarConfirmarCancelacion: Boolean by remember { mutableStateOf(false) }
    // Uses remember rather than rememberSaveable, so an open dialog is lost if the composition is
    // recreated.
    var solicitarConfirmarTerminarVisita: Boolean by remember { mutableStateOf(false) }
    var requestDeleteFormScheme: RequestDeleteForm? by remember { mutableStateOf(null) }



    // The list is rebuilt on each recomposition; each item's action only raises a confirmation
    // flag and never calls the view model directly.
    val listBottomActions = arrayListOf(
        BottomActionItem(
            stringResource(R.string.visita_cancelar_visita),
            stringResource(R.string.shared_cancelando),
            warning
        ) {
            solicitarConfirmarCancelacion = true
        },
        BottomActionItem(
            stringResource(R.string.visita_terminar_visita),
            stringResource(R.string.shared_terminando)
        ) {
            solicitarConfirmarTerminarVisita = true
        }
    )

    // The loading overlay follows working alone: any non-null value turns it on and supplies the
    // message, and null gives an empty message.
    AdvancedScaffold(
        title = stringResource(R.string.visita_title) + " " + visitaContainer.visita.direccionEntregaValueObject.nombreComercial,
        showBack = false,
        isLoading = working != null,
        loadingMessage = working?.description ?: "",
        bottomActions = listBottomActions
    ) {
        // Pressing delete on a scheme only stores the request, which makes the confirmation dialog
        // below appear.
        ListFormSchemeCompose(
            formSchemes = visitaContainer.schemes,
            selectScheme = { selectScheme(it) },
            deleteForm = {
                requestDeleteFormScheme = it
            }
        )
    }

    // DIÁLOGOS
    requestDeleteFormScheme?.let { request ->
        ConfirmDialog(
            title = stringResource(id = R.string.visita_borrar_form_title),
            subTitle = stringResource(id = R.string.visita_borrar_form_subtitle) + " " + request.formScheme.nombre,
            callback = { accepted ->
                requestDeleteFormScheme = null
                if (accepted) {
                    // The request captured by let is still usable here even though the state was
                    // just set back to null.
                    deleteForm(request)
                }
            }
        )
    }
    // The callback clears the flag before acting, so the dialog closes whether the user accepts or
    // declines.
    if (solicitarConfirmarTerminarVisita) {
        ConfirmDialog(
            title = stringResource(id = R.string.visita_terminar_visita_title),
            subTitle = stringResource(id = R.string.visita_terminar_visita_subtitle),
            callback = {
                solicitarConfirmarTerminarVisita = false
                if (it)
                    terminarVisita()
            }
        )
    }

    if (solicitarConfirmarCancelacion) {
        ConfirmDialog(
            title = stringResource(id = R.string.visita_cancelar_visita_title),
            subTitle = stringResource(id = R.string.visita_cancelar_visita_subtitle),
            callback = {
                solicitarConfirmarCancelacion = false
                if (it)
                    cancelarVisita()
            }
        )
    }

    // The dialog stays up while the error flow holds a value; nothing in this composable clears
    // it.
    wrapper?.run {
        AdvancedErrorWrapperDialog(errorWrapper = this)
    }
}

///
/// PREVIEW
///

@Preview
@Composable
fun VisitaComposePreview() {
    SincapTheme {
    }
}
