/*
 * Builds form operation services for a given form model id. createInstance loads the form model,
 * then the visita that the model's idVisita points to, and hands both to
 * FormOperationsService.createInstance together with the collaborators this factory holds.
 * getInstance returns one lazily created factory kept in a volatile companion field, using
 * double-checked locking. The companion's createInstance builds an independent factory each time.
 */
package com.ixlatix.sincap.services.formsutils

import com.ixlatix.sincap.forms.models.evaluator.IFormEvaluatorContainer
import com.ixlatix.sincap.repositories.datasources.IDataSourcesRepository
import com.ixlatix.sincap.repositories.forms.IFormsRepository
import com.ixlatix.sincap.repositories.location.ILocationRepository
import com.ixlatix.sincap.repositories.visitas.IVisitasRepository
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.measures.IMeasureExecutionService
import com.ixlatix.sincap.viewmodels.forms.adapters.IFormItemAdapterFactory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class FormOperationsServiceFactory private constructor(
    val formEvaluatorContainer: IFormEvaluatorContainer,
    val formsRepository: IFormsRepository,
    val visitasRepository: IVisitasRepository,
    val measureExecutionService: IMeasureExecutionService,
    val formItemAdapterFactory: IFormItemAdapterFactory,
    val dataSourcesRepository: IDataSourcesRepository,
    val locationRepository: ILocationRepository
) :
    IFormOperationsServiceFactory {

    /**
     * The runtime class's simple name, used to name the child log source that createInstance
     * derives.
     */
    private val logSourceName = javaClass.simpleName
    /**
     * A new MutableStateFlow(true) is built on every read, so this always reports loaded and never
     * emits a change.
     */
    override val isStateLoaded: StateFlow<Boolean>
        get() = MutableStateFlow(true)

    override suspend fun createInstance(
        idModel: String,
        logSource: ILogSource
    ): IFormOperationsService {
        // Shadows the parameter so the repository calls below log under this factory's name.
        val logSource = logSource.createLogSource(logSourceName)
        val formModel = formsRepository.loadForm(idModel, logSource)
        // Must run after loadForm, because the visita id comes from the loaded form model.
        val visita = visitasRepository.getVisita(formModel.idVisita, logSource)

        return FormOperationsService.createInstance(
            formModel,
            visita,
            formEvaluatorContainer,
            formsRepository,
            formItemAdapterFactory,
            measureExecutionService,
            dataSourcesRepository,
            locationRepository
        )
    }

    companion object {

        /**
         * Volatile so a thread that reads the field outside the lock sees a fully constructed
         * factory.
         */
        @Volatile
        private var sharedInstance: FormOperationsServiceFactory? = null

        fun getInstance(
            formEvaluatorContainer: IFormEvaluatorContainer,
            formsRepository: IFormsRepository,
            visitasRepository: IVisitasRepository,
            measureExecutionService: IMeasureExecutionService,
            formItemAdapterFactory: IFormItemAdapterFactory,
            dataSourcesRepository: IDataSourcesRepository,
            locationRepository: ILocationRepository
        ): FormOperationsServiceFactory {
            // Reads the field once into a local, so the fast path takes no lock once the factory
            // exists.
            var instance = sharedInstance
            if (instance == null) {
                synchronized(this) {
                    // Checks again inside the lock so that two threads racing past the first check
                    // create only one factory; on later calls the arguments are not used.
                    instance = sharedInstance
                    if (instance == null) {
                        instance = FormOperationsServiceFactory(
                            formEvaluatorContainer,
                            formsRepository,
                            visitasRepository,
                            measureExecutionService,
                            formItemAdapterFactory,
                            dataSourcesRepository,
                            locationRepository
                        )
                        sharedInstance = instance
                    }
                }
            }
            // The value cannot be null here, because every path either found a stored factory or
            // just created one.
            return instance!!
        }

        /**
         * Bypasses sharedInstance, so each call yields a separate factory and the shared one is
         * left unchanged.
         */
        fun createInstance(
            formEvaluatorContainer: IFormEvaluatorContainer,
            formsRepository: IFormsRepository,
            visitasRepository: IVisitasRepository,
            measureExecutionService: IMeasureExecutionService,
            formItemAdapterFactory: IFormItemAdapterFactory,
            dataSourcesRepository: IDataSourcesRepository,
            locationRepository: ILocationRepository
        ): FormOperationsServiceFactory {
            return FormOperationsServiceFactory(
                formEvaluatorContainer = formEvaluatorContainer,
                formsRepository = formsRepository,
                visitasRepository = visitasRepository,
                measureExecutionService = measureExecutionService,
                formItemAdapterFactory = formItemAdapterFactory,
                dataSourcesRepository = dataSourcesRepository,
                locationRepository = locationRepository
            )
        }
    }
}
