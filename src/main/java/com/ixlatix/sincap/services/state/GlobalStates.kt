/*
 * Defines the app's fixed navigation states as StateItem values, each pairing a numeric id from
 * GlobalStatesConst with a route string, two back-navigation flags and a display name. The fixed
 * states are vals created once, when the object is first initialized, and they hold no mutable
 * state. Screens that take an argument are built on demand by nested objects instead. Each of
 * those objects passes a route template and a map from its placeholder key to the argument, plus
 * the log source, to UriTemplate.createUri. As a result, the route of such a state changes with
 * the argument, while its id stays fixed.
 */
package com.ixlatix.sincap.services.state

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.utils.UriTemplate
import com.ixlatix.sincap.utils.localdate.LocalDateUtils
import java.time.LocalDate

object GlobalStates {
    /**
     * addToBackstack and allowBackButtonPress are both false for the loading state.
     */
    val initState = StateItem(
        GlobalStatesConst.Loading,
        "loading_screen",
        false,
        false,
        "Cargando"
    )
    val authenticationState = StateItem(
        GlobalStatesConst.Authentication,
        "authentication_screen",
        true,
        true,
        "Autenticacion"
    )
    val globalSettingsState = StateItem(
        GlobalStatesConst.GlobalSettings,
        "global_configuration_screen",
        true,
        true,
        "Configuración"
    )
    /**
     * Unlike globalSettingsState, this state is not added to the back stack (false), but it still
     * allows back presses (true).
     */
    val internetSettings = StateItem(
        GlobalStatesConst.InternetSettings,
        "internet_configuration_screen",
        false,
        true,
        "ConfiguracionInternet"
    )
    val systemState = StateItem(
        GlobalStatesConst.SystemState,
        "system_settings_screen",
        true,
        true,
        "EstadoSistema"
    )


    /**
     * This state is added to the back stack (true), but back presses are not allowed (false).
     */
    val rutaDiaEstatus = StateItem(
        GlobalStatesConst.RutaDiaEstatus,
        "route_state_screen",
        true,
        false,
        "EstadoRuta"
    )


    /**
     * This is the same instance as rutaDiaEstatus, so changing the post-login destination only
     * means pointing this alias elsewhere.
     */
    val stateAfterLogin = rutaDiaEstatus


    val itinerario = StateItem(
        GlobalStatesConst.Itinerario,
        "itinerario_state_screen",
        true,
        false,
        "Itinerario"
    )


    val agenda = StateItem(
        GlobalStatesConst.Agenda,
        "agenda_state_screen",
        true,
        true,
        "Agenda"
    )

    /**
     * FECHA must match the name inside braces in FORMS_URI_TEMPLATE, and the date is formatted
     * with LocalDateUtils.formatDateForWebService before it is substituted.
     */
    object EditarAgenda {
        const val FORMS_URI_TEMPLATE = "editarAgenda/{fecha}"
        const val FECHA = "fecha"
        fun getFormState(fecha: LocalDate, logSource: ILogSource): StateItem {
            return StateItem(
                GlobalStatesConst.EditarAgenda,
                UriTemplate.createUri(
                    FORMS_URI_TEMPLATE,
                    mapOf(FECHA to LocalDateUtils.formatDateForWebService(fecha)),
                    logSource
                ),
                true,
                false,
                "EditarAgenda"
            )
        }
    }


    /**
     * The Int id is converted with toString, so 42 becomes "42" for the {IdDireccionEntrega}
     * placeholder. This state is not added to the back stack, but back presses are allowed.
     */
    object DireccionEntregaDetailState {
        const val DIRECCION_ENTREGA_URL_TEMPLATE = "direccion_entrega_detail_screen/{IdDireccionEntrega}"
        const val ID_DIRECCION_ENTREGA_KEY = "IdDireccionEntrega"
        fun getDireccionEntregaDetailState(idDireccionEntrega: Int, logSource: ILogSource): StateItem {
            return StateItem(
                GlobalStatesConst.DireccionEntregaDetalle,
                UriTemplate.createUri(
                    DIRECCION_ENTREGA_URL_TEMPLATE,
                    mapOf(ID_DIRECCION_ENTREGA_KEY to idDireccionEntrega.toString()),
                    logSource
                ),
                false,
                true,
                "DireccionEntregaDetalle"
            )
        }
    }

    /**
     * The visit id is already a String and is passed unchanged as the idVisita value.
     */
    object VisitaState {
        const val VISITA_URI_TEMPLATE = "visita_screen/{idVisita}"
        const val ID_VISITA_KEY = "idVisita"
        fun getVisitaState(idVisita: String, logSource: ILogSource): StateItem {
            return StateItem(
                GlobalStatesConst.Visita,
                UriTemplate.createUri(VISITA_URI_TEMPLATE, mapOf(ID_VISITA_KEY to idVisita), logSource),
                true,
                false,
                "Visita"
            )
        }
    }


    /**
     * This method has the same name and shape as EditarAgenda.getFormState, but it returns the
     * Forms id and takes a form id rather than a date.
     */
    object FormsState {
        const val FORMS_URI_TEMPLATE = "Forms/{IdForm}"
        const val FORM_ID_KEY = "IdForm"
        fun getFormState(idForm: String, logSource: ILogSource): StateItem {
            return StateItem(
                GlobalStatesConst.Forms,
                UriTemplate.createUri(FORMS_URI_TEMPLATE, mapOf(FORM_ID_KEY to idForm), logSource),
                true,
                false,
                "Formulario"
            )
        }
    }

    val terminarRuta = StateItem(
        GlobalStatesConst.TerminarRuta,
        "end_route",
        true,
        false,
        "TerminarRuta"
    )



}
