/*
 * Builds fake delivery addresses for use without real data. getDireccionesEntregaValueObjectDummy
 * maps each id in a range through createTienda, which derives the identifying fields from the id
 * and fills the rest with fixed text and coordinates.
 */
package com.ixlatix.sincap.repositories.itinerario.valueobjects

object DireccionEntregasDummy {

    /**
     * Ids run from 1 to number inclusive, so the default gives 100 addresses; a number of zero or
     * less yields an empty list.
     */
    fun getDireccionesEntregaValueObjectDummy(number: Int = 100): List<DireccionEntregaValueObject> {
        return (1..number).map {
            createTienda(it)
        }
    }

    /**
     * For id 7 this gives orden 7, idCliente 107, rfc "RFC-7-030231-cvv" and names ending in " 7".
     */
    fun createTienda(id: Int): DireccionEntregaValueObject {

        val nombreComercial = "Nombre comercial $id"
        val razonSocial = "Razon social $id"
        val numero1 = id
        val rfc = "RFC-$id-030231-cvv"
        val nombreDireccionEntrega = "Nombre direccion Entrega $id"

        // Each call builds its own list, always holding the same three scheme ids.
        val esquemasAsignados = listOf("1","2","3")

        // Every other field is a constant, so all generated addresses share one street, postal
        // code and point, and all start with visitado false.
        return DireccionEntregaValueObject(
                id = id,
                orden = numero1,
                idCliente = id + 100,
                nombreComercial = nombreComercial,
                nombreDireccionEntrega = nombreDireccionEntrega,
                razonSocial = razonSocial,
                rfc = rfc,
                calle = "Nombre de Calle",
                numero = "144-b",
                colonia = "Algún nombre de colonia",
                municipio = "Algun nombre de municipio",
                estado = "Algun nombre de estado",
                codigoPostal = "20010",
                latitud = 21.924066973879935,
                longitud = -102.29555465335663,
                telefono = "+00 00 0000 0000",
                visitado = false,
                idFormato = 1,
                idCanal = 1,
                variedad = 1,
                esquemasAsignados = esquemasAsignados

        )
    }
}
