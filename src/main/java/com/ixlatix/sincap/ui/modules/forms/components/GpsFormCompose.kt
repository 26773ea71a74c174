/*
 * Renders one GPS form field: its title, then either the stored reading (latitude, longitude and
 * read time) or a "no geo-position" message, then an error area and an "Actualizar" button. The
 * composable only reads the adapter's value. Pressing the button sends a new value through the
 * caller's setValue and leaves applying it to the caller. The preview builds the adapter from a
 * dummy GPS scheme and an inline ILocationRepository in which only two members return data and the
 * rest throw.
 */
package com.ixlatix.sincap.ui.modules.forms.components

import android.content.res.Configuration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.forms.models.GpsFormItem
import com.ixlatix.sincap.forms.utils.FormSchemeHelperDummy
import com.ixlatix.sincap.repositories.location.ILocationRepository
import com.ixlatix.sincap.repositories.location.valueobjects.LocationGroupStateModel
import com.ixlatix.sincap.repositories.location.valueobjects.LocationItemValueObject
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.LogSource
import com.ixlatix.sincap.services.sync.syncmanager.valueobjects.DocumentoPendienteSincronizar
import com.ixlatix.sincap.services.sync.syncmanager.valueobjects.ResumenSincronizacionValueObject
import com.ixlatix.sincap.ui.components.AdvanceButton
import com.ixlatix.sincap.ui.components.ErrorThrowable
import com.ixlatix.sincap.ui.components.texts.LabelMedium
import com.ixlatix.sincap.ui.modules.forms.components.basicelements.FormItemTitle
import com.ixlatix.sincap.ui.modules.forms.valueobjects.UpdateFormItemContainer
import com.ixlatix.sincap.ui.theme.SincapTheme
import com.ixlatix.sincap.utils.zoneddatetimeprovider.ZonedDateTimeUtils
import com.ixlatix.sincap.utils.zoneddatetimeprovider.formatDateTime
import com.ixlatix.sincap.viewmodels.forms.adapters.gpsformitem.GpsFormItemAdapter
import com.ixlatix.sincap.viewmodels.forms.adapters.gpsformitem.LocationAdaptedValue

import java.util.UUID

import kotlinx.coroutines.flow.StateFlow

/**
 * Stateless: whatever the adapter holds is shown, and e, which may be null, is handed straight to
 * ErrorThrowable.
 */
@Composable
fun GpsFormCompose(gpsFormItem: GpsFormItemAdapter, setValue : (UpdateFormItemContainer) -> Unit, e: Throwable?) {
    Column(modifier = Modifier,verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        FormItemTitle(gpsFormItem)

        // The 10 dp bottom padding separates the reading from the error area and button below it.
        Row(modifier = Modifier.padding(start=0.dp, top=0.dp, end=0.dp, bottom=10.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // Copying the property into a local val gives the null check a stable value to
            // smart-cast, so the branch below can use latitude, longitude and date directly.
            val value = gpsFormItem.value

            if(value != null) {
                Column(modifier = Modifier,verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    LabelMedium("Latitud ${value.latitude}")
                    LabelMedium("Longitud ${value.longitude}")
                    // The read time is shown through the project's formatDateTime extension, not
                    // the raw date value.
                    LabelMedium("Fecha y hora de lectura ${value.date.formatDateTime()}")
                }
            }
            else {
                LabelMedium("No se cuenta con una geo-posición")
            }
        }
        ErrorThrowable(e, true)
        // The button does not read a location itself; it only calls setValue.
        AdvanceButton(text = "Actualizar") {
            // A LocationAdaptedValue built with no arguments is sent with saveState = true and
            // isLiveControl = false.
            setValue(UpdateFormItemContainer(LocationAdaptedValue(), saveState = true, isLiveControl = false))
        }
    }
}

@Preview(showBackground = true,
    uiMode = Configuration.UI_MODE_NIGHT_NO , // Opcional

)
@Composable
fun GpsFormComposePreview()
{
    // The cast throws if the dummy scheme's model is not a GpsFormItem, so the preview depends on
    // createGpsScheme producing a GPS item.
    val item = FormSchemeHelperDummy.createGpsScheme().toModel() as GpsFormItem
    val fakeLogger = LogSource.fakeLogSource

    // Only getCurrentLocation and getNullLocation return values; every other member throws, so the
    // preview renders only while the adapter avoids those members.
    val locationRepository = object: ILocationRepository {
        override fun getCurrentLocation(logSource: ILogSource): LocationItemValueObject? {
            return LocationItemValueObject(UUID.randomUUID().toString(), 0.0, 0.0, false, ZonedDateTimeUtils.nowNetCompatible(), 1.0f, 0.0f, 0.0, 0f, 0f,true)
        }

        override fun getLocationGroupState(logSource: ILogSource): List<LocationGroupStateModel> {
            throw Throwable("Not yet implemented")
        }

        override val isStateLoaded: StateFlow<Boolean>
            get() = throw Throwable("Not yet implemented")

        override suspend fun cerrarRuta(logSource: ILogSource) {
            throw Throwable("Not yet implemented")
        }

        override fun getNullLocation(): LocationItemValueObject {
            // Same fields as getCurrentLocation except the last flag, which is false here and true
            // there.
            return LocationItemValueObject(UUID.randomUUID().toString(), 0.0, 0.0, false, ZonedDateTimeUtils.nowNetCompatible(), 1.0f, 0.0f, 0.0, 0f, 0f,false)
        }

        override suspend fun sincronizaDocumentosPendientes(progressCallback: (String) -> Unit, logSource: ILogSource): ResumenSincronizacionValueObject {
            throw Throwable("Not yet implemented")
        }

        override fun obtenerDocumentosPendientes(logSource: ILogSource): List<DocumentoPendienteSincronizar> {
            throw Throwable("Not yet implemented")
        }
    }

    SincapTheme {
        // setValue is a no-op and e is null, so the preview shows no error and the button does
        // nothing.
        GpsFormCompose(gpsFormItem = GpsFormItemAdapter(item, locationRepository, fakeLogger), setValue = {}, e = null)
    }
}
