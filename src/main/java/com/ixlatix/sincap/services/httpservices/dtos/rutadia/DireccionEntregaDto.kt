/*
 * Holds one address record as received and converts it into a DireccionEntregaValueObject. Every
 * field passes through unchanged and in the same order, except the visitado flag, which is
 * combined with a flag the caller supplies.
 */
package com.ixlatix.sincap.services.httpservices.dtos.rutadia

import com.ixlatix.sincap.repositories.itinerario.valueobjects.DireccionEntregaValueObject

data class DireccionEntregaDto(
        val id: Int,
        val orden: Int,
        val idCliente: Int,
        val nombreComercial: String,
        val nombreDireccionEntrega: String,
        val razonSocial: String,
        val rfc: String,
        val calle: String,
        val numero: String,
        val colonia: String,
        val municipio: String,
        val estado: String,
        val codigoPostal: String,
        val latitud: Double,
        val longitud: Double,
        val telefono: String,
        val visitado: Boolean,
        val idFormato: Int,
        val idCanal: Int,
        val variedad: Int,
        val esquemasAsignados: List<String>
) {
    /**
     * The result's visitado is true if either the record's own flag or tieneVisitas is true. For
     * example, false with true gives true, so a true visitado is never cleared. Arguments are
     * positional, so their order must match the value object's constructor.
     */
    fun toValueObject(tieneVisitas: Boolean) = DireccionEntregaValueObject(
            id,
            orden,
            idCliente,
            nombreComercial,
            nombreDireccionEntrega,
            razonSocial,
            rfc,
            calle,
            numero,
            colonia,
            municipio,
            estado,
            codigoPostal,
            latitud,
            longitud,
            telefono,
            visitado || tieneVisitas,
            idFormato,
            idCanal,
            variedad,
            esquemasAsignados
    )
}
