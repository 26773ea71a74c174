/*
 * Shows the delivery itinerary screen. A stateful entry point collects the view model's address
 * list, working state and error wrapper as Compose state. It passes them, with callbacks, to a
 * stateless composable that lays out a scaffold with toolbar actions and a bottom terminate
 * action. That composable shows either an empty message or the address list, and adds a refresh
 * confirmation dialog and an error dialog on top. The only local state is the refresh dialog flag,
 * which is set by the toolbar action and cleared by either dialog answer.
 */
package com.ixlatix.sincap.ui.modules.itinerario.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.R
import com.ixlatix.sincap.repositories.itinerario.valueobjects.DireccionEntregaValueObject
import com.ixlatix.sincap.ui.components.AdvancedErrorWrapperDialog
import com.ixlatix.sincap.ui.components.AdvancedScaffold
import com.ixlatix.sincap.ui.components.BottomActionItem
import com.ixlatix.sincap.ui.components.ConfirmDialog
import com.ixlatix.sincap.ui.components.texts.TitleMedium
import com.ixlatix.sincap.ui.components.topappbar.ActionItem
import com.ixlatix.sincap.ui.modules.itinerario.compose.ListDireccionesEntregaCompose
import com.ixlatix.sincap.ui.modules.shared.IPreDefinedActions
import com.ixlatix.sincap.ui.theme.SincapTheme
import com.ixlatix.sincap.viewmodels.common.ErrorWrapper
import com.ixlatix.sincap.viewmodels.common.WorkingValueObject
import com.ixlatix.sincap.viewmodels.itinerario.IItinerarioViewModel

@Composable
fun ItinerarioScreen(
    preDefinedActions: IPreDefinedActions,
    itinerarioViewModel: IItinerarioViewModel
) {
    // The flag is remembered across recompositions and lives here rather than in the view model,
    // so only this screen's callbacks change it.
    var showRefreshConfirmDialog by remember { mutableStateOf(false) }
    // Each emission of the error flow recomposes the screen; a null value means no error dialog is
    // shown.
    val errorWrapperSF = itinerarioViewModel.errorWrapperStateFlow.collectAsState()
    ItinerarioCompose(
        actions = ArrayList<ActionItem>().also {
            it.addAll(preDefinedActions.baseActionsForItinerarioScreen)
            it.add(
                ActionItem(
                    name = "Refrescar",
                    vector = R.drawable.ic_refresh,
                    action = {
                        showRefreshConfirmDialog = true
                    }
                )
            )
        },
        direccionesEntrega = itinerarioViewModel.direccionesEntrega.collectAsState().value,
        working = itinerarioViewModel.working.collectAsState().value,
        navigateToDetail = { direccion ->
            itinerarioViewModel.navigateToDetail(direccion)
        },
        navigateToTerminateRoute = {
            itinerarioViewModel.navigateToTerminateRoute()
        },
        showRefreshConfirmDialog = showRefreshConfirmDialog,
        closeRefreshConfirmDialog = {
            showRefreshConfirmDialog = false
        },
        refrescarDatos = {
            showRefreshConfirmDialog = false
            itinerarioViewModel.refrescarDatos()
        },
        wrapper = errorWrapperSF.value
    )
}

/**
 * Holds no state of its own: everything drawn comes from the parameters, and user actions go out
 * only through the callbacks.
 */
@Composable
fun ItinerarioCompose(
    actions: List<ActionItem>,
    direccionesEntrega: List<DireccionEntregaValueObject>,
    working: WorkingValueObject?,
    navigateToDetail: (DireccionEntregaValueObject) -> Unit,
    navigateToTerminateRoute: () -> Unit,
    showRefreshConfirmDialog: Boolean,
    closeRefreshConfirmDialog: () -> Unit,
    refrescarDatos: () -> Unit,
    wrapper: ErrorWrapper?
) {
    // The working dialog shows exactly while working is non-null. The empty string only fills
    // the required text when nothing is running.
    AdvancedScaffold(
        actions = actions,
        title = stringResource(id = R.string.itinerario_title),
        showBack = false,
        isLoading = working != null,
        loadingMessage = working?.description ?: "",
        showBottomActions = true,
        bottomActions = arrayListOf(
            BottomActionItem(
                text = stringResource(id = R.string.itinerario_accion_terminar),
                workingText = stringResource(id = R.string.itinerario_accion_terminando),
                callback = { navigateToTerminateRoute() }
            )
        ),
        content = {
            when (direccionesEntrega.isEmpty()) {
                // An empty list shows only this message, while the bottom terminate action stays
                // available in both branches.
                true -> TitleMedium(
                    text = stringResource(id = R.string.itinerario_empty)
                )
                false -> {
                    Column {
                        // This is the Column's only weighted child, so the list fills all the
                        // height left after the 8 dp spacer; the value 5f has no effect relative
                        // to other children.
                        ListDireccionesEntregaCompose(
                            direccionesEntrega = direccionesEntrega,
                            modifier = Modifier.weight(5f, true),
                            navigateToDetail = { navigateToDetail(it) }
                        )
                        Spacer(Modifier.height(8.dp))
                    }
                }
            }
        }
    )

    // The dialog is composed only while the flag is true. Confirming calls refrescarDatos, which
    // in the screen also clears the flag before reloading, and cancelling only clears the flag.
    if (showRefreshConfirmDialog) {
        ConfirmDialog(
            title = stringResource(id = R.string.itinerario_refrescar_title),
            subTitle = stringResource(id = R.string.itinerario_refrescar_subtitle),
            callback = { confirm ->
                if (confirm)
                    refrescarDatos()
                else
                    closeRefreshConfirmDialog()
            }
        )
    }

    // The error dialog is composed whenever a wrapper is present, independent of the refresh
    // dialog, so both can be open at once; closing it is left to the wrapper's own handling.
    wrapper?.let {
        AdvancedErrorWrapperDialog(errorWrapper = wrapper)
    }
}

@Composable
@Preview
fun ItinerarioComposePreview() {
    // The preview applies only the theme with empty content, so none of the screen's parts are
    // rendered.
    SincapTheme() {}
}
