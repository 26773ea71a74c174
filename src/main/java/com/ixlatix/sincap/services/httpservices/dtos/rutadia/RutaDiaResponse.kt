/*
 * Bundles an id, address entries, form schemes and configuration, and can reject address lists
 * that repeat an id.
 */
package com.ixlatix.sincap.services.httpservices.dtos.rutadia

import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.common.exceptions.IxlaTixException
import com.ixlatix.sincap.forms.formsscheme.FormScheme

data class RutaDiaResponse(
        val idRutaDia: Int,
        val direccionEntregas: List<DireccionEntregaDto>,
        val esquemas: List<FormScheme>,
        val configuracion: ConfiguracionDto
) {

    @Throws(IxlaTixException::class)
    fun validate() {
        // Keeps only ids that occur more than once. For ids [1, 2, 1, 3, 2] the set is {1, 2}.
        val direccionEntregasRepetidas = direccionEntregas.groupBy { it.id }.filter { it.value.size > 1 }.keys
        // An empty list or distinct ids let validate return without throwing.
        if (direccionEntregasRepetidas.isNotEmpty())
            throw Exceptions.direccionesEntregaRepetidas(direccionEntregasRepetidas)
    }
}
