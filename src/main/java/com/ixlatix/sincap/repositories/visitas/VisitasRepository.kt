/*
 * Keeps an in-memory index of visit models keyed by id, saves it as one storable snapshot through
 * a store service, and publishes the current list through a state flow. Construction subscribes
 * the instance to the sync manager and launches a one-time load of the saved snapshot. Operations
 * that change the index then write the whole snapshot back and refresh the flow. Synchronization
 * walks the completed, unsynchronized visits under its own mutex, uploads each visit's form images
 * and forms, posts the visit, and collects per-visit failures into a summary instead of stopping.
 * Closing a route copies every visit to the history repository and empties the index.
 */
package com.ixlatix.sincap.repositories.visitas

import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.forms.formsscheme.FormScheme
import com.ixlatix.sincap.repositories.forms.IFormsRepository
import com.ixlatix.sincap.repositories.imagesforms.IImageFormRepository
import com.ixlatix.sincap.repositories.itinerario.valueobjects.DireccionEntregaValueObject
import com.ixlatix.sincap.repositories.visitas.models.IVisitasModelFactory
import com.ixlatix.sincap.repositories.visitas.models.VisitaModel
import com.ixlatix.sincap.repositories.visitas.models.VisitaStatus
import com.ixlatix.sincap.repositories.visitas.storable.VisitasRepositoryStorable
import com.ixlatix.sincap.repositories.visitashistorico.IVisitasHistoricoRepositorio
import com.ixlatix.sincap.services.httpservices.ISincapServiceClient
import com.ixlatix.sincap.services.httpservices.exceptions.HttpException
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.measures.IMeasureExecutionService
import com.ixlatix.sincap.services.serialization.MoshiFactory
import com.ixlatix.sincap.services.store.IStoreStringObjectClient
import com.ixlatix.sincap.services.store.IStoreStringObjectService
import com.ixlatix.sincap.services.store.IStoreStringObjectServiceFactory
import com.ixlatix.sincap.services.store.StoreObjectType
import com.ixlatix.sincap.services.sync.syncmanager.ISincronizarManager
import com.ixlatix.sincap.services.sync.syncmanager.valueobjects.DocumentoConError
import com.ixlatix.sincap.services.sync.syncmanager.valueobjects.DocumentoPendienteSincronizar
import com.ixlatix.sincap.services.sync.syncmanager.valueobjects.ResumenSincronizacionValueObject
import com.ixlatix.sincap.utils.mutex.mutexSafeRun
import com.ixlatix.sincap.utils.mutex.mutexSafeRunWithReturn
import com.ixlatix.sincap.utils.mutex.withMutexWithReturnAndMeasureExecution
import com.ixlatix.sincap.utils.zoneddatetimeprovider.ZonedDateTimeUtils
import com.squareup.moshi.JsonAdapter

import java.time.ZonedDateTime
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex

/**
 * The constructor is private, so instances come only from getInstance, which returns one shared
 * instance, or from createInstance, which builds a new unshared one.
 */
