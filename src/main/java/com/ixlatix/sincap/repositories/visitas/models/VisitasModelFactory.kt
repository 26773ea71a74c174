/*
 * Builds new VisitaModel instances for a day route that has been started, and shares one factory
 * through its companion object. crearNuevaVisitaModel asks the IRutaDiaRepository for the current
 * route id and for the schemas assigned to the delivery address. It then joins them with a random
 * id, the global user name and the current time. getInstance keeps a single shared factory.
 */
package com.ixlatix.sincap.repositories.visitas.models

import com.ixlatix.sincap.common.AppGlobalData
import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.repositories.itinerario.valueobjects.DireccionEntregaValueObject
import com.ixlatix.sincap.repositories.rutadia.IRutaDiaRepository
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.utils.zoneddatetimeprovider.ZonedDateTimeUtils
import java.util.UUID
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.MutableStateFlow

class VisitasModelFactory private constructor(private val rutaDiaRepository: IRutaDiaRepository): IVisitasModelFactory {
    /**
     * Exposed as already loaded; nothing in this class changes it.
     */
    override val isStateLoaded: StateFlow<Boolean> = MutableStateFlow(true)

    override suspend fun crearNuevaVisitaModel(
        direccionEntrega: DireccionEntregaValueObject,
        logSource: ILogSource
    ): VisitaModel {
        // A null route id stops creation with an exception, before any id, user or time is taken.
        val idRuta = rutaDiaRepository.getRutaDiaIdForOperation("crearVisitaModel", logSource)
            ?: throw Exceptions.rutaDiaNoIniciadaException("crearVisitaModel")
        val id = UUID.randomUUID().toString()
        val usuario = AppGlobalData.userName
        val fechaInicio = ZonedDateTimeUtils.nowNetCompatible()
        val formSchemasComplete = rutaDiaRepository
            .getEsquemas(direccionEntrega.esquemasAsignados, logSource)

        // Each assigned schema starts out paired with a null form id.
        val formSchemasIncomplete = formSchemasComplete.map { formSchema ->
            VisitaFormSchemaItem(formSchema, null)
        }

        return VisitaModel(
                id = id,
                idRuta = idRuta,
                direccionEntregaValueObject = direccionEntrega,
                usuario = usuario,
                fechaInicio = fechaInicio,
                formSchemes = formSchemasIncomplete
            )
    }

    /**
     * Singleton
     */
    companion object {
        @Volatile
        private var instance: VisitasModelFactory? = null

        /**
         * Returns a new factory on each call and does not store it in instance, so getInstance
         * never hands it out.
         */
        fun createInstance(rutaDiaRepository: IRutaDiaRepository
        ): VisitasModelFactory {
            return VisitasModelFactory(rutaDiaRepository)
        }

        fun getInstance(rutaDiaRepository: IRutaDiaRepository): VisitasModelFactory {
            // Double-checked locking: the volatile read skips the lock once instance is set, and
            // later calls return the first factory, ignoring the repository they pass.
            return instance ?: synchronized(this) {
                instance ?: VisitasModelFactory(rutaDiaRepository).also { instance = it }
            }
        }
    }
}
