package com.ixlatix.sincap.forms.models.preciosespacios.planograma

/**
 * Each planograma cell holds exactly one of these states.
 */
enum class EspacioState {
    EMPTY,           // Libre
    CURRENT_PRODUCT, // Producto actual
    OTHER_PRODUCT    // Otros productos
}
