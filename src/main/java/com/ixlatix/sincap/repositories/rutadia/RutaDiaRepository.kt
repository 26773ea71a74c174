/*
 * Loads the day's route from the server, checks it, holds it in memory and in local storage, and
 * starts or stops the GPS and sync services around it. cargarRutaDia fetches the route and walks
 * every form item through processProperty to find the data source schemes it references. It then
 * downloads and cross-checks each source, validates the forms, passes the sources to
 * dataSourcesRepository, and finally sets, saves and starts the route. At construction, loadState
 * restores the stored route and sets isStateLoaded, while a second coroutine watches
 * authentication and starts services on each logged-in emission. isDayStarted, getEsquemas and
 * getRutaDiaIdForOperation wait up to 5 seconds for that load before reading the route.
 */
package com.ixlatix.sincap.repositories.rutadia

import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.forms.formsscheme.FormScheme
import com.ixlatix.sincap.forms.formsscheme.GroupScheme
import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.formsscheme.PreciosEspaciosScheme
import com.ixlatix.sincap.forms.formsscheme.RepeatScheme
import com.ixlatix.sincap.forms.formsscheme.SelectScheme
import com.ixlatix.sincap.forms.formsscheme.datasource.DataSourceScheme
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.ixlatix.sincap.repositories.authentication.IAuthenticationRepository
import com.ixlatix.sincap.repositories.datasources.IDataSourcesRepository
import com.ixlatix.sincap.repositories.rutadia.storables.RutaDiaStorable
import com.ixlatix.sincap.repositories.rutadia.valueobjects.DataSourcesSchemesToSync
import com.ixlatix.sincap.services.httpservices.ISincapServiceClient
import com.ixlatix.sincap.services.httpservices.dtos.cerrarruta.CerrarRutaResponse
import com.ixlatix.sincap.services.httpservices.dtos.datasources.inventario.InventarioDataSourceResponse
import com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.PreciosEspaciosDataSourceResponse
import com.ixlatix.sincap.services.httpservices.dtos.datasources.select.SelectDataSourceResponse
import com.ixlatix.sincap.services.httpservices.dtos.rutadia.ConfiguracionDto
import com.ixlatix.sincap.services.httpservices.dtos.rutadia.RutaDiaEstatusResponse
import com.ixlatix.sincap.services.httpservices.dtos.rutadia.RutaDiaResponse
import com.ixlatix.sincap.services.location.ILocationService
import com.ixlatix.sincap.services.location.valueobjects.GpsSettingsValueObject
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.serialization.MoshiFactory
import com.ixlatix.sincap.services.store.IStoreStringObjectClient
import com.ixlatix.sincap.services.store.IStoreStringObjectService
import com.ixlatix.sincap.services.store.IStoreStringObjectServiceFactory
import com.ixlatix.sincap.services.store.StoreObjectType
import com.ixlatix.sincap.services.sync.ISincronizarService
import com.ixlatix.sincap.utils.mutex.mutexSafeRun
import com.ixlatix.sincap.utils.mutex.mutexSafeRunWithReturn
import com.squareup.moshi.JsonAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex

/**
 * The constructor is private, so instances come only from getInstance, which returns the shared
 * one, or from createForTest, which returns a new one each call.
 */
