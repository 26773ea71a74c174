/*
 * Defines one composable lambda that shows the delivery address list filled with dummy value
 * objects, and a function that simply invokes it.
 */
package com.ixlatix.sincap.ui.modules.agenda.compose

import androidx.compose.runtime.Composable
import com.ixlatix.sincap.repositories.agenda.valueobjects.AgendaDireccionEntregaDummy

@JvmField
internal val direccionesEntregaAgendadasListLambda1: @Composable () -> Unit = {
    DireccionesEntregaAgendadasListCompose(AgendaDireccionEntregaDummy.getDireccionesEntregaValueObjectDummy())
}

@Composable
internal fun DireccionesEntregaAgendadasListComposePreviewContent() = direccionesEntregaAgendadasListLambda1()
