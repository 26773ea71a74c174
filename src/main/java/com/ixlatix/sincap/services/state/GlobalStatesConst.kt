/*
 * Holds the numeric ids for the states in GlobalStates. All thirteen values are distinct, with the
 * two settings screens at 100 and 101.
 */
package com.ixlatix.sincap.services.state

object GlobalStatesConst {
    const val Loading = 1
    const val Authentication = 2
    const val GlobalSettings = 3
    const val RutaDiaEstatus = 4
    const val InternetSettings = 101
    const val SystemState = 100
    const val Itinerario = 5
    const val Agenda = 6
    const val EditarAgenda = 7
    const val DireccionEntregaDetalle = 8
    const val Visita = 9
    const val Forms = 10
    const val TerminarRuta = 11

}