class VisitasRepository private constructor(
    private val visitasModelFactory: IVisitasModelFactory,
    private val coroutineScope: CoroutineScope,
    private val storeJsonObjectClient: IStoreStringObjectClient,
    private val storeStringObjectServiceFactory: IStoreStringObjectServiceFactory,
    private val formRepository: IFormsRepository,
    private val sincronizarManager: ISincronizarManager,
    private val measureExecutionService: IMeasureExecutionService,
    private val sincapServiceClient: ISincapServiceClient,
    private val visitasHistoricoRepositorio: IVisitasHistoricoRepositorio,
    private val imageFormRepository: IImageFormRepository,
    initializationLogSource: ILogSource
) : IVisitasRepository {

    /**
     * Runtime class name, used as the child log source name by every operation here.
     */
    private val logSourceName = this::class.java.simpleName

    companion object {

        /**
         * Volatile, so an instance written inside the synchronized block is visible to the
         * unlocked first read in getInstance.
         */
        @Volatile
        private var INSTANCE: VisitasRepository? = null

        /**
         * Double-checked lock: once an instance exists, the first read returns it without locking;
         * the repeated null check inside the lock lets only one of two racing threads create it.
         * Arguments given after the first creation are ignored, so later callers get the
         * repository wired with the first caller's dependencies. The parameter order differs from
         * the constructor's, and the call passes them by position, so sincronizarManager fills the
         * sixth constructor slot.
         */
        fun getInstance(
            visitasFactory: IVisitasModelFactory,
            coroutineScope: CoroutineScope,
            storeJsonObjectClient: IStoreStringObjectClient,
            storeStringObjectServiceFactory: IStoreStringObjectServiceFactory,
            formsRepository: IFormsRepository,
            initializationLogSource: ILogSource,
            sincronizarManager: ISincronizarManager,
            sincapServiceClient: ISincapServiceClient,
            measureExecutionService: IMeasureExecutionService,
            visitasHistoricoRepositorio: IVisitasHistoricoRepositorio,
            imageFormRepository: IImageFormRepository
        ): VisitasRepository =
            (INSTANCE ?: synchronized(this) {
                INSTANCE ?: VisitasRepository(
                    visitasFactory,
                    coroutineScope,
                    storeJsonObjectClient,
                    storeStringObjectServiceFactory,
                    formsRepository,
                    sincronizarManager,
                    measureExecutionService,
                    sincapServiceClient,
                    visitasHistoricoRepositorio,
                    imageFormRepository,
                    initializationLogSource
                ).also { INSTANCE = it }
            })

        /**
         * Builds a new repository on every call and never touches INSTANCE; each one subscribes
         * itself to the sync manager and starts its own load in init.
         */
        fun createInstance(
            visitasModelFactory: IVisitasModelFactory,
            coroutineScope: CoroutineScope,
            storeJsonObjectClient: IStoreStringObjectClient,
            storeStringObjectServiceFactory: IStoreStringObjectServiceFactory,
            formRepository: IFormsRepository,
            sincronizarManager: ISincronizarManager,
            sincapServiceClient: ISincapServiceClient,
            measureExecutionService: IMeasureExecutionService,
            initializationLogSource: ILogSource,
            visitasHistoricoRepositorio: IVisitasHistoricoRepositorio,
            imageFormRepository: IImageFormRepository
            ): VisitasRepository =
                VisitasRepository(
                    visitasModelFactory = visitasModelFactory,
                    coroutineScope = coroutineScope,
                    storeJsonObjectClient = storeJsonObjectClient,
                    storeStringObjectServiceFactory = storeStringObjectServiceFactory,
                    formRepository = formRepository,
                    sincronizarManager = sincronizarManager,
                    measureExecutionService = measureExecutionService,
                    sincapServiceClient = sincapServiceClient,
                    visitasHistoricoRepositorio = visitasHistoricoRepositorio,
                    imageFormRepository = imageFormRepository,
                    initializationLogSource = initializationLogSource,
                )
    }

    /**
     * Time of the last successful visit upload: null until one succeeds, reset to null when a
     * route closes, and written with the visits in every snapshot.
     */
    private var _ultimaSincronizacion: ZonedDateTime? = null
    /**
     * Index of visits by id, and the single source for the state flow, the saved snapshot and the
     * sync pass. Creation runs under mutexForVisitCreation and synchronization under
     * sincronizarMutex.
     */
    private val visitas: MutableMap<String, VisitaModel> = mutableMapOf()

    /**
     * Serializes crearVisita calls, so index-and-save steps of concurrent creations run one after
     * another.
     */
    private val mutexForVisitCreation = Mutex()
    /**
     * Lets only one synchronization pass run at a time.
     */
    private val sincronizarMutex = Mutex()

    /**
     * Holds a list copy of the map's values, replaced as a whole on each change, so collectors
     * receive a new list rather than the live map.
     */
    private val _visitasStatesFlow = MutableStateFlow<List<VisitaModel>>(listOf())
    override val visitasStatesFlow: StateFlow<List<VisitaModel>> = _visitasStatesFlow

    /**
     * Store key under which the single snapshot is saved and loaded.
     */
    private val key = "VisitasRepository"
    /**
     * Set to true only after setValues has applied either the stored snapshot or the empty
     * default.
     */
    private val _isStateLoaded = MutableStateFlow(false)
    override val isStateLoaded: StateFlow<Boolean> = _isStateLoaded
    /**
     * Guards loadState, so concurrent loads check the loaded flag one at a time and apply the
     * snapshot at most once.
     */
    private val mutexForStorable = Mutex()

    /**
     * Lazy, so the store service and its Moshi adapter are built on first save or load rather than
     * during construction.
     */
    private val storeStringObjectService: IStoreStringObjectService<VisitasRepositoryStorable>
            by lazy {
                storeStringObjectServiceFactory.getInstance(
                    StoreObjectType.visitasRepository,
                    getJsonAdapter(),
                    storeJsonObjectClient
                )
            }

    override val ultimaSincronizacion: ZonedDateTime?
        get() = _ultimaSincronizacion

    /**
     * Subscribes first and then launches the load without waiting for it, so until isStateLoaded
     * turns true the index and the flow may still be empty.
     */
    init {
        val logSource = initializationLogSource.createLogSource(logSourceName)
        sincronizarManager.subscribe(this, logSource)

        coroutineScope.launch {
            loadState(logSource)
        }
    }

    /**
     * Creates the model through the factory, indexes and publishes it, then saves, all inside the
     * creation lock. The returned object is the same instance held in the map, so later changes to
     * it reach storage on the next save.
     */
    override suspend fun crearVisita(
        direccionEntrega: DireccionEntregaValueObject,
        logSource: ILogSource
    ): VisitaModel {

        val sourceToUse = logSource.createLogSource(logSourceName)
        sourceToUse.verbose("Creando nueva visita")

        return mutexForVisitCreation.mutexSafeRunWithReturn(logSource = sourceToUse) {
            val model = visitasModelFactory.crearNuevaVisitaModel(direccionEntrega, sourceToUse)
            addVisitaToIndex(model, sourceToUse)
            saveState(sourceToUse)
            model
        }
    }

    /**
     * Returns the live indexed instance, not a copy; an unknown id throws visitaNoExiste instead
     * of returning null.
     */
    override fun getVisita(idVisita: String, logSource: ILogSource): VisitaModel {
        logSource
            .createLogSource(logSourceName)
            .verbose("Obteniendo visita del índice")

        val model = visitas[idVisita]
            ?: throw Exceptions.visitaNoExiste(idVisita)

        return model
    }

    /**
     * Lets callers persist changes made directly to a model obtained from getVisita, which
     * otherwise reach storage only on the next repository write.
     */
    override suspend fun saveCurrentState(logSource: ILogSource) {
        saveState(logSource.createLogSource(logSourceName))
    }

    /**
     * The existence check runs first, so an unknown id is logged and thrown before any form is
     * deleted.
     */
    override suspend fun cancelarVisita(idVisita: String, logSource: ILogSource) {

        val sourceToUse = logSource.createLogSource(logSourceName)

        if (!visitas.containsKey(idVisita)) {
            val ex = Exceptions.visitaNoExiste(idVisita)
            sourceToUse.error("Error al tratar de cancelar visita, visita no existe ${idVisita}", ex)
            throw ex
        }

        sourceToUse.verbose("Deleting forms")
        val visita = visitas[idVisita]!!
        // Deletes each attached form that has a non-null formId and skips schemes without one.
        // Each deletion blocks the current thread until it finishes, one after another. The map
        // entry is removed only after all deletions return, so an exception from deleteForm leaves
        // the visit indexed and the snapshot unchanged.
        visita.formSchemes.forEach {

            it.formId?.let { formId ->
                runBlocking {
                    formRepository.deleteForm(formId, {}, sourceToUse)
                }
            }
        }
        sourceToUse.verbose("Removing visita ${idVisita}")
        visitas.remove(idVisita)
        saveState(sourceToUse)
        updateVisitasStateFlow()
    }

    /**
     * An unknown id throws from getVisita before anything is written. The new form model is saved
     * to the form repository first, and then the visits snapshot is rewritten.
     */
    override suspend fun createModelFromSchemeForVisit(idVisita: String, formScheme: FormScheme, logSource: ILogSource) {

        val sourceToUse = logSource.createLogSource(logSourceName)

        val modelVisita = getVisita(idVisita, sourceToUse)
        val modelFormularioCompleto = modelVisita.createModelForScheme(formScheme.id)
        formRepository.saveForm(modelFormularioCompleto, logSource)
        saveState(sourceToUse)
    }

    /**
     * Copies every visit, whatever its status, to the history under idRecepcion before clearing
     * anything, so if the history call throws, the index and the last sync time stay as they were.
     * Afterwards the index is emptied, the sync time reset, and an empty snapshot saved.
     */
    override suspend fun cerrarRuta(idRecepcion: String, logSource: ILogSource) {

        val sourceToUse = logSource.createLogSource(logSourceName)

        sourceToUse.information("Guardando visitas de la ruta actual al historico ")
        val visitasStorable = visitas.values.map { it.toStorable() }
        visitasHistoricoRepositorio.agregarGrupoVisitasPorCierre(idRecepcion, visitasStorable, sourceToUse)

        sourceToUse.debug("Limpiando visitas")
        visitas.clear()
        _ultimaSincronizacion = null
        saveState(sourceToUse)
        updateVisitasStateFlow()
    }

    /**
     * Linear scan over all visits; returns an empty list when none match.
     */
    override fun getVisitasByIdDireccionEntrega(idDireccionEntrega: Int): List<VisitaModel> =
        visitas.values.filter { it.direccionEntregaValueObject.id == idDireccionEntrega }


    /**
     * Passes a child log source to the internal pass, which runs under sincronizarMutex.
     */
    override suspend fun sincronizaDocumentosPendientes(
        progressCallback: (message: String) -> Unit,
        logSource: ILogSource
    ): ResumenSincronizacionValueObject =
        internalSincronizarDocumentsPendientes(progressCallback, logSource.createLogSource(logSourceName))

    /**
     * Uses the same filter as the sync pass, so it lists what the next pass would try to send. For
     * example, a completed visit with estaSincronizada false is listed, while a completed visit
     * already synced is not.
     */
    override fun obtenerDocumentosPendientes(logSource: ILogSource): List<DocumentoPendienteSincronizar> = visitas
        .values
        .filter { it.status == VisitaStatus.Completed && !it.estaSincronizada }
        .map { DocumentoPendienteSincronizar(it.id, "Visita a ${it.direccionEntregaValueObject.nombreComercial}") }


    private fun updateVisitasStateFlow() {
        _visitasStatesFlow.value = visitas.values.toList()
    }

    private fun addVisitaToIndex(visita: VisitaModel, logger: ILogSource) {
        logger.verbose("Agregando visita ${visita.id} al índice ")
        visitas[visita.id] = visita
        updateVisitasStateFlow()
    }

    /**
     * Adapter for the snapshot type, taken from the Moshi instance configured for it.
     */
    private fun getJsonAdapter(): JsonAdapter<VisitasRepositoryStorable> =
        MoshiFactory.getMoshiForVisitasRepositoryStorable().adapter(VisitasRepositoryStorable::class.java)

    /**
     * Writes the whole snapshot each time, the last sync time plus every visit converted with
     * toStorable; no single visit is ever written alone.
     */
    private suspend fun saveState(logger: ILogSource) {
        logger.verbose("Guardando estado de visitas repositorio")
        storeStringObjectService.saveState(key, VisitasRepositoryStorable(_ultimaSincronizacion, visitas.values.map { it.toStorable() }), logger)
    }

    /**
     * When the store returns null, as on a first run, an empty default with a null sync time is
     * used, and the repository is still marked loaded.
     */
    private suspend fun loadState(logger: ILogSource) = mutexForStorable.mutexSafeRun(logSource = logger) {

        if (!isStateLoaded.value) {
            logger.information("Cargando estado de los Storables o usando valor default")
            val values = storeStringObjectService.loadState(key, logger) ?: VisitasRepositoryStorable(null, listOf())
            setValues(values, logger)
            _isStateLoaded.value = true
        }
    }

    /**
     * Clearing before putAll makes the snapshot replace the index rather than merge into it;
     * stored visits that share an id collapse to the last one through associateBy.
     */
    private fun setValues(state: VisitasRepositoryStorable, logger: ILogSource) {

        logger.information("Asignando visitas desde estado, total visitas: ${state.visitas.size}")
        _ultimaSincronizacion = state.ultimaSincronizacion
        visitas.clear()
        val newVisitas = state.visitas.map { it.toVisitaModel() }
        visitas.putAll(newVisitas.associateBy { it.id })
        updateVisitasStateFlow()
    }

    /**
     * Runs the whole pass under sincronizarMutex inside a measured execution named
     * "Action.SincronizarVisitas". The pending list is built once at the start, so visits
     * completed during the pass wait for the next call.
     */
    private suspend fun internalSincronizarDocumentsPendientes(
        progressCallback: (message: String) -> Unit,
        logger: ILogSource
    ) = sincronizarMutex.withMutexWithReturnAndMeasureExecution(logger, "Action.SincronizarVisitas", measureExecutionService = measureExecutionService, callback = { innerMeasureExecution ->

        val documentosConErrores = mutableListOf<DocumentoConError>()
        // Solo sincronizamos las visitas completadas y que no han sido sincronizadas
        val visitasPendientes = visitas.values.filter { it.status == VisitaStatus.Completed && !it.estaSincronizada }
        logger.information("SincronizaDocumentosPendientes, total de visitas pendientes ${visitasPendientes.size}")
        visitasPendientes.forEach { visita ->
            try {

                // For each form, images are synced first and then the form is loaded and converted
                // for the request. A failure on any form abandons that visit and goes to the
                // handler, and the loop moves on to the next visit.
                val forms = visita.formSchemes
                    .mapNotNull { it.formId }
                    .map { formId ->
                        logger.debug("Sync images for form Id $formId")
                        progressCallback.invoke("Sincronizando imágenes de visita ${visita.id}")
                        imageFormRepository.sincronizarImages(formId, progressCallback, logger)
                        val form = formRepository.loadForm(formId, logger)
                        form.toModelDtoForSync()
                    }

                val visitaRequest = visita.toVisitaRequest(forms)

                // The "Sincronizando visita" progress message is sent only after the server has
                // answered.
                val response = sincapServiceClient.sincronizarVisita(visitaRequest, logger)
                progressCallback.invoke("Sincronizando visita ${visita.id}")

                // Marks the visit synced with the returned idRecepcion and saves after each visit,
                // so earlier uploads stay recorded if a later visit fails or the pass is
                // cancelled.
                visita.confirmarSincronizacion(response.idRecepcion)
                _ultimaSincronizacion = ZonedDateTimeUtils.nowNetCompatible()
                saveState(logger)
            } catch (e: Throwable) {
                // Catches Throwable so any error counts against this one visit. The handler
                // rethrows cancellation.
                handleSyncException(e, visita, progressCallback, documentosConErrores, logger)
            }
        }
        ResumenSincronizacionValueObject(documentosConErrores)
    })

    /**
     * Failed visits stay unsynced, so they appear as pending again on the next call.
     */
    private fun handleSyncException(
        ex: Throwable,
        visita: VisitaModel,
        progressCallback: (message: String) -> Unit,
        documentosConErrores: MutableList<DocumentoConError>,
        logger: ILogSource) {

        // Cancellation is logged and rethrown, which ends the pass without a summary.
        // HttpException uses formatUiMessage as the error text. Any other exception uses its
        // message, or a fallback with its class name; for example, a null message gives "Exception
        // de java.lang.IllegalStateException".
        when (ex) {

            is CancellationException -> {
                logger.error(ex.message.toString(), ex)
                throw ex
            }
            is HttpException -> {
                logger.error(ex.formatUiMessage(), ex)
                progressCallback.invoke("Error al enviar la visita ${visita.id}")
                documentosConErrores.add(DocumentoConError(visita.id, "Visita ${visita.id} a ${visita.direccionEntregaValueObject.nombreComercial}", ex.formatUiMessage()))
            }
            else -> {
                logger.error(ex.message.toString(), ex)
                progressCallback.invoke("Error al enviar la visita ${visita.id}")
                documentosConErrores.add(DocumentoConError(visita.id, "Visita ${visita.id} a ${visita.direccionEntregaValueObject.nombreComercial}", ex.message ?: "Exception de ${ex.javaClass.name}"))
            }
        }
    }
}
