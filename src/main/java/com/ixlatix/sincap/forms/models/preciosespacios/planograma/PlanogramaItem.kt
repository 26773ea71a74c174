package com.ixlatix.sincap.forms.models.preciosespacios.planograma

import com.ixlatix.sincap.forms.models.preciosespacios.Espacio
import com.ixlatix.sincap.forms.models.preciosespacios.Marca
import com.ixlatix.sincap.forms.models.preciosespacios.Producto

/**
 * Item individual del planograma
 */
data class PlanogramaItem(
    val espacio: Espacio,
    val state: EspacioState,
    val marca: Marca? = null,
    val producto: Producto? = null
)
