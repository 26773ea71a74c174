/*
 * Persistable snapshot of one visit, restored into a VisitaModel by toVisitaModel. The starting
 * fields go into the constructor. The stored status, end time, final location and sync data are
 * then applied through loadStateInitialization.
 */
package com.ixlatix.sincap.repositories.visitas.storable

import com.ixlatix.sincap.repositories.location.storable.LocationItemStorable
import com.ixlatix.sincap.repositories.visitas.models.VisitaModel
import com.ixlatix.sincap.repositories.visitas.models.VisitaStatus
import com.ixlatix.sincap.services.httpservices.dtos.rutadia.DireccionEntregaDto
import java.time.ZonedDateTime

data class VisitaStorable(
    val id: String,
    val idRuta: Int,
    val direccionEntrega: DireccionEntregaDto,
    val usuario: String,
    val fechaInicio: ZonedDateTime,
    val formSchemes: List<VisitaFormSchemaItemStorable>,
    val idStatus: Int,
    val fechaFin: ZonedDateTime?,
    val ubicacionFinal: LocationItemStorable?,
    val fechaSincronizacion: ZonedDateTime?,
    val idSincronizacion: String?
    ){
    fun toVisitaModel(): VisitaModel {
        // The DTO's own visitado flag is passed back in when rebuilding the address value object.
        val direccionEntregaValueObject = this.direccionEntrega.toValueObject( this.direccionEntrega.visitado)
        val formSchemasValueModel = this.formSchemes.map { it.toValueModel() }
        val visitaModel = VisitaModel(
            id = this.id,
            idRuta = this.idRuta,
            direccionEntregaValueObject = direccionEntregaValueObject,
            usuario = this.usuario,
            fechaInicio = this.fechaInicio,
            formSchemes = formSchemasValueModel,
        )
        // The stored integer is mapped back to a VisitaStatus by fromInt.
        val visitaStatus: VisitaStatus = VisitaStatus.fromInt(this.idStatus)
        val locationFinalValueObject = this.ubicacionFinal?.toValueObject()
        // Runs after construction because the constructor takes only the starting fields; a null
        // end time, location or sync value is passed on as null.
        visitaModel.loadStateInitialization(this.fechaFin, visitaStatus, locationFinalValueObject, this.fechaSincronizacion, this.idSincronizacion)
        
        return visitaModel
    }
}
