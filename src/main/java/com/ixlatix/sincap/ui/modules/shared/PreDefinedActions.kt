package com.ixlatix.sincap.ui.modules.shared

import com.ixlatix.sincap.R
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.navigation.INavigationService
import com.ixlatix.sincap.ui.components.topappbar.ActionItem

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Implementación de IPreDefinedActions que proporciona acciones comúnmente utilizadas en toda la aplicación. Centraliza
 * la definición de acciones de navegación y operaciones globales, evitando la duplicación de código y asegurando
 * consistencia en su comportamiento.
 *
 * @property navigationService Servicio para gestionar la navegación entre pantallas
 * @property logSourceFactory Fábrica para crear fuentes de registro contextuales
 */
class PreDefinedActions private constructor(
    val navigationService: INavigationService,
    val logSourceFactory: ILogSourceFactory
) : IPreDefinedActions {

    /**
     * Estado que indica si las acciones predefinidas están cargadas y listas para usar. Las acciones siempre están
     * disponibles, por lo que se marca como true siempre.
     */
    override val isStateLoaded: StateFlow<Boolean>
        get() = MutableStateFlow(true)

    /**
     * Conjunto de acciones para la pantalla de estado de ruta. Combina acciones base con la acción de agendar.
     */
    override val baseActionsForRouteStateScreen: List<ActionItem>
        get() {
            // Each access builds a new list with new ActionItem instances, so no two screens ever
            // share one list, and changing a returned list does not affect later calls.
            val actions = mutableListOf<ActionItem>()
            actions.addAll(baseActions)
            // Agenda goes after the base actions. Its default order 1 is lower than the settings
            // action's 100.
            actions.add(getAgendaAction())
            return actions
        }

    /**
     * Conjunto de acciones para la pantalla de itinerario. Combina acciones base con la acción de agendar.
     */
    override val baseActionsForItinerarioScreen: List<ActionItem>
        get() {
            val actions = mutableListOf<ActionItem>()
            actions.addAll(baseActions)
            actions.add(getAgendaAction())
            return actions
        }

    /**
     * Conjunto de acciones para la pantalla de detalle de dirección de entrega. Solo incluye las acciones base.
     */
    override val baseActionsForDireccionEntregaDetailScreen: List<ActionItem>
        get() {
            val actions = mutableListOf<ActionItem>()
            actions.addAll(baseActions)
            return actions
        }

    /**
     * Conjunto de acciones base que se utilizan en la mayoría de pantallas. Solo incluye la acción para acceder a la
     * configuración.
     */
    override val baseActions: List<ActionItem>
        get() = listOf(
            getSettingsAction()
        )

    /**
     * Genera la acción para navegar a la pantalla de configuración.
     *
     * @param order Posición de la acción en el orden de visualización
     * @return Un ActionItem configurado para navegar a la pantalla de configuración
     */
    private fun getSettingsAction(order: Int = 100): ActionItem {
        // The log source is created inside onClick, so each tap gets its own source named after
        // the action. Building the item creates none.
        return ActionItem(
            name = "Configuración",
            vector = R.drawable.ic_settings_24,
            action = {
                val source = logSourceFactory.createLogSource("SettingsAction")
                navigationService.navigateToSettings(source)
            },
            order = order
        )
    }

    /**
     * Genera la acción para navegar a la pantalla de agenda.
     *
     * @param order Posición de la acción en el orden de visualización
     * @return Un ActionItem configurado para navegar a la pantalla de agenda
     */
    private fun getAgendaAction(order: Int = 1): ActionItem {
        return ActionItem(
            name = "Agendar",
            vector = R.drawable.ic_agenda,
            action = {
                val source = logSourceFactory.createLogSource("AgendaAction")
                navigationService.navigateToAgenda(source)
            },
            order = order
        )
    }

    companion object {
        /**
         * Instancia singleton para asegurar una única instancia de esta clase.
         */
        @Volatile
        private var INSTANCE: PreDefinedActions? = null

        /**
         * Recupera la instancia singleton de esta clase, creándola si es necesario.
         *
         * @param navigationService Servicio para gestionar la navegación entre pantallas
         * @param logSourceFactory Fábrica para crear fuentes de registro contextuales
         * @return La instancia singleton de PreDefinedActions
         */
        fun getInstance(
            navigationService: INavigationService,
            logSourceFactory: ILogSourceFactory
        ): PreDefinedActions {
            // Double-checked locking. The read outside the lock returns an existing instance at no
            // cost, and the second read inside synchronized stops two threads from each
            // constructing one. Arguments passed after the first successful call are ignored, so
            // the services given first stay in use.
            return INSTANCE ?: synchronized(this) {
                val instance = INSTANCE ?: PreDefinedActions(
                    navigationService,
                    logSourceFactory
                )
                // This also runs when the instance already existed, and then it writes back the
                // same value.
                INSTANCE = instance
                instance
            }
        }
    }

}
