/*
 * Batches incoming GPS fixes into location groups, persists them, and uploads unsynchronized
 * groups through sincapServiceClient, as a process-wide singleton. Each fix batch from the
 * location service becomes the current location and is appended to an open group. Once that group
 * holds maxPerGroup or more entries it is closed: its state joins the pending list, its locations
 * are stored under its own id, and a new empty group takes its place. Synchronization first closes
 * the open group, then loads each unsynced group from storage, sends it, and marks it synced,
 * collecting failures into a summary. The pending list, open group and last location are kept in
 * memory and saved together under one key, and loadState must finish before location updates are
 * accepted.
 */
package com.ixlatix.sincap.repositories.location

import android.location.Location
import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.repositories.location.storable.LocationGroupStorable
import com.ixlatix.sincap.repositories.location.storable.LocationRepositoryStorable
import com.ixlatix.sincap.repositories.location.valueobjects.LocationGroupModel
import com.ixlatix.sincap.repositories.location.valueobjects.LocationGroupStateModel
import com.ixlatix.sincap.repositories.location.valueobjects.LocationItemValueObject
import com.ixlatix.sincap.services.httpservices.ISincapServiceClient
import com.ixlatix.sincap.services.httpservices.exceptions.HttpException
import com.ixlatix.sincap.services.location.ILocationService
import com.ixlatix.sincap.services.location.ILocationUpdateListener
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
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The constructor is private, so instances come only from the companion factories.
 */