class RutaDiaRepository private constructor(
    private val serviceClient: ISincapServiceClient,
    private val locationService: ILocationService,
    private val coroutineScope: CoroutineScope,
    private val dataSourcesRepository: IDataSourcesRepository,
    private val storeStringObjectServiceFactory: IStoreStringObjectServiceFactory,
    private val storeJsonObjectClient: IStoreStringObjectClient,
    private val sincronizarService: ISincronizarService,
    private val authenticationRepository: IAuthenticationRepository,
    private val logSourceFactory: ILogSourceFactory,
    initLogSource: ILogSource
) : IRutaDiaRepository {
    /**
     * Used as the log source name in getRutaDiaIdForOperation and getEsquemas; key below is the
     * separate storage key that loadState and saveState share.
     */
    private val logSourceName = "RutaDiaRepository"
    private val key = "RutaDiaRepository"
    /**
     * Maps each form scheme's id, lowercased, to its scheme; setFormSchemeIndex replaces the whole
     * map at once. Volatile makes a map written on one thread visible to readers on another.
     */
    @Volatile
    private var ixFormSchemes: Map<String, FormScheme> = emptyMap()
    /**
     * Starts false and becomes true only at the end of the first loadState; no shown code sets it
     * back. isDayStarted suspends until it is true.
     */
    private val _isStateLoaded = MutableStateFlow(false)
    override val isStateLoaded = _isStateLoaded as StateFlow<Boolean>

    /**
     * Holds the current route; null means no day has been started or loaded. isDayStarted and
     * getConfiguration both read it through this flow.
     */
    private val _rutaDiaRespuesta = MutableStateFlow<RutaDiaResponse?>(null)
    override val rutaDiaRespuesta: StateFlow<RutaDiaResponse?>
        get() = _rutaDiaRespuesta
    /**
     * Always written right after _rutaDiaRespuesta in setRutaDia, true exactly when that response
     * is non-null; both start...IfPossible methods check it before starting anything.
     */
    private val _rutaDiaIniciada = MutableStateFlow(false)
    override val rutaDiaIniciada: StateFlow<Boolean>
        get() = _rutaDiaIniciada
    /**
     * Shared by cargarRutaDia, cerrarRutaDia and getRutaDiaEstatus, so a status or close request
     * waits for a load in progress. mutexForStorable is used only by loadState.
     */
    private val mutex = Mutex()
    private val mutexForStorable = Mutex()
    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this service
     * exists before the init block below launches loadState, which reads from it.
     */
    private val storeStringObjectService: IStoreStringObjectService<RutaDiaStorable> = storeStringObjectServiceFactory.getInstance(
        StoreObjectType.rutaDiaRepository,
        this.getJsonAdapter(),
        storeJsonObjectClient,
    )

    /**
     * Two coroutines start at construction and run concurrently: loadState on the injected scope
     * and authentication monitoring on a new IO scope. Both may call startServices, and each
     * start...IfPossible check decides whether anything actually starts.
     */
    init {
        val logSource = initLogSource.createLogSource(logSourceName)

        coroutineScope.launch { loadState(logSource) }
        CoroutineScope(Dispatchers.IO).launch {
            startMonitorAuthenticationRepository(
                logSource
            )
        }
    }

    /**
     * Collects the authentication flow; each emission with isUserLogged true runs startServices,
     * and emissions with it false do nothing here. The call stays suspended for as long as the
     * collection runs, which is why it gets its own coroutine in init.
     */
    private suspend fun startMonitorAuthenticationRepository(logSource: ILogSource) {
        logSource.information("Iniciando monitoreo del repositorio de Authentication")
        authenticationRepository.authenticationObject.collect { authenticationValueObject ->
            val logSourceX =
                logSourceFactory.createLogSource(this@RutaDiaRepository::class.java.simpleName)
            logSourceX.debug("Se recibió una actualización del repositorio de  Authentication en la propiedad authenticationObject con isUserLogged = ${authenticationValueObject.isUserLogged}")
            if (authenticationValueObject.isUserLogged)
                startServices(logSourceX)
        }
    }

    /**
     * Holds the shared instance for getInstance, which uses double-checked locking to create it.
     */
    companion object {

        /**
         * Volatile makes an instance written by one thread visible to the unlocked first read in
         * getInstance.
         */
        @Volatile
        private var instance: RutaDiaRepository? = null

        /**
         * Reads instance without the lock first; only when it is null does it lock on the
         * companion and check again. If two threads race, the second finds the instance already
         * set and returns it instead of building another. Arguments passed after the first
         * creation are ignored.
         */
        fun getInstance(
            serviceClient: ISincapServiceClient,
            locationService: ILocationService,
            coroutineScope: CoroutineScope,
            dataSourcesRepository: IDataSourcesRepository,
            storeStringObjectServiceFactory: IStoreStringObjectServiceFactory,
            storeJsonObjectClient: IStoreStringObjectClient,
            sincronizarService: ISincronizarService,
            authenticationRepository: IAuthenticationRepository,
            logSourceFactory: ILogSourceFactory,
            logSource: ILogSource
        ) =
            instance ?: synchronized(this) {
                instance ?: RutaDiaRepository(
                    serviceClient,
                    locationService,
                    coroutineScope,
                    dataSourcesRepository,
                    storeStringObjectServiceFactory,
                    storeJsonObjectClient,
                    sincronizarService,
                    authenticationRepository,
                    logSourceFactory,
                    logSource
                ).also { instance = it }
            }

        // Crea una instancia independiente del singleton, para pruebas
        fun createForTest(
            serviceClient: ISincapServiceClient,
            locationService: ILocationService,
            coroutineScope: CoroutineScope,
            dataSourcesRepository: IDataSourcesRepository,
            storeStringObjectServiceFactory: IStoreStringObjectServiceFactory,
            storeJsonObjectClient: IStoreStringObjectClient,
            sincronizarService: ISincronizarService,
            authenticationRepository: IAuthenticationRepository,
            logSourceFactory: ILogSourceFactory,
            logSource: ILogSource
        ) = RutaDiaRepository(
            serviceClient,
            locationService,
            coroutineScope,
            dataSourcesRepository,
            storeStringObjectServiceFactory,
            storeJsonObjectClient,
            sincronizarService,
            authenticationRepository,
            logSourceFactory,
            logSource
        )
    }

    /**
     * Returns null while no route is loaded, for example after loadState found nothing stored.
     */
    override fun getConfiguration(): ConfiguracionDto? = _rutaDiaRespuesta.value?.configuracion

    /**
     * Runs the whole load under mutex: fetch, validate the route, collect the sources, download
     * and validate each one, validate the forms, store the sources, set the route, save it, then
     * start services. Any exception stops the sequence before setDataSources and setRutaDia, so
     * the route held before the call stays in memory and in storage. setRutaDia must come before
     * saveState, because saveState reads _rutaDiaRespuesta. startServices must come last, because
     * its checks read _rutaDiaIniciada.
     */
    override suspend fun cargarRutaDia(
        logSourcePadre: ILogSource,
        progressCallback: (String) -> Unit
    ) {
        // The child logger goes to the service calls and validations, while mutexSafeRun receives
        // the parent log source.
        val logger = logSourcePadre.createLogSource(this::class.java.simpleName)
        logger.information("Cargando ruta dia")
        mutex.mutexSafeRun(
            logSource = logSourcePadre,
            callback = {
                progressCallback("Obteniendo Ruta Día")
                val rutaDiaResponse = serviceClient.getRutaDia(logger)

                progressCallback("Validando datos Ruta Día")
                rutaDiaResponse.validate()

                progressCallback("Obteniendo fuentes de datos a sincronizar")
                val dataSourcesSchemesToSync = getDataSourcesToSync(rutaDiaResponse, logger)

                // 1) cargar todas las fuentes
                val selectDataSources = mutableMapOf<String, SelectDataSourceResponse>()
                val preciosEspaciosDataSources =
                    mutableMapOf<String, PreciosEspaciosDataSourceResponse>()

                dataSourcesSchemesToSync.selects.forEach { (condicionPagoId, selectDataSource) ->
                    progressCallback("Obteniendo fuente de datos para select $condicionPagoId")
                    // The map key is the one processProperty used for selects, which is the
                    // command hash, so each distinct hash is downloaded once however many forms
                    // reference it.
                    val select = serviceClient.getSelectDataSource(selectDataSource, logger)
                    selectDataSources[condicionPagoId] = select
                }

                dataSourcesSchemesToSync.preciosEspacios.forEach { (condicionPagoId, preciosEspaciosDataSource) ->
                    progressCallback("Obteniendo fuente de datos para precios y espacios $condicionPagoId")
                    // Each prices and spaces source is validated right after download and before
                    // it enters the map, so a bad source throws before any later source is
                    // fetched.
                    val preciosEspacios = serviceClient.getPreciosEspaciosDatasource(preciosEspaciosDataSource, logger)
                    progressCallback("Validando precios y espacios $condicionPagoId")
                    validatePreciosEspacios(preciosEspaciosDataSource, preciosEspacios)

                    preciosEspaciosDataSources[condicionPagoId] = preciosEspacios
                }

                val inventarioDataSource = dataSourcesSchemesToSync.inventario?.let { inventarioDs ->
                    progressCallback("Obteniendo fuente de datos para inventarios")
                    val inventario = serviceClient.getInventarioDataSource(inventarioDs, logger)
                    validateInventario("inventario", inventario)

                    inventario
                }

                // 2) validaciones
                progressCallback("Validando consistencia entre direcciones de entrega y formularios")
                validateFormSchemesProvidedAssignedToDireccionesEntrega(rutaDiaResponse)
                progressCallback("Validando definición de formularios")
                validateFormScheme(rutaDiaResponse, logger) { message -> progressCallback(message) }

                // 3) guardar fuentes de datos
                progressCallback("Guardando fuentes de datos")
                dataSourcesRepository.setDataSources(
                    selectDataSources,
                    preciosEspaciosDataSources,
                    inventarioDataSource,
                    logger
                )

                // 4) asignar el día
                progressCallback("Asignando inicio de día")
                setRutaDia(rutaDiaResponse, logger)

                // 5) guardar estado
                progressCallback("Guardando estado")
                saveState(logger)

                // 6) start services
                progressCallback("Iniciando servicios")
                startServices(logger)
            }
        )
    }

    /**
     * Checks that every inventory movement of every delivery address names a product present in
     * productos. On failure it gathers every missing idProducto, keeping repeats, and throws with
     * them. For example, product ids {1, 2} and movements with idProducto 2, 3 and 3 throw with
     * [3, 3]. The caller passes the literal "inventario" as idComando.
     */
    private fun validateInventario(
        idComando: String,
        inventario: InventarioDataSourceResponse
    ) {
        // Used only for key lookups; if two products share an id, the later one replaces the
        // earlier.
        val idsProductos = inventario.productos.associateBy { it.id }
        val isValid = inventario.inventarioDireccionEntrega.all { inventarioDireccionEntrega ->
            inventarioDireccionEntrega.inventario.all { movimiento ->
                idsProductos.containsKey(movimiento.idProducto)
            }
        }
        if (!isValid) {
            val inventarioNoEnLista = inventario.inventarioDireccionEntrega
                .flatMap { inventarioDireccionEntrega -> inventarioDireccionEntrega.inventario }
                .filter { movimiento -> !idsProductos.containsKey(movimiento.idProducto) }
                .map { modimiento -> modimiento.idProducto }
            throw Exceptions.inventariosDireccionesEntregaProductosNoEnLista(
                idComando,
                inventarioNoEnLista
            )
        }
    }

    /**
     * Runs checks in a fixed order, and the first one that fails throws with the source's
     * idComando. The order is: productos must not be empty; productosMarcaCompetencia,
     * productosCanales and formatosProductos must name only ids in productos;
     * formatosMarcaCompetencia must name only ids in marcasCompetencia. Each thrown list holds
     * every offending id, not just the first.
     */
    private fun validatePreciosEspacios(
        dataSourceScheme: DataSourceScheme,
        preciosEspaciosResponse: PreciosEspaciosDataSourceResponse
    ) {

        if (preciosEspaciosResponse.productos.isEmpty()) throw Exceptions.preciosEspaciosSinProductos(
            dataSourceScheme.idComando
        )

        val idsProductos = preciosEspaciosResponse.productos.associateBy { it.id }
        // Index of competitor brand ids, checked only by the last rule, against
        // formatosMarcaCompetencia.
        val idsCompetencias = preciosEspaciosResponse.marcasCompetencia.associateBy { it.id }
        if (!preciosEspaciosResponse.productosMarcaCompetencia.all { precioEspacioMarcaCompetencia ->
                idsProductos.containsKey(precioEspacioMarcaCompetencia.idProducto)
            }) {
            val productoMarcaCompetenciaNoEnLista =
                preciosEspaciosResponse.productosMarcaCompetencia
                    .filter { modimiento -> !idsProductos.containsKey(modimiento.idProducto) }
                    .map { modimiento -> modimiento.idProducto }
            throw Exceptions.preciosEspaciosMarcaCompetenciaConProductoNoEnLista(
                dataSourceScheme.idComando,
                productoMarcaCompetenciaNoEnLista
            )
        }

        if (!preciosEspaciosResponse.productosCanales.all { productosCanal ->
                idsProductos.containsKey(productosCanal.idProducto)
            }) {
            val productoCanalesNoEnLista = preciosEspaciosResponse.productosCanales
                .filter { modimiento -> !idsProductos.containsKey(modimiento.idProducto) }
                .map { modimiento -> modimiento.idProducto }
            throw Exceptions.preciosEspaciosProductosCanalesConProductoNoEnLista(
                dataSourceScheme.idComando,
                productoCanalesNoEnLista
            )
        }

        if (!preciosEspaciosResponse.formatosProductos.all { formatoProducto ->
                idsProductos.containsKey(formatoProducto.idProducto)
            }) {
            val productoFormatoProductosNoEnLista = preciosEspaciosResponse.formatosProductos
                .filter { modimiento -> !idsProductos.containsKey(modimiento.idProducto) }
                .map { modimiento -> modimiento.idProducto }
            throw Exceptions.preciosEspaciosFormatosProductosNoEnLista(
                dataSourceScheme.idComando,
                productoFormatoProductosNoEnLista
            )
        }

        if (!preciosEspaciosResponse.formatosMarcaCompetencia.all { formatoMarcaComptencia ->
                idsCompetencias.containsKey(formatoMarcaComptencia.idMarcaCompetencia)
            }) {
            val formatoMarcaCompetenciaNoEnLista =
                preciosEspaciosResponse.formatosMarcaCompetencia
                    .filter { modimiento -> !idsCompetencias.containsKey(modimiento.idMarcaCompetencia) }
                    .map { modimiento -> modimiento.idMarcaCompetencia }
            throw Exceptions.preciosEspaciosFormatosMarcaCompetenciaNoEnLista(
                dataSourceScheme.idComando,
                formatoMarcaCompetenciaNoEnLista
            )
        }
    }

    /**
     * Checks each top-level form with validateChildItemasAreValid and reports progress per form.
     * The error context starts as "Form :<id>" and nested items add their names to it.
     */
    private fun validateFormScheme(
        rutaDiaResponse: RutaDiaResponse,
        logSource: ILogSource,
        printProgress: (String) -> Unit
    ) {
        rutaDiaResponse.esquemas.forEach {
            printProgress("Validando formulario ${it.id}")
            validateChildItemasAreValid(
                it.id,
                "Form :${it.id}",
                it.properties,
                logSource
            )
        }
    }

    /**
     * Throws when the list is empty, and also when isVisible finds no item in it visible. Once any
     * item is visible, each Repeat in the same list is checked recursively, and so is each Group
     * with children, before returning. A Repeat with null properties is checked as an empty list
     * and so throws, while a Group with null or empty properties is skipped. For example, [hidden
     * A, visible B] passes, and [hidden A] throws currentContextWithoutVisibleFormItems.
     */
    private fun validateChildItemasAreValid(
        formId: String,
        currentContext: String,
        formItems: List<IFormItemScheme>,
        logSource: ILogSource
    ) {

        if (formItems.isEmpty()) throw Exceptions.currentContextDoesNotHaveFormItems(currentContext)

        formItems.forEach { formItem ->

            if (isVisible(formItem, logSource)) {

                formItems.forEach {
                    if (it is RepeatScheme) {
                        validateChildItemasAreValid(
                            formId,
                            "$currentContext ${it.name}",
                            it.properties ?: listOf(),
                            logSource
                        )
                    }
                    if (it is GroupScheme) {
                        if (!it.properties.isNullOrEmpty())
                            validateChildItemasAreValid(
                                formId,
                                "$currentContext ${it.name}",
                                it.properties,
                                logSource
                            )
                    }
                }
                return
            }
        }

        throw Exceptions.currentContextWithoutVisibleFormItems(currentContext)
    }

    /**
     * Returns true only when isVisibleExpression is false and isVisible holds the Boolean true. An
     * item whose visibility is an expression, or whose isVisible is not a Boolean, counts as not
     * visible here.
     */
    private fun isVisible(
        formScheme: IFormItemScheme,
        logSource: ILogSource
    ): Boolean {
        if (formScheme.isVisibleExpression) {
            logSource.debug("FormScheme ${formScheme.name} es visible por expresión")
            return false
        }
        val visible: Boolean?
        if (formScheme.isVisible is Boolean) {
            visible = formScheme.isVisible as Boolean
        } else {
            logSource.debug("FormScheme ${formScheme.name} propiedad isVisible no es boolean")
            return false
        }

        logSource.debug("FormScheme ${formScheme.name} es visible $visible")
        return visible
    }

    /**
     * Requires at least one form scheme, and requires every scheme id assigned to any delivery
     * address to match a provided scheme id, ignoring case. For example, provided "Visita" accepts
     * the assignment "VISITA", while an assignment "Otro" throws with that address's id and
     * "Otro".
     */
    private fun validateFormSchemesProvidedAssignedToDireccionesEntrega(
        rutaDiaResponse: RutaDiaResponse
    ) {

        if (rutaDiaResponse.esquemas.isEmpty()) throw Exceptions.rutaDiaWithoutFormSchemes()

        val esquemas = rutaDiaResponse.esquemas.associateBy { it.id.lowercase() }
        val idsEsquemas = esquemas.keys

        rutaDiaResponse.direccionEntregas.forEach { direccionEntrega ->
            direccionEntrega.esquemasAsignados.forEach { ixEsquemaAsignado ->
                if (!idsEsquemas.contains(ixEsquemaAsignado.lowercase()))
                    throw Exceptions.direccionEntregaAssignedToNotProvidedForm(
                        direccionEntrega.id,
                        ixEsquemaAsignado
                    )
            }
        }
    }

    /**
     * Needs a loaded route, because the !! throws NullPointerException when rutaDiaRespuesta is
     * null. Services stop only after cerrarRuta returns; if that call throws, stopServices is not
     * reached. Runs under the same mutex as cargarRutaDia.
     */
    override suspend fun cerrarRutaDia(logSourcePadre: ILogSource): CerrarRutaResponse {
        val logSource = logSourcePadre.createLogSource(this::class.java.simpleName)
        logSource.information("Cerrar ruta dia")
        return mutex.mutexSafeRunWithReturn(
            logSourcePadre
        ) {
            val result = serviceClient.cerrarRuta(
                idRuta = rutaDiaRespuesta.value!!.idRutaDia,
                logSource
            )
            stopServices(logSource)
            result
        }
    }

    /**
     * Goes through the shared mutex, so it waits for any load or close in progress before calling
     * the server.
     */
    override suspend fun getRutaDiaEstatus(logSource: ILogSource): RutaDiaEstatusResponse {
        return mutex.mutexSafeRunWithReturn(
            logSource = logSource
        ) {
            serviceClient.getRutaDiaEstatus(logSource)
        }
    }

    /**
     * Suspends until isStateLoaded is true, or throws a plain Throwable after 5000 ms. A StateFlow
     * hands its current value to a new collector, so once loading is done this returns at once.
     * The day counts as started when the in-memory response is not null.
     */
    override suspend fun isDayStarted(logSourcePadre: ILogSource): Boolean {
        val logSource = logSourcePadre.createLogSource(this::class.java.simpleName)
        val fueCargado = withTimeoutOrNull(5_000) {
            isStateLoaded.filter { it == true }.first()
        }
        if (fueCargado == null) {
            logSource.error("(isDayStarted) La ruta no fue cargado en el tiempo esperado de 5000 milisegundos")
            throw Throwable("(isDayStarted) La ruta no fue cargado en el tiempo esperado de 5000 milisegundos")
        }

        return rutaDiaRespuesta.value != null
    }

    /**
     * operacion is used only in the exception thrown when no day is started. The !! relies on
     * isDayStarted having just seen a non-null response.
     */
    override suspend fun getRutaDiaIdForOperation(
        operacion: String,
        logSourcePadre: ILogSource,
    ): Int {
        val logSource = logSourcePadre.createLogSource(logSourceName)
        if (!isDayStarted(logSource)) throw Exceptions.rutaDiaNoIniciadaException(operacion)
        return rutaDiaRespuesta.value!!.idRutaDia
    }

    /**
     * Looks up each requested id, ignoring case, and throws formEsquemaNoExiste for the first id
     * with no match. The result keeps the input order and any repeats, and an empty request
     * returns an empty list.
     */
    override suspend fun getEsquemas(
        esquemasAsignados: List<String>,
        logSourcePadre: ILogSource,
    ): List<FormScheme> {
        val logSource = logSourcePadre.createLogSource(logSourceName)
        if (!isDayStarted(logSource)) throw Exceptions.rutaDiaNoIniciadaException("getEsquemas")

        // Reads the volatile map once, so the check and the lookup below use the same index even
        // if setFormSchemeIndex replaces it meanwhile; that is why mapNotNull drops nothing.
        val ixActual = ixFormSchemes
        if (!esquemasAsignados.all {
                ixActual.containsKey(it.lowercase())
            })
            throw Exceptions
                .formEsquemaNoExiste(esquemasAsignados.first {
                    !ixActual.containsKey(it.lowercase())
                })
        return esquemasAsignados.mapNotNull { esquemaAAsignar ->
            ixActual[esquemaAAsignar.lowercase()]
        }
    }

    /**
     * Called by cargarRutaDia with the new route and by setValues with the stored one. A null
     * response clears both flows but leaves ixFormSchemes as it was; a non-null one rebuilds the
     * index.
     */
    private fun setRutaDia(rutaDiaResponse: RutaDiaResponse?, logSource: ILogSource) {
        _rutaDiaRespuesta.value = rutaDiaResponse
        _rutaDiaIniciada.value = rutaDiaResponse != null
        if (rutaDiaResponse != null)
            setFormSchemeIndex(rutaDiaResponse.esquemas, logSource)
    }

    private fun setFormSchemeIndex(
        esquemas: List<FormScheme>,
        logSource: ILogSource
    ) {
        logSource.information("Actualizando índice de Esquemas")
        // If two schemes have ids that differ only in case, the later one in the list wins.
        ixFormSchemes = esquemas.associateBy { it.id.lowercase() }
    }

    /**
     * Feeds every top-level property of every form to processProperty, which fills one shared
     * accumulator and recurses into groups and repeats. selects and preciosEspacios are keyed by
     * hash, so repeated references to one source collapse into a single entry, with the last one
     * kept.
     */
    private fun getDataSourcesToSync(
        rutaDiaResponse: RutaDiaResponse,
        logSource: ILogSource
    ): DataSourcesSchemesToSync {


        // Starts empty; only processProperty writes to it, through its mutable maps and its
        // inventario field.
        val dataSourcesToSync = DataSourcesSchemesToSync(
            selects = mutableMapOf(),
            preciosEspacios = mutableMapOf(),
            inventario =
            null
        )

        rutaDiaResponse.esquemas.forEach { esquema ->
            esquema.properties.forEach { property ->
                processProperty(
                    property,
                    esquema,
                    dataSourcesToSync,
                    logSource
                )
            }
        }
        return dataSourcesToSync
    }

    /**
     * Sends a nested list from a group or repeat back through processProperty; the two call each
     * other to handle any depth of nesting.
     */
    private fun getInnerDataSources(
        properties: List<IFormItemScheme>,
        esquema: FormScheme,
        dataSourcesToSync: DataSourcesSchemesToSync,
        logSource: ILogSource
    ) {
        properties.forEach { property ->
            processProperty(
                property,
                esquema,
                dataSourcesToSync,
                logSource
            )
        }
    }

    /**
     * Picks the handling by the property's type. Inventory, prices and spaces, and select items
     * must find their data source among the enclosing form's dataSources by hash, and a missing
     * source throws IllegalStateException. Group and Repeat recurse into their children; any other
     * type is only logged.
     */
    private fun processProperty(
        property: IFormItemScheme,
        esquema: FormScheme,
        dataSourcesToSync: DataSourcesSchemesToSync,
        logSource: ILogSource
    ) {
        logSource.verbose("[GetDataSources-processProperty] Procesando propiedad ${esquema.nombre}-${esquema.id}::${property.id}-${property.type}-${property.name}")
        when (property.type) {
            // The source must have hash "Inventarios" in the form's dataSources. Only one
            // inventory source is allowed across all forms: a second one with a different
            // idComando throws, while one with the same idComando simply overwrites the first.
            SchemaTypes.Inventarios -> {
                if (esquema.dataSources != null) {
                    val dataSource =
                        esquema.dataSources!!.firstOrNull { it.hash == "Inventarios" }
                    if (dataSource != null) {
                        dataSourcesToSync.inventario?.let {
                            if (it.idComando != dataSource.idComando) {
                                val error =
                                    "Inventario datasource esta repetido con diferente IdComando, " +
                                            "${it.idComando}  vs ${dataSource.idComando} "
                                logSource.error(error)
                                throw IllegalStateException(error)
                            }
                        }
                        dataSourcesToSync.inventario =
                            dataSource
                    } else {
                        val error =
                            "Esquema con inventario Form Item pero sin DataSources Scheme " +
                                    "con hash FormItem: ${esquema.nombre}-${esquema.id}::${property.id}-${property.type}-${property.name}"
                        logSource.error(error)
                        throw IllegalStateException(error)
                    }
                } else {
                    val error =
                        "Esquema con inventario Form Item pero sin DataSources " +
                                "FormItem:" +
                                "${esquema.nombre}-${esquema.id}::${property.id}-${property.type}-${property.name}"
                    logSource.error(error)
                    throw IllegalStateException(error)
                }
            }

            // The hash is "PreciosEspacios" followed by the item's marca, so marca "ABC" looks for
            // "PreciosEspaciosABC". The cast throws ClassCastException if an item of this type is
            // not a PreciosEspaciosScheme.
            SchemaTypes.PreciosEspacios -> {
                if (esquema.dataSources != null) {
                    property as PreciosEspaciosScheme
                    val hash = "PreciosEspacios" + property.marca
                    val dataSource =
                        esquema.dataSources?.firstOrNull { it.hash == hash }
                    if (dataSource != null) {
                        dataSourcesToSync.preciosEspacios[hash] =
                            dataSource
                    } else {
                        val error =
                            "Esquema con precios y espacios Form Item pero sin " +
                                    "Data Source con hash : $hash  FormItem " +
                                    "${esquema.nombre}-${esquema.id}::${property.id}-${property.type}-${property.name}"

                        logSource.error(error)
                        throw IllegalStateException(error)
                    }
                } else {
                    val error =
                        "Esquema con inventario Form Item pero sin Data Sources " +
                                "FormItem: ${esquema.nombre}-${esquema.id}::${property.id}-${property.type}-${property.name}"
                    logSource.error(error)
                    throw IllegalStateException(error)
                }
            }

            // The dataSources null check comes first, so any select in a form without dataSources
            // throws, even one with useCommand false. Past that check, a select without useCommand
            // is skipped, and useCommand without a command throws. An embedded source needs
            // non-empty items and is never downloaded. Otherwise a source with command.hash must
            // exist in the form.
            SchemaTypes.Select -> {
                if (esquema.dataSources != null) {
                    property as SelectScheme
                    if (!property.useCommand) {
                        return
                    }
                    val command = property.command
                    if (command == null) {
                        val error = "Select form item con useCommand pero sin comando"
                        logSource.error(error)
                        throw IllegalStateException(error)
                    }
                    if (command.dataSourceEmbebido) {
                        // Los items del select vienen dentro del propio esquema
                        if (property.items.isNullOrEmpty().not()) {
                            return
                        }
                        val error =
                            "Esquema con select Form Item con Data Source embebido, " +
                                    "sin pero no tiene items Form Item : ${esquema.nombre}-${esquema.id}::${property.id}-${property.type}-${property.name}"
                        logSource.error(error)
                        throw IllegalStateException(error)
                    }
                    val hash = command.hash
                    val dataSource =
                        esquema.dataSources?.firstOrNull { it.hash == hash }
                    if (dataSource != null) {
                        dataSourcesToSync.selects[hash] =
                            dataSource
                    } else {
                        logSource.error(
                            "Esquema con select Form Item con Data Source, " +
                                    "sin pero no se cuenta con el Data Source con hash : $hash  FormItem: ${esquema.nombre}-${esquema.id}::${property.id}-${property.type}-${property.name}"
                        )
                        throw IllegalStateException(
                            "Esquema con select Form Item con Data Source, " +
                                    "sin pero no se cuenta con el Data Source con hash : $hash  FormItem: ${esquema.nombre}-${esquema.id}::${property.id}-${property.type}-${property.name}"
                        )
                    }
                } else {
                    logSource.error(
                        "Esquema con inventario Form Item pero sin Data Sources " +
                                "FormItem: ${esquema.nombre}-${esquema.id}::${property.id}-${property.type}-${property.name}"
                    )
                    throw IllegalStateException(
                        "Esquema con inventario Form Item pero sin Data Sources " +
                                "FormItem: ${esquema.nombre}-${esquema.id}::${property.id}-${property.type}-${property.name}"
                    )
                }
            }

            // A group with no children is skipped quietly, unlike a repeat below.
            SchemaTypes.Group -> {
                val group = property as GroupScheme
                if (group.properties.isNullOrEmpty()) return
                getInnerDataSources(
                    properties = group.properties,
                    esquema,
                    dataSourcesToSync,
                    logSource
                )
            }

            // A repeat with null or empty properties throws currentContextDoesNotHaveFormItems,
            // with the repeat's type and id as context.
            SchemaTypes.Repeat -> {
                val repeat = property as RepeatScheme
                if (repeat.properties.isNullOrEmpty()) {
                    logSource.error("${repeat.type} configurado sin preguntas Id: ${repeat.id}")
                    throw Exceptions
                        .currentContextDoesNotHaveFormItems("${repeat.type} ${repeat.id}")
                }
                getInnerDataSources(
                    properties = repeat.properties,
                    esquema,
                    dataSourcesToSync,
                    logSource
                )
            }

            else -> {
                // Types with no data source of their own need nothing further.
                logSource.verbose("${property.type} no contiene dataSource")
            }
        }
    }

    /**
     * Builds the adapter the store service uses to turn RutaDiaStorable to and from JSON; it is
     * called during property initialization and uses only MoshiFactory.
     */
    private fun getJsonAdapter(): JsonAdapter<RutaDiaStorable> {
        return MoshiFactory.getMoshiForRutaDiaRepositoryStorable().adapter(
            RutaDiaStorable::class.java
        )
    }

    /**
     * mutexForStorable plus the isStateLoaded check mean only the first call loads, and later
     * calls return at once. With nothing stored, RutaDiaStorable(null) is used, which leaves no
     * day started. The flag is set before startServices, so callers waiting in isDayStarted can go
     * on while services start.
     */
    private suspend fun loadState(logSource: ILogSource) {
        mutexForStorable.mutexSafeRun(
            logSource = logSource,
            callback = {
                if (isStateLoaded.value) return@mutexSafeRun

                logSource.information("Cargando estado desde storable o valores por defecto")
                setValues(
                    storeStringObjectService.loadState(key, logSource)
                        ?: RutaDiaStorable(null),
                    logSource
                )
                _isStateLoaded.value = true
                startServices(logSource)
            }
        )
    }

    /**
     * Copies the stored route into memory through setRutaDia, so the form index is rebuilt as
     * well.
     */
    private fun setValues(
        state: RutaDiaStorable,
        logSource: ILogSource
    ) {
        logSource.debug("Cargando ruta dias desde el storable")
        setRutaDia(state.rutaDiaResponse, logSource)
    }

    /**
     * Saves the route currently in memory under key, replacing what loadState would read next;
     * cargarRutaDia calls it after setRutaDia so the new route is the one saved.
     */
    private suspend fun saveState(logSource: ILogSource) {
        storeStringObjectService.saveState(
            key,
            RutaDiaStorable(
                rutaDiaResponse = _rutaDiaRespuesta.value
            ),
            logSource
        )
    }

    /**
     * Starts GPS only when a day is started, the user is logged in and the route's configuracion
     * has gpsEncendido true. elapsoTickGeoposicion is passed as both the second and the fourth
     * argument of the settings.
     */
    private fun startLocationServiceIfPossible(logSource: ILogSource) {
        if (!_rutaDiaIniciada.value) {
            logSource.information("No se puede iniciar el servicio de geo localización, Ruta Dia NO INICIADO")
            return
        }

        if (!authenticationRepository.authenticationObject.value.isUserLogged) {
            logSource.information("No se puede iniciar el servicio de geo localización, El usuario no ha iniciado sesión")
            return
        }

        // Relies on _rutaDiaIniciada being true only after setRutaDia stored a non-null response.
        val rutaDia = rutaDiaRespuesta.value!!

        if (rutaDia.configuracion.gpsEncendido)
        {
            logSource.information("Iniciando servicio de GPS/LocationService")
            locationService.start(
                GpsSettingsValueObject(
                    rutaDia.configuracion.gpsEncendido,
                    rutaDia.configuracion.elapsoTickGeoposicion,
                    1,
                    rutaDia.configuracion.elapsoTickGeoposicion
                ), logSource
            )
        } else {
            logSource.information("GPS/LocationService apagado por configuracion gpsEncendido == false")
        }
    }

    /**
     * Stops GPS without checking route or login, whatever state it is in.
     */
    private fun stopLocationServiceIfPossible(logSource: ILogSource) {
        logSource.information("Deteniendo servicio de GPS/LocationService")
        locationService.stop(logSource)
    }

    /**
     * Uses the same two checks as the location service, day started and user logged in, before
     * starting sync.
     */
    private suspend fun startServicioSincronizacionIfPossible(logSource: ILogSource) {
        if (!_rutaDiaIniciada.value) {
            logSource.information("No se puede iniciar el servicio de sincronizacion, Ruta Dia NO INICIADO")
            return
        }

        if (!authenticationRepository.authenticationObject.value.isUserLogged) {
            logSource.information("No se puede iniciar el servicio de geo localización, El usuario no ha iniciado sesión")
            return
        }

        sincronizarService.start(logSource = logSource)
    }

    private suspend fun stopServicioSincronizacionIfPossible(logSource: ILogSource) {
        sincronizarService.stop(logSource = logSource)
    }

    /**
     * Called from loadState, from every logged-in authentication emission and from cargarRutaDia,
     * so it can run more than once; each call tries location first, then sync.
     */
    private suspend fun startServices(logSource: ILogSource) {
        startLocationServiceIfPossible(logSource)
        startServicioSincronizacionIfPossible(logSource)
    }

    /**
     * Only cerrarRutaDia calls this; it stops location and then sync without checking any state.
     */
    private suspend fun stopServices(logSource: ILogSource) {
        stopLocationServiceIfPossible(logSource)
        stopServicioSincronizacionIfPossible(logSource)
    }
}
