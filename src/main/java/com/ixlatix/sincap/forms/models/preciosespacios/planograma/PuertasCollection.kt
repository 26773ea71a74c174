package com.ixlatix.sincap.forms.models.preciosespacios.planograma

/**
 * Array para manejar puertas (puerta 1 a n)
 * Se mantiene inmutable
 */
data class PuertasCollection(
    val items: List<NivelesCollection>
) {
    /**
     * Obtener el tamaño de la colección de puertas
     */
    val size: Int
        get() = items.size
    
    /**
     * Obtener un elemento en una posición específica
     */
    operator fun get(index: Int): NivelesCollection = items[index]
    
    /**
     * Iterar sobre los elementos
     */
    fun forEach(action: (NivelesCollection) -> Unit) {
        // Visits doors in list order; index 0 holds puerta 1, matching the puerta - 1 lookups in
        // PlanogramaGrid.
        items.forEach(action)
    }
}
