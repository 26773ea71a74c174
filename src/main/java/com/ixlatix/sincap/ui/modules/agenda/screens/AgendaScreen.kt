/*
 * Shows the agenda for one selected day. AgendaScreen reads the working state, error, scheduled
 * delivery addresses and chosen date from IAgendaViewModel as Compose state. It passes them, with
 * callbacks back into the view model, to the stateless AgendaCompose. Entering the screen or
 * picking a date calls updateFechaAndRefresh, so the list follows the selected day. AgendaCompose
 * only renders its arguments, which lets the preview drive it with fixed values.
 */
package com.ixlatix.sincap.ui.modules.agenda.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.ixlatix.sincap.R
import com.ixlatix.sincap.repositories.agenda.valueobjects.AgendaDireccionEntrega
import com.ixlatix.sincap.ui.components.AdvancedDatePicker
import com.ixlatix.sincap.ui.components.AdvancedErrorWrapperDialog
import com.ixlatix.sincap.ui.components.AdvancedScaffold
import com.ixlatix.sincap.ui.components.BottomActionItem
import com.ixlatix.sincap.ui.components.texts.TitleMedium
import com.ixlatix.sincap.ui.modules.agenda.compose.DireccionesEntregaAgendadasListCompose
import com.ixlatix.sincap.ui.theme.SincapTheme
import com.ixlatix.sincap.utils.localdate.LocalDateUtils
import com.ixlatix.sincap.viewmodels.agenda.IAgendaViewModel
import com.ixlatix.sincap.viewmodels.common.ErrorWrapper
import com.ixlatix.sincap.viewmodels.common.WorkingValueObject

import java.time.LocalDate

@Composable
fun AgendaScreen(agendaViewModel: IAgendaViewModel) {

    // Keyed on Unit, so it runs once when the screen enters composition and not on each
    // recomposition; it reloads the addresses for whatever date the view model already holds.
    LaunchedEffect(Unit) {
        agendaViewModel.updateFechaAndRefresh(agendaViewModel.fechaSeleccionada.value)
    }

    // Each collectAsState makes the screen recompose when its flow emits a new value.
    val working by agendaViewModel.working.collectAsState()
    val errorWrapper by agendaViewModel.errorWrapperStateFlow.collectAsState()
    val direccionesEntrega by agendaViewModel.direccionesEntrega.collectAsState()
    val fecha by agendaViewModel.fechaSeleccionada.collectAsState()

    AgendaCompose(
        working = working,
        direccionesEntrega = direccionesEntrega,
        goBack = { agendaViewModel.goBackState() },
        fecha = fecha,
        updateFecha = { agendaViewModel.updateFechaAndRefresh(it) },
        editarDia = { agendaViewModel.editarDia() },
        wrapper = errorWrapper
    )
}

@Composable
fun AgendaCompose(
    working: WorkingValueObject?,
    direccionesEntrega: List<AgendaDireccionEntrega>,
    goBack: () -> Unit,
    fecha: LocalDate,
    updateFecha: (LocalDate) -> Unit,
    editarDia: () -> Unit,
    wrapper: ErrorWrapper?
) {
    val title = stringResource(R.string.agenda_title)

    // A non-null working object is the only loading signal; its description, or an empty string
    // when it has none, becomes the loading message.
    AdvancedScaffold(
        title = title,
        showBack = true,
        isLoading = working != null,
        loadingMessage = working?.description ?: "",
        onBack = { goBack() },
        bottomActions = mutableListOf(
            BottomActionItem(
                text = "Editar dia",
                workingText = "Cargando editar dia",
                callback = { editarDia() }
            )
        )
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Today is passed as the lowest allowed date; each picked date goes straight to
            // updateFecha, which in AgendaScreen also refreshes the list.
            AdvancedDatePicker(
                fecha = fecha,
                title = "Fecha:",
                onDateChange = { updateFecha(it) },
                viewDayOfWeek = true,
                minDate = LocalDateUtils.now()
            )

            // An empty list, as in the preview, shows a message instead of the list composable.
            if (direccionesEntrega.isEmpty()) {
                TitleMedium("No hay tiendas agendadas para esta fecha")
            } else {
                DireccionesEntregaAgendadasListCompose(direccionesEntrega)
            }
        }
    }

    // The error dialog sits outside the scaffold and is composed only while the view model reports
    // an error.
    if (wrapper != null) {
        AdvancedErrorWrapperDialog(errorWrapper = wrapper)
    }
}

@Preview
@Composable
fun AgendaComposePreview() {
    SincapTheme {
        AgendaCompose(
            working = null,
            direccionesEntrega = arrayListOf(),
            goBack = {},
            fecha = LocalDateUtils.now(),
            updateFecha = {},
            editarDia = {},
            wrapper = null
        )
    }
}
