/*
 * Models one visit. Its identity and form schemes are fixed at construction, while its end time,
 * status, final location and sync confirmation are mutable private state. terminarVisita and
 * confirmarSincronizacion change that state at run time, and loadStateInitialization restores it
 * after loading. toStorable and toVisitaRequest read it back for persistence and for the sync
 * request. The form-scheme items are mutated in place when form models are assigned or removed.
 */
package com.ixlatix.sincap.repositories.visitas.models

import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.forms.formsscheme.FormScheme
import com.ixlatix.sincap.forms.models.FormModel
import com.ixlatix.sincap.repositories.itinerario.valueobjects.DireccionEntregaValueObject
import com.ixlatix.sincap.repositories.location.valueobjects.LocationItemValueObject
import com.ixlatix.sincap.repositories.visitas.dtos.VisitaContext
import com.ixlatix.sincap.repositories.visitas.storable.VisitaStorable
import com.ixlatix.sincap.services.httpservices.dtos.gps.GpsUbicacionDto
import com.ixlatix.sincap.services.httpservices.dtos.visita.FormModelDto
import com.ixlatix.sincap.services.httpservices.dtos.visita.SincronizarVisitaRequest
import com.ixlatix.sincap.utils.zoneddatetimeprovider.ZonedDateTimeUtils
import com.ixlatix.sincap.utils.zoneddatetimeprovider.formatToServerLocaltime
import com.ixlatix.sincap.utils.zoneddatetimeprovider.formatToUTCIsoDate
import java.time.ZonedDateTime

/**
 * Generated equals, hashCode and copy cover only the constructor properties. A copy therefore
 * starts again as InProgress and unsynced, and two visits that differ only in status compare
 * equal.
 */
