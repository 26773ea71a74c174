/*
 * Private string constants holding the four JSON key names of the status response.
 */
package com.ixlatix.sincap.services.httpservices.dtos.rutadia.adapters

private const val ESTA_DISPONIBLE = "estaDisponible"

private const val ESTA_INICIADA = "estaIniciada"

private const val DIA = "dia"

private const val MENSAJE = "mensaje"
