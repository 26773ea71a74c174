package com.ixlatix.sincap.services.bootstrap

import android.app.Application
import com.ixlatix.sincap.services.device.DeviceInfoProvider
import com.ixlatix.sincap.services.device.IDeviceInfoProvider
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.metrics.measures.IMeasureExecutionService
import com.ixlatix.sincap.services.store.IStateControlledObject
import com.ixlatix.sincap.services.store.IStoreImagesObjectClient
import com.ixlatix.sincap.services.store.IStoreStringObjectClient
import com.ixlatix.sincap.services.store.IStoreUtils
import com.ixlatix.sincap.services.store.StoreImagesObjectClient
import com.ixlatix.sincap.services.store.StoreStringObjectClient
import com.ixlatix.sincap.services.store.StoreUtils
import com.ixlatix.sincap.services.stringprovider.IStringResourceProvider
import com.ixlatix.sincap.services.stringprovider.StringResourceProvider
import com.ixlatix.sincap.utils.mutex.mutexSafeRun
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withTimeoutOrNull

class BootstrapService private constructor(
    val application: Application,
    val singletonContainer: SingletonContainer,
    private val measureExecutionService: IMeasureExecutionService,
    private val logSourceFactory: ILogSourceFactory
): IBootstrapService {


    /**
     * Flujo de estado independiente del motor de arranque principal "_isLoaded".
     * Tiene un valor inicial: true.
     */
    override val isStateLoaded: StateFlow<Boolean> = MutableStateFlow(true)

    /**
     * waitToBeLoaded reads this flag. While it is false, instances that require a started day are
     * put in the late-load list and not awaited.
     */
    internal var isDayStarted = false

    /**
     * Flujo de estado mutable que indica si el servicio de arranque principal ha terminado de cargar.
     * Expuesto públicamente como un estado inmutable (`StateFlow<Boolean>`).
     *
     * Tiene un valor inicial: false.
     */
    internal val _isLoaded = MutableStateFlow(false)

    /**
     * This stays empty until loadPendingInstances sets it to the name of the instance it is
     * waiting for.
     */
    internal val _currentAction = MutableStateFlow<String>("")

    private val mutex = Mutex()

    /**
     * Error ocurrido durante el arranque: null inicialmente.
     */
    internal val _error = MutableStateFlow<Throwable?>(null)

    /**
     * Lista de los IStateControlledObject que se van a cargar luego de que la ruta haya sido
     * iniciada
     */
    private val instancesToCheckLoadedStateLater = mutableListOf<Pair<String, IStateControlledObject>>()

    /**
     * The mutable flows are exposed only through their read-only StateFlow type.
     */
    override val isLoaded: StateFlow<Boolean>
        get() = _isLoaded

    override val currentAction: StateFlow<String>
        get() = _currentAction

    override val error: StateFlow<Throwable?>
        get() = _error

    override fun start(logSource: ILogSource) {
        val logger = logSource.createLogSource(javaClass.simpleName)
        // start() returns at once and does the work on a new IO scope that nothing keeps a
        // reference to. A failure reaches callers only through error, never as an exception thrown
        // from here.
        CoroutineScope(Dispatchers.IO).launch {
            initApp(logger);
        }

    }

    /**
     * Entries are appended in a fixed order. Only some factories receive the logger.
     */
    internal fun getFactoryList(logger: ILogSource) : List<FactoryItem>{
        val factoryList = mutableListOf<FactoryItem>()
        factoryList.add(getBootstrapServiceFactory())
        factoryList.add(getLogSourceFactory())
        factoryList.add(getDeviceInfoProviderFactory())
        factoryList.add(getMeasureExecutionServiceFactory())
        factoryList.add(getHttpMeasureExecutionServiceFactory())
        factoryList.add(getStoreStringObjectClientFactory())
        factoryList.add(getStoreImagesObjectClientFactory())
        factoryList.add(getStringResourceProviderFactory())
        factoryList.add(getStoreUtilsFactory())
        factoryList.add(getAssetsUtilsFactory())
        factoryList.add(getFirebaseAnalyticsWrapperFactory())
        factoryList.add(getSincronizarManagerFactory())
        factoryList.add(getSincronizarWorkerFactoryFactory())
        factoryList.add(getWorkManagerAdapterFactory())
        factoryList.add(getSyncServiceFactory())
        factoryList.add(getLocationServiceFactory())
        factoryList.add(getTokenProviderFactory())
        factoryList.add(getOkHttpClientFactoryFactory())
        factoryList.add(getRetrofitFactoryFactory())
        factoryList.add(getSincapHttpClientFactory())
        factoryList.add(getDownloadServiceFactory())
        factoryList.add(getInstallServiceFactory())
        factoryList.add(getStoreStringObjectServiceFactoryFactory())
        factoryList.add(getInternetSettingsRepositoryFactory(logger))
        factoryList.add(getAuthenticationRepository(logger))
        factoryList.add(getNavigationInMemoryRepositoryFactory())
        factoryList.add(getNavigationRepositoryFactory())
        factoryList.add(getVersionRepositoryFactory())
        factoryList.add(getDataSourceRepositoryFactory())
        factoryList.add(getLocationRepositoryFactory(logger))
        factoryList.add(getRutaDiaRepositoryFactory(logger))
        factoryList.add(getImageFormRepositoryFactory(logger))
        factoryList.add(getFormsRepositoryFactory())
        factoryList.add(getFormItemAdapterFactoryFactory())
        factoryList.add(getVisitasHistoricoRepositoryFactory(logger))
        factoryList.add(getVisitasModelFactoryFactory())
        factoryList.add(getVisitasRepositoryFactory(logger))
        factoryList.add(getItinerarioRepositoryFactory())
        factoryList.add(getAgendaRepositorioFactory())
        factoryList.add(getLoggerWrapperFactory())
        factoryList.add(getFormModelProviderFactory())
        factoryList.add(getJavascriptEvaluatorFactory(logger))
        factoryList.add(getFormEvaluatorContainerFactory())
        factoryList.add(getFormOperationServiceFactoryFactory())
        factoryList.add(getNavigationServiceFactory())
        factoryList.add(getPreDefinedActionsFactory())
        factoryList.add(getAuthenticationViewModelFactory())
        factoryList.add(getSystemSettingsViewModelFactory())
        factoryList.add(getInternetSettingsModelFactory())
        factoryList.add(getRouteStateViewModelFactory())
        factoryList.add(getItinerarioViewModelFactory())
        factoryList.add(getDireccionEntregaViewModelFactory())
        factoryList.add(getVisitaViewModelFactory())
        factoryList.add(getFormsViewModelFactory())
        factoryList.add(getAgendaViewModelFactory())
        factoryList.add(getEditarAgendaViewModelFactory())
        factoryList.add( getTerminarRutaViewModelFactory())
        return factoryList
    }

    /**
     * Orquesta la inicialización en cascada de la infraestructura crítica, repositorios y sincronizadores.
     *
     * Protege la ejecución concurrente con una exclusión mutua (`mutex`) y mide su duración
     * con [measureExecutionService] bajo la acción "Action.IniciandoBootstrap".
     */
    suspend fun initApp(logger: ILogSource){
        // The mutex runs concurrent initApp calls one at a time, so a second call waits until the
        // first has finished. The first lambda records any failure in _error for observers of
        // error.
        mutexSafeRun(mutex, { error: Throwable ->
            logger.error("Error al iniciar la aplicación", error)
            _error.value = error
        }
        , logger,{
            measureExecutionService.measureExecution("Action.IniciandoBootstrap", logger
            ){
                val factoryList = getFactoryList(logger)
                // A new factory list is built on every run and passed in the order it was
                // appended.
                singletonContainer.runInMeasurableTransaction(factoryList)
            }
        })
    }

    /**
     * Espera la carga de las instancias que se pospusieron hasta que la ruta del día fuera iniciada,
     * informando cada acción mediante [callbackAction].
     */
    override suspend fun loadPendingInstances(callbackAction: (String) -> Unit, logSource: ILogSource){
        val logger = logSource.createLogSource(this::class.java.simpleName)
        measureExecutionService.measureExecution("Action.CargarInstanciasPendientes", logger){
            val pendingInstances = getPendingInstancesToCheckLoadedStateLater()
            enableRequireDayStarted()
            for(item in pendingInstances){
                logSource.debug("Loading pending instances")
                // _currentAction and the callback both receive the action name. Observers of
                // currentAction see it without the "Cargando" prefix.
                _currentAction.value = item.first
                callbackAction("Cargando ${item.first}")
                waitToBeLoaded(item.second, item.first, true ,logger)
                // Each pending instance adds a fixed 1000 ms pause after its wait. For example,
                // three pending instances take at least 3 s, plus up to 5000 ms of waiting for
                // each one.
                delay(1000)
            }
        }
    }

    /**
     * Espera hasta 5000 ms a que [instance] indique que su estado fue cargado; si no lo hace,
     * registra el error y lanza una excepción.
     *
     * Si la ruta del día no ha sido iniciada y [requireDayStarted] es true, no espera y agrega
     * la instancia a la lista de carga tardía.
     */
    internal suspend fun waitToBeLoaded(instance: IStateControlledObject, action: String, requireDayStarted: Boolean, logger: ILogSource){
        // Both conditions must hold to defer an instance. When requireDayStarted is false, the
        // instance is always awaited right away, whatever isDayStarted says.
        if(!isDayStarted && requireDayStarted){
            logger.information("RutaDia no ha sido iniciada no se esperará por isStateLoaded para ${instance::class.java.name} se agregará a la lista de carga tardía que se ejecuta al iniciar la ruta")
            // The action text is kept with the instance so that loadPendingInstances can show it
            // again as the current action when it finally waits.
            instancesToCheckLoadedStateLater.add(Pair(action, instance))
        } else {
            logger.debug("Esperando a ${instance::class.java.name} que sea cargado")

            // withTimeoutOrNull gives null only when the 5000 ms run out, because first() suspends
            // until the flow emits true and then returns that true. A flow that is already true
            // completes at once.
            val isLoaded: Boolean? = withTimeoutOrNull(5000L) {
                return@withTimeoutOrNull instance.isStateLoaded.first { t -> t == true }
            }
            if (isLoaded == null) {
                val timeOutMessage = "Error al tratar de cargar el módulo ${instance::class.java.name}, no se cargo en el tiempo esperado de 5000 milisegundos"
                logger.error(timeOutMessage)
                // The Throwable goes to the caller. In loadPendingInstances it ends the loop, so
                // any later pending instances are not awaited.
                throw Throwable(timeOutMessage)
            }

            logger.debug("${instance::class.java.name} cargado")
        }
    }

    /**
     * This returns the backing list itself, not a copy, so the caller sees any entry added to it
     * afterwards.
     */
    private fun getPendingInstancesToCheckLoadedStateLater() : MutableList<Pair<String, IStateControlledObject>>{
        return instancesToCheckLoadedStateLater
    }

    /**
     * Factoría: cliente de almacenamiento de JSON (string),
     * registrado como IStoreStringObjectClient.
     */
    private fun getStoreStringObjectClientFactory() : FactoryItem{
        // The factory is keyed by the interface's fully qualified name, not by the
        // implementation's name.
        return FactoryItem("Creando cliente para almacenamiento de JSON(string)", {
            return@FactoryItem StoreStringObjectClient.getInstance()
        }, null, false, IStoreStringObjectClient::class.java.name)
    }

    /**
     * Factoría: cliente de almacenamiento de imágenes,
     * registrado como IStoreImagesObjectClient.
     */
    private fun getStoreImagesObjectClientFactory() : FactoryItem{
        return FactoryItem("Creando cliente para almacenamiento de imágenes", {
            return@FactoryItem StoreImagesObjectClient.getInstance()
        }, null, false, IStoreImagesObjectClient::class.java.name)
    }

    /**
     * Factoría: Obtención de
     * información de dispositivo.
     */
    private fun getDeviceInfoProviderFactory() : FactoryItem{
        return FactoryItem("Creando device info provider", {
            // The provider is built from the Application passed to the constructor, not from a
            // shorter-lived context.
            return@FactoryItem DeviceInfoProvider.getInstance(this.application)
        }, null, false, IDeviceInfoProvider::class.java.name)

    }

    /**
     * Factoría: proveedor de recursos de cadenas,
     * registrado como IStringResourceProvider.
     */
    private fun getStringResourceProviderFactory() : FactoryItem{
        return FactoryItem("Creando string resource provider", {
            return@FactoryItem StringResourceProvider.getInstance(this.application)
        }, null, false, IStringResourceProvider::class.java.name)
    }

    /**
     * Factoría: utilidades de almacenamiento,
     * registradas como IStoreUtils.
     */
    private fun getStoreUtilsFactory() : FactoryItem{
        return FactoryItem("Creando Store Utils", {
            return@FactoryItem StoreUtils(this.application)
        }, null, false, IStoreUtils::class.java.name)
    }

    companion object {
        private var intance : BootstrapService? = null
    }
}
