package com.ixlatix.sincap.ui.modules.shared

import com.ixlatix.sincap.services.store.IStateControlledObject
import com.ixlatix.sincap.ui.components.topappbar.ActionItem

/**
 * Interfaz para acciones comúnmente utilizadas en toda la aplicación. Proporciona un acceso centralizado a conjuntos
 * predefinidos de ActionItem que pueden ser reutilizados en múltiples pantallas.
 *
 * Implementar esta interfaz permite estandarizar la presentación de acciones comunes y facilita su reutilización en
 * diferentes partes de la aplicación.
 */
interface IPreDefinedActions : IStateControlledObject {

    /**
     * Conjunto base de acciones que se muestran en la mayoría de pantallas. Proporciona acciones esenciales como
     * acceder a la configuración.
     */
    val baseActions: List<ActionItem>

    /**
     * Conjunto de acciones específicas para la pantalla de estado de ruta. Incluye la acción de base junto a acciones
     * adicionales aplicables al escenario.
     */
    val baseActionsForRouteStateScreen: List<ActionItem>

    /**
     * Conjunto de acciones específicas para la pantalla de itinerario. Incluye la acción de base junto a acciones
     * adicionales aplicables al escenario.
     */
    val baseActionsForItinerarioScreen: List<ActionItem>

    /**
     * Conjunto de acciones específicas para la pantalla de detalle de dirección de entrega. Incluye las acciones
     * base.
     */
    val baseActionsForDireccionEntregaDetailScreen: List<ActionItem>

}
