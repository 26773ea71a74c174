/*
 * Holds one delivery address, with its client, fiscal, postal, coordinate and visit data plus its
 * assigned schemes, as an immutable value. toDto hands every field, in declaration order, to a
 * DireccionEntregaDto so the address can travel through the HTTP service layer.
 */
package com.ixlatix.sincap.repositories.itinerario.valueobjects

import com.ixlatix.sincap.services.httpservices.dtos.rutadia.DireccionEntregaDto

/**
 * As a data class, equality and hashCode cover all fields, including the contents of
 * esquemasAsignados, so two addresses are equal only when every value matches.
 */
data class DireccionEntregaValueObject(
        val id: Int,
        val orden: Int,
        val idCliente: Int,
        val nombreComercial: String,
        val nombreDireccionEntrega : String,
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
    fun toDto(): DireccionEntregaDto {
        // Arguments are positional, so their order must match the DTO constructor; with many
        // adjacent String and Int fields, reordering either side would swap values without a
        // compile error.
        return DireccionEntregaDto(
                id,
                orden,
                idCliente,
                nombreComercial ,
                nombreDireccionEntrega,
                razonSocial,
                rfc,
                calle ,
                numero,
                colonia ,
                municipio,
                estado ,
                codigoPostal,
                latitud,
                longitud ,
                telefono ,
                visitado,
                idFormato,
                idCanal,
                variedad ,
                esquemasAsignados)
    }
}
