/*
 * Builds fake visit data for Compose previews: a VisitaModel on route 1 with the first dummy
 * delivery address, the current time and one form item per generated scheme, wrapped in a
 * VisitaContainerValueObject that pairs each scheme with its state. Both properties are getters,
 * so each read creates new objects with new random UUIDs.
 */
package com.ixlatix.sincap.ui.modules.visita.dummies

import com.ixlatix.sincap.forms.formsscheme.FormScheme
import com.ixlatix.sincap.forms.formsscheme.datasource.DataSourceScheme
import com.ixlatix.sincap.repositories.itinerario.valueobjects.DireccionEntregasDummy
import com.ixlatix.sincap.repositories.visitas.models.VisitaFormSchemaItem
import com.ixlatix.sincap.repositories.visitas.models.VisitaModel
import com.ixlatix.sincap.utils.zoneddatetimeprovider.ZonedDateTimeUtils
import com.ixlatix.sincap.viewmodels.visita.valueobjects.VisitaContainerValueObject
import com.ixlatix.sincap.viewmodels.visita.valueobjects.VisitaSchemes

import java.util.UUID

object VisitasDummy {

    /**
     * Two reads return different visits, since the ids are random; keep one reference if a preview
     * needs a stable value.
     */
    val visitaDummyForPreview: VisitaContainerValueObject
        get() {

            val visita = VisitaModel(
                id = UUID.randomUUID().toString(),
                idRuta = 1,
                direccionEntregaValueObject = DireccionEntregasDummy.getDireccionesEntregaValueObjectDummy(1).first(),
                usuario = "someUser",
                fechaInicio = ZonedDateTimeUtils.nowNetCompatible(),
                formSchemes =
                schemesDummyForPreview.map {
                    // Every item gets the same formId, so items can only be told apart by their
                    // scheme.
                    VisitaFormSchemaItem(
                        formScheme = it,
                        formId = "12343"
                    )
                }
            )


            // The schemes list is mapped from visita.formSchemes, so it keeps the same order and
            // size as the visit's form items, 100 here.
            return VisitaContainerValueObject(
                visita = visita,
                schemes = visita.formSchemes
                    .map {
                        // Every scheme is marked valid with nothing pending, so previews show only
                        // that state.
                        VisitaSchemes(
                            formScheme = it.formScheme,
                            formId = it.formId,
                            formHasPending = false,
                            formIsValid = true
                        )
                    }
            )
        }

    /**
     * Yields 100 schemes named "Form Scheme 1" to "Form Scheme 100", each with a fresh random id
     * and empty lists.
     */
    private val schemesDummyForPreview: List<FormScheme>
        get() = (1..100).map {
            FormScheme(
                id = UUID.randomUUID().toString(),
                nombre = "Form Scheme $it",
                1,
                emptyList(),
                mutableListOf<DataSourceScheme>()
            )
        }
}
