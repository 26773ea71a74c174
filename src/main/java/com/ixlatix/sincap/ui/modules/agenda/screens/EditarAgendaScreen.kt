/*
 * Shows the agenda editing screen for one date. EditarAgendaScreen asks the view model to load the
 * chosen date, collects its state flows, and passes those values and the view model's actions into
 * EditarAgendaCompose. EditarAgendaCompose keeps no agenda data of its own. It holds only two
 * local flags that control the save and cancel confirmation dialogs. The bottom buttons raise
 * those flags, and save or cancel reaches the view model only after the user confirms. The back
 * arrow calls cancel without confirmation. Whenever the view model exposes an error wrapper, it is
 * shown as a dialog.
 */
package com.ixlatix.sincap.ui.modules.agenda.screens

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
import com.ixlatix.sincap.repositories.agenda.valueobjects.AgendaDireccionEntrega
import com.ixlatix.sincap.repositories.agenda.valueobjects.GrupoDireccionEntrega
import com.ixlatix.sincap.ui.components.AdvancedErrorWrapperDialog
import com.ixlatix.sincap.ui.components.AdvancedScaffold
import com.ixlatix.sincap.ui.components.BottomActionItem
import com.ixlatix.sincap.ui.components.ConfirmDialog
import com.ixlatix.sincap.ui.modules.agenda.compose.GrupoDireccionEntregaList
import com.ixlatix.sincap.ui.theme.SincapTheme
import com.ixlatix.sincap.ui.theme.warning
import com.ixlatix.sincap.utils.localdate.LocalDateUtils
import com.ixlatix.sincap.viewmodels.agenda.IEditarAgendaViewModel
import com.ixlatix.sincap.viewmodels.common.ErrorWrapper
import com.ixlatix.sincap.viewmodels.common.WorkingValueObject

import java.time.LocalDate

@Composable
fun EditarAgendaScreen(
    fechaSeleccionada: LocalDate,
    editarAgendaViewModel: IEditarAgendaViewModel
) {

    // Keyed on Unit, so loadFecha runs once when the screen enters composition, not on each
    // recomposition. A different fechaSeleccionada passed while the screen stays composed does not
    // trigger a reload.
    LaunchedEffect(key1 = Unit) {
        editarAgendaViewModel.loadFecha(
            fecha = fechaSeleccionada
        )
    }

    // Each value below recomposes the screen when its flow emits. The date comes from the view
    // model's state rather than the fechaSeleccionada argument, so the title reflects what was
    // actually loaded.
    val working by editarAgendaViewModel.working.collectAsState()
    val fecha by editarAgendaViewModel.fechaSeleccionada.collectAsState()
    val gruposGroups by editarAgendaViewModel.filteredGrupos.collectAsState()
    val searchQuery by editarAgendaViewModel.searchQuery.collectAsState()
    val errorWrapper by editarAgendaViewModel.errorWrapperStateFlow.collectAsState()


    EditarAgendaCompose(
        working = working,
        cancel = { editarAgendaViewModel.cancel() },
        save = { editarAgendaViewModel.guardarAgendaParaFecha() },
        searchQuery = searchQuery,
        updateSearchQuery = { editarAgendaViewModel.updateSearchQuery(it) },
        grupos = gruposGroups,
        date = fecha,
        onGrupoSelectionChange = { editarAgendaViewModel.onGrupoSelectionChange(it) },
        onDireccionSelectionChange = { grupo, direccion ->
            editarAgendaViewModel.onDireccionSelectionChange(
                grupo,
                direccion
            )
        },
        onToggleCollapse = { editarAgendaViewModel.toggleGrupoCollapse(it) },
        wrapper = errorWrapper
    )
}

@Composable
fun EditarAgendaCompose(
    working: WorkingValueObject?,
    cancel: () -> Unit,
    save: () -> Unit,
    searchQuery: String,
    updateSearchQuery: (String) -> Unit,
    grupos: List<GrupoDireccionEntrega>,
    date: LocalDate?,
    onGrupoSelectionChange: (GrupoDireccionEntrega) -> Unit,
    onDireccionSelectionChange: (GrupoDireccionEntrega, AgendaDireccionEntrega) -> Unit,
    onToggleCollapse: (GrupoDireccionEntrega) -> Unit,
    wrapper: ErrorWrapper?
) {

    // These flags are remembered locally, so a dialog survives recomposition but not removal of
    // this composable.
    var confirmarGuardar by remember { mutableStateOf(false) }
    var confirmarCancelar by remember { mutableStateOf(false) }

    val title = "${stringResource(R.string.editaragenda_title)}: ${date?.let { LocalDateUtils.formatDate(it) }}"
    // Any non-null working object puts the scaffold into its loading state, using its description
    // as the message, or an empty string when the description is null.
    val isWorking = working != null
    val workingText = working?.description ?: ""

    // Neither button acts directly. Each only sets a flag, so the matching ConfirmDialog below
    // appears on the next recomposition.
    val bottomActionItems = listOf(
        BottomActionItem(
            text = stringResource(R.string.shared_cancelar),
            workingText = stringResource(R.string.shared_cancelando),
            backgroundColor = warning,
            callback = {
                confirmarCancelar = true
            }
        ),
        BottomActionItem(
            text = stringResource(R.string.shared_guardar),
            workingText = stringResource(R.string.shared_guardando),
            callback = {
                confirmarGuardar = true
            }
        )
    )

    // Back navigation calls cancel immediately, skipping the confirmation that the cancel button
    // requires.
    AdvancedScaffold(
        title = title,
        bottomActions = bottomActionItems,
        showBack = true,
        isLoading = isWorking,
        loadingMessage = workingText,
        onBack = {
            cancel()
        }
    ) {
        // Search text, selection and collapse events all go straight to the view model, which
        // sends back the filtered group list.
        GrupoDireccionEntregaList(
            searchQuery = searchQuery,
            grupos = grupos,
            updateSearchQuery = updateSearchQuery,
            onGrupoSelectionChange = onGrupoSelectionChange,
            onDireccionSelectionChange = onDireccionSelectionChange,
            onToggleCollapse = onToggleCollapse
        )
    }

    // The flag is cleared before acting, so the dialog closes whether the user confirms or
    // declines. Save runs only when the callback receives true.
    if (confirmarGuardar) {
        ConfirmDialog(
            title = stringResource(R.string.editaragenda_save_title),
            subTitle = stringResource(R.string.editaragenda_save_subtitle),
            callback = {
                confirmarGuardar = false
                if (it) save()
            }
        )
    }

    // Works the same way as the save dialog, but calls cancel on confirmation.
    if (confirmarCancelar) {
        ConfirmDialog(
            title = stringResource(R.string.editaragenda_cancel_title),
            subTitle = stringResource(R.string.editaragenda_cancel_subtitle),
            callback = {
                confirmarCancelar = false
                if (it) cancel()
            }
        )
    }

    // The dialog is composed for as long as the view model's error wrapper stays non-null.
    wrapper?.let {
        AdvancedErrorWrapperDialog(
            errorWrapper = it
        )
    }
}

@Preview(showBackground = true)
@Composable
fun EditarAgendaComposePreview() {
    // The preview renders only the empty theme wrapper, so it shows no screen content.
    SincapTheme {
    }
}
