/*
 * Builds fixed in-memory sample lists of addresses and groups, with every address marked
 * seleccionado.
 */
package com.ixlatix.sincap.repositories.agenda.valueobjects

object AgendaDireccionEntregaDummy {

    fun getDireccionesEntregaValueObjectDummy(number: Int = 100): List<AgendaDireccionEntrega> {
        // A number of 0 or less gives an empty list; 3 gives ids 1, 2 and 3.
        return (1..number).map { createTienda(it) }
    }

    fun createTienda(id: Int) = AgendaDireccionEntrega(
        id = id,
        nombre = "Nombre comercial $id",
        seleccionado = true
    )

    /**
     * The inner lambda's it shadows the outer one, so address ids restart at 1 in each group. With
     * the defaults, there are 20 groups, and each holds ids 1 to 4.
     */
    fun getGruposDummy(grupos:Int = 20, direcciones: Int = 4) : List<GrupoDireccionEntrega> {
        val listaGrupos = mutableListOf<GrupoDireccionEntrega>()
        (1..grupos).forEach {
            val listaDirecciones = mutableListOf<AgendaDireccionEntrega>()
            (1..direcciones).forEach {
                listaDirecciones.add(createTienda(it))
            }
            // Each group gets a new list and is set to parcial, whatever its addresses' flags are.
            listaGrupos.add(
                GrupoDireccionEntrega(
                id = it,
                descripcion = "Grupo $it",
                direccionesEntrega = listaDirecciones,
                tipoSeleccion = TipoSeleccion.parcial
            )
            )
        }

        return listaGrupos
    }

}