class LocationRepository private constructor(
    private val locationService: ILocationService,
    private val coroutineScope: CoroutineScope,
    private val storeJsonObjectClient: IStoreStringObjectClient,
    private val storeStringObjectServiceFactory: IStoreStringObjectServiceFactory,
    private val sincronizarManager: ISincronizarManager,
    private val sincapServiceClient: ISincapServiceClient,
    private val measureExecutionService: IMeasureExecutionService,
    initialLogSource: ILogSource
) : ILocationRepository, ILocationUpdateListener {

    /**
     * getInstance uses double-checked locking on the volatile field, so only the first call's
     * arguments are used and later calls get that same instance.
     */
    companion object {
        // Volatile property to access synchronized
        @Volatile
        private var instance: LocationRepository? = null

        // Get the instance of the class
        fun getInstance(
            locationService: ILocationService,
            coroutineScope: CoroutineScope,
            storeJsonObjectClient: IStoreStringObjectClient,
            storeStringObjectServiceFactory: IStoreStringObjectServiceFactory,
            sincronizarManager: ISincronizarManager,
            sincapServiceClient: ISincapServiceClient,
            measureExecutionService: IMeasureExecutionService,
            logSource: ILogSource
        ): LocationRepository =
            instance ?: synchronized(this) {
                // The second null check inside synchronized stops two threads that both saw null
                // from each building an instance.
                instance ?: LocationRepository(
                    locationService,
                    coroutineScope,
                    storeJsonObjectClient,
                    storeStringObjectServiceFactory,
                    sincronizarManager,
                    sincapServiceClient,
                    measureExecutionService,
                    logSource
                ).also { instance = it }
            }

        /**
         * Builds a new, uncached instance on every call, and its init block still subscribes to
         * the sync manager and launches loadState.
         */
        fun createInstanceForTest(
            locationService: ILocationService,
            coroutineScope: CoroutineScope,
            storeJsonObjectClient: IStoreStringObjectClient,
            storeStringObjectServiceFactory: IStoreStringObjectServiceFactory,
            sincronizarManager: ISincronizarManager,
            sincapServiceClient: ISincapServiceClient,
            measureExecutionService: IMeasureExecutionService,
            logSource: ILogSource
        ) =
            LocationRepository(
                locationService,
                coroutineScope,
                storeJsonObjectClient,
                storeStringObjectServiceFactory,
                sincronizarManager,
                sincapServiceClient,
                measureExecutionService,
                logSource
            )
    }

    /**
     * Name used to derive child log sources for each public entry point.
     */
    private val logSourceName = "LocationRepository"

    /**
     * Groups close once their size reaches this or more, after a whole batch is added, so a group
     * can exceed it: 58 stored plus a batch of 5 gives 63, and then the group closes.
     */
    private val maxPerGroup = 60

    /**
     * Last known fix, restored by setValues and written back by every saveState, so it survives
     * restarts.
     */
    private var currentLocation: LocationItemValueObject? = null

    // Storables related
    private val key = "LocationRepository"
    /**
     * Set true only after setValues has applied the stored state, and loadState checks it to avoid
     * loading twice.
     */
    private val _isStateLoaded = MutableStateFlow(false)
    override val isStateLoaded: StateFlow<Boolean>
        get() = _isStateLoaded

    /**
     * The open group, which is null until the first locations arrive or after cerrarRuta. Its
     * locations are saved inside the repository storable, not under their own key, until it is
     * closed.
     */
    private var _currentGroup: LocationGroupModel? = null
    /**
     * Summaries of closed groups, whose full locations live in the group store keyed by idGroup.
     */
    private val _locationGroupsState: MutableList<LocationGroupStateModel> = mutableListOf()

    // mutex
    private val _mutexLocationGroupOperations = Mutex()
    /**
     * Taken inside closeCurrentGroup, whose callers already hold _mutexLocationGroupOperations.
     */
    private val _mutexCloseCurrentGroup = Mutex()
    /**
     * Serializes loadState and saveState on the single repository key. Mutex is not reentrant, so
     * neither may call the other while holding it.
     */
    private val mutexForRepositoryStorable = Mutex()
    /**
     * Serializes saveGroup, loadGroup and removeGroup on the per-group store.
     */
    private val mutexForGroupsStorable = Mutex()
    /**
     * Lets only one synchronization run at a time.
     */
    private val sincronizarMutex = Mutex()
    // mutex

    private val jsonAdapter: JsonAdapter<LocationRepositoryStorable>
        get() = MoshiFactory.getMoshiForLocationRepositoryStorable().adapter(LocationRepositoryStorable::class.java)

    /**
     * Created on first use, which is normally loadState, so the adapter getter's fresh adapter is
     * built once for it.
     */
    private val storeLocationRepositoryStorableObjectService: IStoreStringObjectService<LocationRepositoryStorable> by lazy {
        storeStringObjectServiceFactory.getInstance(
            StoreObjectType.locationRepository,
            jsonAdapter, storeJsonObjectClient
        )
    }

    private val jsonAdapterForLocationGroupStorable: JsonAdapter<LocationGroupStorable>
        get() = MoshiFactory.getMoshiForLocationGroupStorable().adapter(LocationGroupStorable::class.java)

    /**
     * Separate store for full groups, keyed by each group's idGroup rather than the fixed key.
     */
    private val storeLocationGroupStorableObjectService: IStoreStringObjectService<LocationGroupStorable> by lazy {
        storeStringObjectServiceFactory.getInstance(
            StoreObjectType.locationGroupRepository,
            jsonAdapterForLocationGroupStorable, storeJsonObjectClient
        )
    }

    /**
     * The sync manager subscription is made before the stored state finishes loading, because
     * loadState runs in a launched coroutine. The location subscription is made once it has run.
     */
    init {
        // One derived log source is shared by the sync manager subscription, loadState and the GPS
        // subscription.
        val logSource = initialLogSource.createLogSource("LocationRepository")
        sincronizarManager.subscribe(this, logSource)
        coroutineScope.launch {
            loadState(logSource)
            // If updates arrived before this point, setValues would later replace the open group
            // and the pending list, and any locations added in between would be dropped.
            locationService.subscribeForGpsUpdate(this@LocationRepository, logSource)
        }
    }

    /**
     * Returns at once, and each batch is handled in its own coroutine. Appending to the group is
     * serialized by _mutexLocationGroupOperations.
     */
    override fun onLocationUpdated(locations: List<Location>, logSource: ILogSource) {
        val ls = logSource.createLogSource(logSourceName)
        coroutineScope.launch {
            internalOnLocationUpdated(locations, ls)
        }
    }

    /**
     * Returns the in-memory value, which is null until a fix arrives or one is restored from
     * storage.
     */
    override fun getCurrentLocation(logSource: ILogSource): LocationItemValueObject? = currentLocation

    /**
     * Returns the internal mutable list itself, so later changes made by the repository are
     * visible to the caller.
     */
    override fun getLocationGroupState(logSource: ILogSource): List<LocationGroupStateModel> = _locationGroupsState

    /**
     * Deletes every closed group's stored locations, empties the pending list, drops the open
     * group and persists the result. currentLocation is left untouched, so it is saved again.
     */
    override suspend fun cerrarRuta(logSource: ILogSource) {
        val logSource1 = logSource.createLogSource(logSourceName)
        logSource1.information("Limpiando geo localizaciones")

        // Iterates over a snapshot. removeGroup only deletes the stored group by id, and the list
        // itself is cleared afterwards.
        _locationGroupsState.toList().forEach { state ->
            removeGroup(
                state.idGroup,
                logSource1
            )
        }

        _locationGroupsState.clear()

        _currentGroup = null
        saveState(logSource1)
    }

    override suspend fun sincronizaDocumentosPendientes(
        progressCallback: (String) -> Unit, logSource: ILogSource
    ): ResumenSincronizacionValueObject {
        return internalSincronizarDocumentsPendientes(
            progressCallback,
            logSource.createLogSource(logSourceName)
        )
    }

    /**
     * Blocking call: each pending group is loaded from storage with runBlocking just to count its
     * locations for the title.
     */
    override fun obtenerDocumentosPendientes(logSource: ILogSource): List<DocumentoPendienteSincronizar> {
        val logSource1 = logSource.createLogSource(logSourceName)
        val result = mutableListOf<DocumentoPendienteSincronizar>()

        val groupsState = _locationGroupsState.filter { !it.estaSincronizado }

        result.addAll(groupsState.map { groupState ->
            val group = runBlocking { runCatching { loadGroup(groupState.idGroup, logSource1) }.getOrNull() }
            DocumentoPendienteSincronizar(
                id = groupState.idGroup,
                titulo = "Grupo de ${group?.locations?.size ?: "NA"} ubicaciones"
            )
        })

        // The open group is listed only with more than 2 locations, so 3 qualifies and 2 does not.
        // It is not closed here, unlike during synchronization.
        _currentGroup?.also { currentGroup ->
            if (currentGroup.locations.size > 2) {
                result.add(
                    DocumentoPendienteSincronizar(
                        id = currentGroup.idGroup, titulo = "Grupo de  ${currentGroup.locations.size} ubicaciones"
                    )
                )
            }
        }

        return result
    }

    /**
     * Placeholder at coordinates 0,0 with a new random id and the current time on every call.
     * Speed is 1.0, and two arguments are passed by position.
     */
    override fun getNullLocation(): LocationItemValueObject = LocationItemValueObject(
        id = UUID.randomUUID().toString(),
        latitude = 0.0,
        longitude = 0.0,
        isForeground = false,
        date = ZonedDateTimeUtils.nowNetCompatible(),
        speed = 1.0f,
        accuracy = 0.0f,
        altitude = 0.0,
        0.0f,
        heading = 0.0f,
        false
    )

    /**
     * The list must be non-empty, because its last entry becomes the current location.
     */
    private suspend fun internalOnLocationUpdated(newLocation: List<Location>, logger: ILogSource) {
        logger.information("Nuevas ubicaciones recibidas ${newLocation.size}")

        // Set before grouping so that the saveState inside addLocationsToGroup also persists this
        // new location.
        setCurrentLocation(newLocation.last(), logger)

        addLocationsToGroup(newLocation, logger)
    }

    /**
     * Runs under _mutexLocationGroupOperations. Failures are logged through the handler instead of
     * being propagated to the launching coroutine.
     */
    private suspend fun addLocationsToGroup(newLocations: List<Location>, logger: ILogSource) {
        _mutexLocationGroupOperations.mutexSafeRun({ ex ->
            logger.error(
                "Error al tratar de agregar location a un grupo", ex
            )
        }, logger) {
            // The open group is created lazily on the first batch after startup with no stored
            // group, or after cerrarRuta.
            var currentGroup = _currentGroup
            if (currentGroup == null) {
                currentGroup = LocationGroupModel.createNewGroup()
                this._currentGroup = currentGroup
            }

            newLocations.forEach {
                currentGroup.addLocation(
                    LocationItemValueObject.create(
                        it
                    )
                )
            }

            // Checked once per batch, not per location, which is why a group can pass the limit.
            if (currentGroup.locations.size >= maxPerGroup) {
                closeCurrentGroup(currentGroup, logger)
            }

            // Saves after every batch, so the open group's locations are persisted with the
            // repository state even before it closes.
            saveState(logger)
        }
    }

    /**
     * Null input is only logged. An empty group is left open. Otherwise the group is recorded as
     * pending, stored, and replaced by a new empty group.
     */
    private suspend fun closeCurrentGroup(currentGroup: LocationGroupModel?, logger: ILogSource) {
        if (currentGroup == null) {
            logger.information("Current location group is null cannot be closed")
            return
        }

        logger.information("Closing current location group with size ${currentGroup.locations.size}")

        // Both callers hold _mutexLocationGroupOperations here, so _currentGroup cannot change
        // under this block.
        _mutexCloseCurrentGroup.mutexSafeRun(logSource = logger) {
            if (currentGroup.locations.isEmpty()) {
                return@mutexSafeRun
            }

            // The summary is added before the group is stored, and the replacement group is
            // assigned last. The caller's following saveState then persists the new empty open
            // group with the updated list.
            _locationGroupsState.add(currentGroup.state)
            saveGroup(currentGroup, logger)
            _currentGroup = LocationGroupModel.createNewGroup()
        }
    }

    /**
     * The stored date is the time of the call, not the fix time. Each call gets a fresh id, and
     * the positional argument is passed as null.
     */
    private fun setCurrentLocation(location: Location, logSource: ILogSource) {
        logSource.information("Asignando ubicación actual lat: ${location.latitude} lon: ${location.longitude}")
        currentLocation = LocationItemValueObject(
            id = UUID.randomUUID().toString(),
            latitude = location.latitude,
            longitude = location.longitude,
            isForeground = true,
            date = ZonedDateTimeUtils.nowNetCompatible(),
            speed = location.speed,
            accuracy = location.accuracy,
            altitude = location.altitude,
            null,
            heading = location.bearing
        )
    }

    /**
     * Runs under sincronizarMutex and is measured as "Action.SincronizarUbicaciones". Only errors
     * are collected, so an empty list in the summary means every pending group was sent.
     */
    private suspend fun internalSincronizarDocumentsPendientes(
        progressCallback: (String) -> Unit, logger: ILogSource
    ): ResumenSincronizacionValueObject {
        return sincronizarMutex.withMutexWithReturnAndMeasureExecution(
            logSource = logger,
            operation = "Action.SincronizarUbicaciones",
            {
                val documentosConError = mutableListOf<DocumentoConError>()
                // Closing first moves the open group's locations into a stored group so they are
                // sent in this run. An empty open group stays open.
                _mutexLocationGroupOperations.withLock {
                    closeCurrentGroup(_currentGroup, logger)
                }

                val groupsState = _locationGroupsState.filter { !it.estaSincronizado }
                val currentGroupLocations = _currentGroup?.locations?.size ?: 0
                logger.information("SincronizaDocumentosPendientes, total groups pending ${groupsState.size} and current group contains $currentGroupLocations locations")

                // Each group is handled on its own. A load failure is recorded with an "NA" title
                // and the loop moves to the next group without sending.
                groupsState.forEach { groupState ->
                    val group = try {
                        loadGroup(groupState.idGroup, logger)
                    } catch (ex: Throwable) {
                        // Cancellation must propagate so the coroutine ends cancelled instead of
                        // being recorded as a document error.
                        if (ex is CancellationException) throw ex
                        logger.error(ex.message.toString(), ex)
                        documentosConError.add(
                            DocumentoConError(
                                groupState.idGroup,
                                "Grupo de NA ubicaciones",
                                ex.message ?: "Exception de ${ex::class.java.name}",
                            )
                        )
                        return@forEach
                    }
                    try {
                        syncGroup(group, logger)
                        // Marked synced only after syncGroup succeeds, then persisted at once. A
                        // failure leaves the flag false, so the group is retried on the next run.
                        groupState.estaSincronizado = true
                        saveState(logger)
                    } catch (ex: Throwable) {
                        handleSyncException(ex, group, progressCallback, documentosConError, logger)
                    }
                }

                ResumenSincronizacionValueObject(documentosConError)
            },
            measureExecutionService = measureExecutionService,
        )
    }

    /**
     * Builds the request from the group, sends it, stores the returned idRecepcion on the group,
     * and re-saves it. If sending throws, nothing is recorded.
     */
    private suspend fun syncGroup(currentGroup: LocationGroupModel, logger: ILogSource) {
        logger.information("Sending sincronizarGps for ${currentGroup.idGroup}")
        val request = currentGroup.toSincronizarGpsLogRequest()
        val response = sincapServiceClient.sincronizarGps(request, logger)
        currentGroup.setSincronizado(response.idRecepcion)
        saveGroup(currentGroup, logger)
    }

    /**
     * Cancellation is logged and rethrown. HttpException uses formatUiMessage for both the log and
     * the error entry. Any other error uses its message, or "Exception de" plus the class name
     * when the message is null. Both non-cancel branches also report progress.
     */
    private fun handleSyncException(
        ex: Throwable,
        currentGroup: LocationGroupModel,
        progressCallback: (String) -> Unit,
        documentosConError: MutableList<DocumentoConError>,
        logger: ILogSource
    ) {
        when (ex) {
            is CancellationException -> {
                // Note: if a coroutine is being cancelled, it should always receive a CancellationException
                // otherwise coroutines are going to end in a invalid state
                logger.error(ex.message.toString(), ex)
                throw ex
            }

            is HttpException -> {
                logger.error(ex.formatUiMessage(), ex)
                progressCallback("Error al enviar grupo de geo-localizaciones ${currentGroup.idGroup}")
                documentosConError.add(
                    DocumentoConError(
                        currentGroup.idGroup,
                        "Grupo de ${currentGroup.locations.size} ubicaciones",
                        ex.formatUiMessage(),
                    )
                )
            }

            else -> {
                logger.error(ex.message.toString(), ex)
                progressCallback("Error al enviar grupo de geo-localizaciones ${currentGroup.idGroup}")
                documentosConError.add(
                    DocumentoConError(
                        currentGroup.idGroup,
                        "Grupo de ${currentGroup.locations.size} ubicaciones",
                        ex.message ?: "Exception de ${ex::class.java.name}",
                    )
                )
            }
        }
    }

    /**
     * Ignored once isStateLoaded is true. When nothing is stored, it starts from an empty list, no
     * open group and no last location.
     */
    private suspend fun loadState(logger: ILogSource) {
        mutexForRepositoryStorable.mutexSafeRun(logSource = logger) {
            logger.debug("Cargando estado")
            if (isStateLoaded.value) {
                logger.warning("El estado ya fue cargado")
                return@mutexSafeRun
            }

            logger.debug("Cargando estado desde los storables")
            val state = storeLocationRepositoryStorableObjectService.loadState(key, logger) ?: run {
                logger.debug("No hay estado inicial, asignando valores default")
                LocationRepositoryStorable(
                    groupsSate = mutableListOf(),
                    lastLocation = null,
                    currentGroup = null
                )
            }

            setValues(state)
            // Set after setValues so that anyone observing the flag sees the restored values.
            _isStateLoaded.value = true
        }
    }

    /**
     * Replaces all in-memory state wholesale. The pending list is cleared before being refilled
     * from the storable.
     */
    private fun setValues(state: LocationRepositoryStorable) {
        _locationGroupsState.clear()
        _locationGroupsState.addAll(state.groupsSate.map { it.toModel() })
        _currentGroup = state.currentGroup?.toModel()
        currentLocation = state.lastLocation?.toValueObject()
    }

    /**
     * Snapshots the pending list, open group and last location into one storable and writes it
     * under the fixed key, overwriting the previous state.
     */
    private suspend fun saveState(logger: ILogSource) = mutexForRepositoryStorable.mutexSafeRun(logSource = logger) {
        logger.debug("saving state")
        val groupsState = _locationGroupsState.map { it.toStorable() }
        val currentGroup = _currentGroup?.toStorable()
        val location = currentLocation?.toStorable()
        val storable = LocationRepositoryStorable(
            groupsSate = groupsState, currentGroup = currentGroup, lastLocation = location
        )

        storeLocationRepositoryStorableObjectService.saveState(key, storable, logger)
    }

    /**
     * Stores the full group, including locations, under its own idGroup.
     */
    private suspend fun saveGroup(currentGroup: LocationGroupModel, logger: ILogSource) =
        mutexForGroupsStorable.mutexSafeRun(logSource = logger) {
            logger.debug("Saving currentGroup state")
            storeLocationGroupStorableObjectService.saveState(
                currentGroup.idGroup, currentGroup.toStorable(), logger
            )
        }

    /**
     * Throws the exception from Exceptions.noStorableFoundWithKey when nothing is stored under the
     * id. Callers catch this and report it as an error or an "NA" title.
     */
    private suspend fun loadGroup(key: String, logger: ILogSource): LocationGroupModel =
        mutexForGroupsStorable.mutexSafeRunWithReturn(logSource = logger) {
            logger.debug("Loading a group")
            val storable = storeLocationGroupStorableObjectService.loadState(key, logger)
                ?: throw Exceptions.noStorableFoundWithKey(key)

            return@mutexSafeRunWithReturn storable.toModel()
        }

    /**
     * Deletes only the stored group. Removing its summary from the pending list is left to the
     * caller.
     */
    private suspend fun removeGroup(key: String, logger: ILogSource) =
        mutexForGroupsStorable.mutexSafeRunWithReturn(logSource = logger) {
            logger.debug("Removing a group")
            storeLocationGroupStorableObjectService.deleteState(key, logger)
        }

}
