/*
 * Shows the details of one delivery address. The public screen asks the view model to load the
 * address for the given id and collects its address, working, error, location and distance flows.
 * It then either shows a plain fallback text or passes the address, state and callbacks to the
 * private layout composable. That layout puts the address info in a scaffold with map and visit
 * bottom actions, and overlays progress and error dialogs. The preview renders the same layout
 * with dummy data and a fixed location.
 */
package com.ixlatix.sincap.ui.modules.direccionentregadetail.screen

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.ixlatix.sincap.R
import com.ixlatix.sincap.repositories.itinerario.valueobjects.DireccionEntregaValueObject
import com.ixlatix.sincap.repositories.itinerario.valueobjects.DireccionEntregasDummy
import com.ixlatix.sincap.repositories.location.valueobjects.LocationItemValueObject
import com.ixlatix.sincap.ui.components.AdvancedErrorWrapperDialog
import com.ixlatix.sincap.ui.components.AdvancedScaffold
import com.ixlatix.sincap.ui.components.BottomActionItem
import com.ixlatix.sincap.ui.components.SimpleWorkingDialog
import com.ixlatix.sincap.ui.components.texts.BodyLarge
import com.ixlatix.sincap.ui.components.topappbar.ActionItem
import com.ixlatix.sincap.ui.modules.direccionentregadetail.compose.DireccionEntregaInfoCompose
import com.ixlatix.sincap.ui.modules.shared.IPreDefinedActions
import com.ixlatix.sincap.ui.theme.SincapTheme
import com.ixlatix.sincap.utils.zoneddatetimeprovider.ZonedDateTimeUtils
import com.ixlatix.sincap.viewmodels.common.ErrorWrapper
import com.ixlatix.sincap.viewmodels.common.WorkingValueObject
import com.ixlatix.sincap.viewmodels.itinerario.IDireccionEntregaDetailViewModel

@Composable
fun DireccionEntregaDetailScreen(
    context: Context,
    customerDetailViewModel: IDireccionEntregaDetailViewModel,
    idDireccionEntrega: Int,
    preDefinedActions: IPreDefinedActions
) {

    // Keying the effect on idDireccionEntrega runs the load once per id, not on every
    // recomposition; a new id starts a fresh load.
    LaunchedEffect(
        key1 = idDireccionEntrega
    ) {
        customerDetailViewModel.loadDireccionEntrega(idDireccionEntrega)
    }

    val customer by customerDetailViewModel.direccionEntrega.collectAsState()
    val working by customerDetailViewModel.working.collectAsState()
    val errorWrapper by customerDetailViewModel.errorWrapperStateFlow.collectAsState()
    val location by customerDetailViewModel.currentLocation.collectAsState()
    val distance by customerDetailViewModel.distancia.collectAsState()

    // The delegated state is copied into a plain local val so the null check below can smart-cast
    // it, which a `by` property cannot be.
    val currentDeliveryCompose = customer

    // While the view model holds no address, only the text renders, so working and error dialogs
    // are not shown in that state.
    if(currentDeliveryCompose == null){
        BodyLarge(text = "Sin direccion de entrega")
    }else{
        DireccionEntregaDetailCompose(
            currentDeliveryCompose,
            preDefinedActions.baseActionsForDireccionEntregaDetailScreen,
            working,
            errorWrapper,
            { customerDetailViewModel.goBackState() },
            { customerDetailViewModel.startVisit() },
            {
                // Builds a query such as latitude 19.4, longitude -99.1 and name "Tienda 1" into
                // q=loc:19.4,-99.1 (Tienda%201). The name is encoded so that spaces or symbols
                // cannot break the query.
                val gmmIntentUri = Uri.parse("http://maps.google.com/maps?q=loc:${currentDeliveryCompose.latitud},${currentDeliveryCompose.longitud} (${Uri.encode(currentDeliveryCompose.nombreComercial)})")

                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                // The intent is pinned to the Maps package, so resolveActivity returns null when
                // that app cannot handle it. In that case the tap does nothing.
                mapIntent.setPackage("com.google.android.apps.maps")
                if (mapIntent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(mapIntent)
                }
            },
            location,
            distance
        )
    }
}

/**
 * Stateless layout: every value and action comes from its caller, so the screen and the preview
 * can share it.
 */
@Composable
private fun DireccionEntregaDetailCompose(
    customer: DireccionEntregaValueObject,
    baseActions: List<ActionItem>?,
    working: WorkingValueObject?,
    errorWrapper: ErrorWrapper?,
    goBack: () -> Unit,
    onStartVisitClick: () -> Unit,
    onViewMap: () -> Unit,
    location: LocationItemValueObject?,
    distance: Int?
) {
    // Bottom actions appear in list order, with the map action first and the visit action second.
    // Each callback only forwards to the lambda passed in.
    AdvancedScaffold(
        baseActions,
        bottomActions = arrayListOf(
            BottomActionItem(
                text = stringResource(id = R.string.customerdetail_mapa),
                backgroundColor = MaterialTheme.colorScheme.tertiary,
                callback = { onViewMap() }
            ),
            BottomActionItem(
                text = stringResource(id = R.string.customerdetail_visitar),
                workingText = stringResource(id = R.string.customerdetail_visitar_loading),
                callback = { onStartVisitClick() }
            )
        ),
        title = stringResource(id = R.string.customerdetail_title),
        showBack = true,
        onBack = goBack
    ) {

        DireccionEntregaInfoCompose(customer = customer)
    }

    // The two dialogs are checked separately, so a working state and an error can be displayed at
    // the same time.
    if (working != null) SimpleWorkingDialog(
        title = stringResource(id = R.string.shared_procesando),
        subTitle = working.description
    )

    if (errorWrapper != null) AdvancedErrorWrapperDialog(errorWrapper = errorWrapper)
}

@Preview("DireccionesEntregaScreenPreview")
@Composable
fun DireccionEntregaScreenPreview() {

    SincapTheme {

        // The sample location is stamped with the current time, so it differs on each preview
        // render.
        val location = LocationItemValueObject(
            id = "1234",
            latitude = 11.0,
            longitude = 10.22,
            isForeground = true,
            date = ZonedDateTimeUtils.nowNetCompatible(),
            speed = 0.0f,
            accuracy = 4.0f,
            altitude = null,
            altitudeAccuracy = null,
            heading = null
        )

        // Null actions and no-op callbacks keep the preview free of any view model.
        DireccionEntregaDetailCompose(
            customer = DireccionEntregasDummy.createTienda(1),
            baseActions = null,
            working = null,
            errorWrapper = null,
            goBack = {},
            onStartVisitClick = {},
            onViewMap = {},
            location = location,
            distance = 0
        )
    }
}
