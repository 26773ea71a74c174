package com.ixlatix.sincap.forms.models.preciosespacios.planograma

/**
 * Array para manejar niveles en una puerta (nivel 1 a n)
 * Se mantiene inmutable
 */
data class NivelesCollection(
    val items: List<FrentesCollection>,
    val puerta: Int
) {
    /**
     * Obtener el tamaño de la colección de niveles
     */
    val size: Int
        get() = items.size
    
    /**
     * Obtener un elemento en una posición específica
     */
    operator fun get(index: Int): FrentesCollection = items[index]
    
    /**
     * Iterar sobre los elementos
     */
    fun forEach(action: (FrentesCollection) -> Unit) {
        // Visits levels in stored order, top first; index 0 is the highest nivel, not nivel 1.
        items.forEach(action)
    }
}
