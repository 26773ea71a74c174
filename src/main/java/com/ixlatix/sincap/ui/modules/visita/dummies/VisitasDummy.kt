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
     * This is a getter, so each read builds a new visit with a new random id and the current
     * timestamp.
     */
    val visitaDummyForPreview: VisitaContainerValueObject
        get() {

            val visita = VisitaModel(
                idVisita = UUID.randomUUID().toString(),
                idEntrega = 1,
                direccionEntregaValueObject = DireccionEntregasDummy.getDireccionesEntregaValueObjectDummy(1).first(),
                idUser = "someUser",
                timeStamp = ZonedDateTimeUtils.nowNetCompatible(),
                listIdSchemeId =
                schemesDummyForPreview.map {
                    // Every item gets the same idFormSchema, so items can only be told apart by
                    // their scheme.
                    VisitaFormSchemaItem(
                        formScheme = it,
                        idFormSchema = "12343"
                    )
                }
            )


            return VisitaContainerValueObject(
                null,
                visita = visita,
                schemes = visita.listIdSchemeId
                    .map {
                        // Every scheme is marked completed and not sent, so previews show only
                        // that state.
                        VisitaSchemes(
                            schemes = it.formScheme,
                            status = "123",
                            isSchemeCompleted = true,
                            isSend = false
                        )
                    },
                visitaId = 1,
                null
            )
        }

    /**
     * Also a getter: each access yields 100 schemes titled "Form Scheme 1" to "Form Scheme 100",
     * with new random ids.
     */
    private val schemesDummyForPreview: List<FormScheme>
        get() = (1..100).map {
            FormScheme(
                id = UUID.randomUUID().toString(),
                title = "Form Scheme $it",
                1,
                emptyList(),
                emptyList<DataSourceScheme>()
            )
        }
}
