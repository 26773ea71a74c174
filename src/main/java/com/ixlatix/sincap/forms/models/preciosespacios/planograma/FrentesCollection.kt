package com.ixlatix.sincap.forms.models.preciosespacios.planograma

/**
 * Array para manejar frentes en un nivel (frente 1 a n)
 * Se mantiene inmutable
 */
data class FrentesCollection(
    val items: List<PlanogramaItem>,
    val nivel: Int,
    val puerta: Int
) {
    /**
     * Obtener el tamaño de la colección de frentes
     */
    val size: Int
        get() = items.size
    
    /**
     * Obtener un elemento en una posición específica
     */
    operator fun get(index: Int): PlanogramaItem = items[index]
    
    /**
     * Iterar sobre los elementos
     */
    fun forEach(action: (PlanogramaItem) -> Unit) {
        // Visits fronts in list order; index 0 is frente 1, as the frente - 1 lookups in
        // PlanogramaGrid assume.
        items.forEach(action)
    }
}