data class VisitaModel(
    val id: String,
    val idRuta: Int,
    val direccionEntregaValueObject: DireccionEntregaValueObject,
    val usuario: String,
    val fechaInicio: ZonedDateTime,
    val formSchemes: List<VisitaFormSchemaItem>,
) {
    private var _fechaFin: ZonedDateTime? = null

    private var _ubicacionFinal: LocationItemValueObject? = null
    /**
     * Only terminarVisita and loadStateInitialization change this value.
     */
    private var _status: VisitaStatus = VisitaStatus.InProgress
    private var _fechaSincronizacion: ZonedDateTime? = null
    private var _idSincronizacion: String? = null

    /**
     * A visit counts as synced once a confirmation time exists, not by the status it holds.
     */
    val estaSincronizada: Boolean
        get() = _fechaSincronizacion != null

    val status: VisitaStatus
        get() = _status

    val fechaFin: ZonedDateTime?
        get() = _fechaFin

    /**
     * Stamps the end time with the current time. A repeated call overwrites the end time, and a
     * null location later becomes the zero placeholder in the request.
     */
    fun terminarVisita(
        ubicacionFinal: LocationItemValueObject?
    ) {
        _fechaFin = ZonedDateTimeUtils.nowNetCompatible()
        _status = VisitaStatus.Completed
        _ubicacionFinal = ubicacionFinal
    }

    fun confirmarSincronizacion(idSincronizacion: String) {
        _fechaSincronizacion = ZonedDateTimeUtils.nowNetCompatible()
        _idSincronizacion = idSincronizacion
    }

    /**
     * Must follow construction when rebuilding from storage, since the constructor leaves these
     * fields at their defaults.
     */
    fun loadStateInitialization(
        fechaFin: ZonedDateTime?,
        status: VisitaStatus,
        ubicacionFinal: LocationItemValueObject?,
        fechaSincronizacion: ZonedDateTime?,
        idSincronizacion: String?
    ) {
        _fechaFin = fechaFin
        _status = status
        _ubicacionFinal = ubicacionFinal
        _fechaSincronizacion = fechaSincronizacion
        _idSincronizacion = idSincronizacion
    }

    /**
     * Stores the status as its idValue, 1 or 2.
     */
    fun toStorable(): VisitaStorable {
        return VisitaStorable(
            id = id,
            idRuta = idRuta,
            direccionEntrega = direccionEntregaValueObject.toDto(),
            usuario = usuario,
            fechaInicio = fechaInicio,
            formSchemes = formSchemes.map { it.toStorable() },
            idStatus = status.idValue,
            fechaFin = _fechaFin,
            ubicacionFinal = _ubicacionFinal?.toStorable(),
            fechaSincronizacion = _fechaSincronizacion,
            idSincronizacion = _idSincronizacion
        )
    }

    /**
     * Throws Error if no item matches idScheme, or if that item already has a formId. Otherwise it
     * records the new model's id on the shared item, so a second call for the same scheme fails.
     */
    fun createModelForScheme(
        idScheme: String
    ): FormModel {
        val visitaFormSchemaItem: VisitaFormSchemaItem? = formSchemes.firstOrNull { it.formScheme.id == idScheme }

        if(visitaFormSchemaItem != null){
            if(visitaFormSchemaItem.formId != null){
                throw Error( "Error scheme with id $idScheme already has a model assigned" )
            }

            val formModel = visitaFormSchemaItem.formScheme.toModel(idVisita = this.id)
            visitaFormSchemaItem.formId = formModel.id
            return formModel
        }

        throw Error( "Error, cannot find scheme with id $idScheme to create a form" )
    }

    fun toVisitaContext(): VisitaContext {
        return VisitaContext(
            tienda = direccionEntregaValueObject.toDto()
        )
    }

    /**
     * Throws NoSuchElementException if the scheme is not listed. Clearing formId allows
     * createModelForScheme to run again for this scheme.
     */
    fun removeFormAssignedToFormScheme(formScheme: FormScheme){
        val visitaFormSchemaItem =
            formSchemes.first { it.formScheme.id == formScheme.id }

        visitaFormSchemaItem.formId = null
    }

    /**
     * Requires a terminated visit. For example, formIds [A, null] with modelos [B] throws for A,
     * while modelos [A, B] passes with totalModelos = 2.
     */
    fun toVisitaRequest(
        modelos: List<FormModelDto>
    ): SincronizarVisitaRequest {

        // Every assigned formId needs a matching DTO in modelos. DTOs without a scheme still pass,
        // and they are counted in totalModelos.
        formSchemes.forEach {

            if(it.formId != null){
                val formModeloFound = modelos.firstOrNull { dto -> dto.id == it.formId }

                if(formModeloFound == null){
                    throw Exceptions.visitDoesNotHaveModel(
                        this,
                        it.formId!!
                    )
                }
            }
        }

        val idDireccionEntrega = direccionEntregaValueObject.id
        val fechaInicioLocalTime = fechaInicio.formatToServerLocaltime()
        // Both a missing end time and a null formatter result raise visitIsNotTerminated.
        val fechaFinLocalTime  =  (_fechaFin
            ?: throw Exceptions.visitIsNotTerminated(this)).formatToServerLocaltime()
            ?: throw Exceptions.visitIsNotTerminated(this)

        val fechaInicioUTC = fechaInicio.formatToUTCIsoDate()
        val fechaFinUTC = (_fechaFin
            ?: throw Exceptions.visitIsNotTerminated(this)).formatToUTCIsoDate()
            ?: throw Exceptions.visitIsNotTerminated(this)

        // With no recorded final location, a placeholder is sent rather than a failure.
        val ubicacionFinal = _ubicacionFinal?.toGpsUbicacionDto()
            ?: getNotAvailableGpsUbicacionDto()

        return SincronizarVisitaRequest(
            id = id,
            idRutaDia = idRuta,
            idDireccionEntrega = idDireccionEntrega,
            fechaInicio = fechaInicioLocalTime,
            fechaFin = fechaFinLocalTime,
            fechaInicioUtc = fechaInicioUTC,
            fechaFinUtc = fechaFinUTC,
            modelos = modelos,
            ubicacionTermino = ubicacionFinal,
            totalModelos = modelos.size
        )
    }

    /**
     * Every field of this placeholder is zero or null.
     */
    private fun getNotAvailableGpsUbicacionDto(): GpsUbicacionDto {
        return GpsUbicacionDto(
            0.0,
            0.0,
            null,
            0.0f,
            null,
            null,
            0.0f
        )
    }
}
