/*
 * Shows the status of the day's route. RouteStateScreen collects the view model's flows as Compose
 * state, starts a first load, and passes plain values and callbacks to the stateless
 * RouteStateCompose. RouteStateCompose chooses the bottom action from the status and shows either
 * the status text or a loading title. It also draws a working dialog, an error-wrapper dialog and
 * a retry dialog, each only while its value is non-null. The preview feeds fixed values directly
 * into RouteStateCompose.
 */
package com.ixlatix.sincap.ui.modules.rutadiaestatus.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.R
import com.ixlatix.sincap.services.httpservices.dtos.rutadia.RutaDiaEstatusResponse
import com.ixlatix.sincap.ui.components.AdvancedErrorWrapperDialog
import com.ixlatix.sincap.ui.components.AdvancedScaffold
import com.ixlatix.sincap.ui.components.AdvancedSpacer
import com.ixlatix.sincap.ui.components.BottomActionItem
import com.ixlatix.sincap.ui.components.ConfirmDialog
import com.ixlatix.sincap.ui.components.ErrorThrowable
import com.ixlatix.sincap.ui.components.SimpleWorkingDialog
import com.ixlatix.sincap.ui.components.texts.TitleLarge
import com.ixlatix.sincap.ui.components.texts.TitleMedium
import com.ixlatix.sincap.ui.components.topappbar.ActionItem
import com.ixlatix.sincap.ui.modules.shared.IPreDefinedActions
import com.ixlatix.sincap.ui.theme.SincapTheme
import com.ixlatix.sincap.utils.localdate.LocalDateUtils
import com.ixlatix.sincap.viewmodels.common.ErrorWrapper
import com.ixlatix.sincap.viewmodels.common.WorkingValueObject
import com.ixlatix.sincap.viewmodels.routestate.IRouteStateViewModel

@Composable
fun RouteStateScreen(
    routeStateViewModel: IRouteStateViewModel,
    preDefinedActions: IPreDefinedActions
) {
    // Keyed on Unit, the effect runs once when the screen enters composition, not on every
    // recomposition; later loads come only from the retry and verify callbacks.
    LaunchedEffect(Unit) {
        routeStateViewModel.loadRouteState()
    }

    val workingState by routeStateViewModel.working.collectAsState()
    val estadoRutaDia by routeStateViewModel.rutaDiaEstatus.collectAsState()
    val errorWhileGetInitRouteState by routeStateViewModel.errorWhileGettingRouteSate.collectAsState()
    // The State object itself is kept here and its value is read at the call site below, which
    // still subscribes this composable to changes.
    val errorWrapperState = routeStateViewModel.errorWrapperStateFlow.collectAsState()

    // The list is rebuilt on every recomposition and holds only the predefined actions.
    val actions = mutableListOf<ActionItem>()
    actions.addAll(preDefinedActions.baseActionsForRouteStateScreen)

    RouteStateCompose(
        working = workingState,
        errorWhileGetRouteState = errorWhileGetInitRouteState,
        rutaDiaEstatus = estadoRutaDia,
        loadRouteState = {
            routeStateViewModel.loadRouteState()
        },
        actions = actions,
        initRouteState = {
            routeStateViewModel.initRouteState()
        },
        wrapper = errorWrapperState.value
    )

}

@Composable
fun RouteStateCompose(
    working: WorkingValueObject?,
    errorWhileGetRouteState: Throwable?,
    rutaDiaEstatus: RutaDiaEstatusResponse?,
    loadRouteState:()->Unit,
    actions: List<ActionItem>,
    initRouteState:()->Unit,
    wrapper: ErrorWrapper?
    ){
    AdvancedScaffold(
        title = stringResource(R.string.routestate_title),
        actions = actions,
        // Start the route when it is available, otherwise offer to check its state again
        bottomActions = listOf(BottomActionItem(
            "Iniciar ruta del día",
            callback = {
                initRouteState()
            })
            .takeUnless {
                // takeUnless yields null unless estaDisponible is exactly true, so the elvis falls
                // back to the verify button. For example, a status with estaDisponible = false, or
                // no status yet, gives "Verificar estatus de ruta", and only an available route
                // gives "Iniciar ruta del día". estaIniciada plays no part in this choice.
                rutaDiaEstatus?.estaDisponible != true
            } ?: BottomActionItem(
            text = "Verificar estatus de ruta",
            callback = {
                loadRouteState()
            }
        )),
        showBack = false,
        showBottomActions = true,
    ) {
        // A null status counts as still loading, so the loading title also stays on screen when
        // loading has failed and the error dialog is open.
        rutaDiaEstatus?.let { estadoRuta->
                Column {
                    AdvancedSpacer(false, dividerHeight = 48.dp)
                    if(estadoRuta.estaDisponible) {
                        TitleLarge(text = "Ruta disponible")
                    }else {
                        TitleLarge(text = "Ruta no disponible")
                    }
                    AdvancedSpacer(false, dividerHeight = 8.dp)
                    TitleMedium(text = "Ruta para el día ${
                        LocalDateUtils.formatDate(estadoRuta.dia)
                    }"
                    )
                    AdvancedSpacer(false, dividerHeight = 8.dp)
                    // maxLines caps the message at five lines, so a long text cannot push the rest
                    // of the layout off screen.
                    TitleMedium(text = estadoRuta.mensaje, maxLines = 5)
                    AdvancedSpacer(false, dividerHeight = 8.dp)
                    if(estadoRuta.estaIniciada) {
                        TitleMedium(text = "La ruta ya ha sido iniciada para este día")
                    }else {
                        TitleMedium(text = "La ruta aún no ha sido iniciada para este día")
                    }
                    // The divider is 1 dp high, with 14 dp (8 + 6) above and below it.
                    AdvancedSpacer(false, dividerHeight = 1.dp, topSpacing = 8.dp.plus(6.dp), bottomSpacing = 8.dp.plus(6.dp))
                }
        } ?: run {
            TitleLarge(text = "Cargando estatus de ruta...")
        }

    }

    // Inside run, description resolves to the WorkingValueObject's property, so the dialog
    // subtitle shows what is currently being processed.
    working?.run {
        SimpleWorkingDialog(title = stringResource(R.string.shared_procesando), subTitle = description)
    }

    // Inside run, this is the non-null ErrorWrapper, which goes straight to the dialog.
    wrapper?.run {
        AdvancedErrorWrapperDialog(errorWrapper = this)
    }

    // Inside run, this is the Throwable, which is shown by ErrorThrowable. The dialog stays up for
    // as long as the caller keeps passing a non-null error.
    errorWhileGetRouteState?.run {
        // Closing the dialog retries loading the route state
        ConfirmDialog(
            title = stringResource(id = R.string.shared_error),
            subTitle = "Hubo un problema al obtener el estado de la ruta",
            confirmText = stringResource(id = R.string.shared_reintentar),
            showCancelButton = false,
            additionalContent = {
                ErrorThrowable(this, true)
            },
            callback = {
                loadRouteState()
            }
        )
    }

}

@Preview
@Composable
fun RouteStateComposePreview() {
    SincapTheme {
        // Working, error and a null status are set together, so the preview shows both dialogs on
        // top of the loading title.
        val exception = Exception("Este es un error de prueba. No cargará")
        RouteStateCompose(
            working = WorkingValueObject("Obteniendo estatus..."),
            errorWhileGetRouteState = exception,
            rutaDiaEstatus = null,
            loadRouteState = {},
            actions = mutableListOf(),
            initRouteState = {},
            wrapper = null
        )
    }
}
