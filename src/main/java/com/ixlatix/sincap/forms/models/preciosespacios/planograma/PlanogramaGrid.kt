package com.ixlatix.sincap.forms.models.preciosespacios.planograma

import com.ixlatix.sincap.forms.models.preciosespacios.Espacio
import com.ixlatix.sincap.forms.models.preciosespacios.Marca
import com.ixlatix.sincap.forms.models.preciosespacios.Producto
import com.ixlatix.sincap.forms.models.values.PreciosEspaciosWithPlanogramaValue
import java.math.BigDecimal

/**
 * Grid completo del planograma con 3 dimensiones
 * Se mantiene inmutable
 */
data class PlanogramaGrid(
    val puertas: PuertasCollection,
    val marcaId: Int,
    val productoId: Int,
    val dimensions: Triple<Int, Int, Int>
) {
    /**
     * Obtener un item en coordenadas específicas
     */
    fun getItem(puerta: Int, nivel: Int, frente: Int): PlanogramaItem {
        // Convertir nivel del planograma (1=Abajo) a índice del array (0=nivel superior)
        val nivelIndex = dimensions.second - nivel // dimensions.second = numNiveles
        // Doors and fronts are 1-based. Levels are stored top first, so with 4 levels nivel 1 maps
        // to index 3 and nivel 4 to index 0. Out-of-range values throw IndexOutOfBoundsException.
        return puertas[puerta - 1][nivelIndex][frente - 1]
    }
    
    /**
     * Obtener cantidad total de espacios utilizados por el producto actual
     */
    fun getUsedSpacesCount(): Int {
        val allItems = getAllItems()
        return allItems.count { it.state == EspacioState.CURRENT_PRODUCT }
    }
    
    /**
     * Obtener todos los items del planograma
     */
    fun getAllItems(): List<PlanogramaItem> {
        // The flattened order is door by door, each door from its top level down, with fronts
        // ascending. The espacios list in getFormValueFromPlanograma follows this order.
        val items = mutableListOf<PlanogramaItem>()
        puertas.forEach { puertaArray ->
            puertaArray.forEach { nivelArray ->
                nivelArray.forEach { item ->
                    items.add(item)
                }
            }
        }
        return items
    }
    
    /**
     * Obtener espacios vacíos
     */
    fun getEmptySpaces(): List<PlanogramaItem> {
        return getAllItems().filter { it.state == EspacioState.EMPTY }
    }
    
    /**
     * Obtener espacios con producto actual
     */
    fun getCurrentProductSpaces(): List<PlanogramaItem> {
        return getAllItems().filter { it.state == EspacioState.CURRENT_PRODUCT }
    }
    
    /**
     * Obtener espacios con otros productos
     */
    fun getOtherProductSpaces(): List<PlanogramaItem> {
        return getAllItems().filter { it.state == EspacioState.OTHER_PRODUCT }
    }
    
    /**
     * Convertir PlanogramaGrid a PreciosEspaciosWithPlanogramaValue
     * basado únicamente en los espacios con estado CURRENT_PRODUCT
     */
    fun getFormValueFromPlanograma(precio: BigDecimal): PreciosEspaciosWithPlanogramaValue {
        // Obtener todos los espacios con estado CURRENT_PRODUCT
        val currentProductSpaces = getCurrentProductSpaces()
        
        // Extraer los objetos Espacio
        val espacios = currentProductSpaces.map { item ->
            item.espacio
        }
        
        // Crear y retornar el modelo
        return PreciosEspaciosWithPlanogramaValue(
            marcaId = marcaId,
            productoId = productoId,
            precio = precio,
            espacios = espacios
        )
    }

    /**
     * Crear un nuevo planograma a partir de otro con el estado de un item reemplazado
     */
    fun createPlanogramaWithUpdatedPlanogramaItemState(
        planograma: PlanogramaGrid,
        puerta: Int,
        nivel: Int,
        frente: Int,
        newState: EspacioState,
        marca: Marca?,
        producto: Producto?
    ): PlanogramaGrid {
        // Only the lists on the path to the changed cell are copied. All other collections are
        // shared with the source grid, which stays unchanged. All data comes from planograma, not
        // from the receiver.
        val puertasList = planograma.puertas.items.toMutableList()
        val puertaIndex = puerta - 1
        // Mismo cálculo de índice de nivel que en getItem
        val nivelIndex = planograma.dimensions.second - nivel
        val nivelesList = puertasList[puertaIndex].items.toMutableList()
        val frentesList = nivelesList[nivelIndex].items.toMutableList()
        // The whole item is replaced, so marca and producto take the arguments, null included,
        // whatever the old item held.
        frentesList[frente - 1] = PlanogramaItem(Espacio(puerta, nivel, frente), newState, marca, producto)
        nivelesList[nivelIndex] = FrentesCollection(frentesList, nivel, puerta)
        puertasList[puertaIndex] = NivelesCollection(nivelesList, puerta)
        return PlanogramaGrid(
            PuertasCollection(puertasList),
            planograma.marcaId,
            planograma.productoId,
            planograma.dimensions
        )
    }
}
