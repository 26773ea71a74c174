/*
 * Builds and registers the app's singletons (services, repositories and view models) in a
 * SingletonContainer at startup, and reports progress and failure through state flows. start
 * launches initApp on an IO coroutine. initApp runs under a mutex and a timing measure, and hands
 * the load to LoadFactoriesAction. getFactoryList supplies that load as an ordered list of
 * FactoryItem recipes, and each recipe's lambda looks up its dependencies in the container by
 * class name when it runs. Instances waiting on a started route day are set aside by
 * waitToBeLoaded, and loadPendingInstances later awaits them one by one.
 */
package com.ixlatix.sincap.services.bootstrap

import android.app.Application
import android.content.Context
import androidx.work.WorkManager
import com.ixlatix.sincap.BuildConfig
import com.ixlatix.sincap.common.GlobalTimeouts
import com.ixlatix.sincap.forms.models.evaluator.FormEvaluatorContainer
import com.ixlatix.sincap.forms.models.evaluator.IFormEvaluatorContainer
import com.ixlatix.sincap.repositories.agenda.AgendaRepositorio
import com.ixlatix.sincap.repositories.agenda.IAgendaRepositorio
import com.ixlatix.sincap.repositories.authentication.AuthenticationRepository
import com.ixlatix.sincap.repositories.authentication.IAuthenticationRepository
import com.ixlatix.sincap.repositories.datasources.DataSourcesRepository
import com.ixlatix.sincap.repositories.datasources.IDataSourcesRepository
import com.ixlatix.sincap.repositories.forms.FormsRepository
import com.ixlatix.sincap.repositories.forms.IFormsRepository
import com.ixlatix.sincap.repositories.imagesforms.IImageFormRepository
import com.ixlatix.sincap.repositories.imagesforms.ImageFormRepository
import com.ixlatix.sincap.repositories.internetsettings.IInternetSettingsRepository
import com.ixlatix.sincap.repositories.internetsettings.InternetSettingsRepository
import com.ixlatix.sincap.repositories.itinerario.IItinerarioRepository
import com.ixlatix.sincap.repositories.itinerario.ItinerarioRepository
import com.ixlatix.sincap.repositories.location.ILocationRepository
import com.ixlatix.sincap.repositories.location.LocationRepository
import com.ixlatix.sincap.repositories.navigation.NavigationInMemoryRepository
import com.ixlatix.sincap.repositories.navigation.NavigationRepository
import com.ixlatix.sincap.repositories.rutadia.IRutaDiaRepository
import com.ixlatix.sincap.repositories.rutadia.RutaDiaRepository
import com.ixlatix.sincap.repositories.version.IVersionRepository
import com.ixlatix.sincap.repositories.version.VersionRepository
import com.ixlatix.sincap.repositories.visitas.IVisitasRepository
import com.ixlatix.sincap.repositories.visitas.VisitasRepository
import com.ixlatix.sincap.repositories.visitas.models.IVisitasModelFactory
import com.ixlatix.sincap.repositories.visitas.models.VisitasModelFactory
import com.ixlatix.sincap.repositories.visitashistorico.IVisitasHistoricoRepositorio
import com.ixlatix.sincap.repositories.visitashistorico.VisitasHistoricoRepositorio
import com.ixlatix.sincap.services.assets.AssetsUtils
import com.ixlatix.sincap.services.assets.IAssetsUtils
import com.ixlatix.sincap.services.bootstrap.exceptions.InstanceNotFoundException
import com.ixlatix.sincap.services.cache.ServiceCache
import com.ixlatix.sincap.services.device.DeviceInfoProvider
import com.ixlatix.sincap.services.device.IDeviceInfoProvider
import com.ixlatix.sincap.services.download.DownloadService
import com.ixlatix.sincap.services.download.IDownloadService
import com.ixlatix.sincap.services.formsutils.FormOperationsServiceFactory
import com.ixlatix.sincap.services.formsutils.IFormOperationsServiceFactory
import com.ixlatix.sincap.services.httpservices.ISincapServiceClient
import com.ixlatix.sincap.services.httpservices.SincapServiceClient
import com.ixlatix.sincap.services.httpservices.elasticsearch.ElasticSearchClient
import com.ixlatix.sincap.services.httpservices.infra.IOkHttpClientFactory
import com.ixlatix.sincap.services.httpservices.infra.IRetrofitFactory
import com.ixlatix.sincap.services.httpservices.infra.OkHttpClientFactory
import com.ixlatix.sincap.services.httpservices.infra.RetrofitFactory
import com.ixlatix.sincap.services.httpservices.token.ITokenProvider
import com.ixlatix.sincap.services.httpservices.token.TokenProvider
import com.ixlatix.sincap.services.install.IInstallService
import com.ixlatix.sincap.services.install.InstallService
import com.ixlatix.sincap.services.javascript.IJavascriptEvaluator
import com.ixlatix.sincap.services.javascript.ILoggerWrapper
import com.ixlatix.sincap.services.javascript.JavascriptEvaluator
import com.ixlatix.sincap.services.javascript.LoggerWrapper
import com.ixlatix.sincap.services.javascript.providers.FormModelProvider
import com.ixlatix.sincap.services.javascript.providers.IFormModelProvider
import com.ixlatix.sincap.services.location.ILocationService
import com.ixlatix.sincap.services.location.LocationService
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.metrics.http.FirebaseHttpMeasureInterceptor
import com.ixlatix.sincap.services.metrics.http.HttpMeasureExecutionService
import com.ixlatix.sincap.services.metrics.http.HttpObserverNotificationInterceptor
import com.ixlatix.sincap.services.metrics.http.IHttpMeasureExecutionService
import com.ixlatix.sincap.services.metrics.http.IMeasureHttpInterceptor
import com.ixlatix.sincap.services.metrics.http.observers.HttpMeasureExecutionHttpObserver
import com.ixlatix.sincap.services.metrics.http.observers.HttpMeasureExecutionLogServiceObserver
import com.ixlatix.sincap.services.metrics.http.observers.IHttpMeasureExecutionObserver
import com.ixlatix.sincap.services.metrics.measures.IMeasureExecutionService
import com.ixlatix.sincap.services.metrics.screens.FirebaseAnalyticsWrapper
import com.ixlatix.sincap.services.metrics.screens.IFirebaseAnalyticsWrapper
import com.ixlatix.sincap.services.navigation.INavigationService
import com.ixlatix.sincap.services.navigation.NavigationService
import com.ixlatix.sincap.services.store.IStateControlledObject
import com.ixlatix.sincap.services.store.IStoreImagesObjectClient
import com.ixlatix.sincap.services.store.IStoreStringObjectClient
import com.ixlatix.sincap.services.store.IStoreStringObjectServiceFactory
import com.ixlatix.sincap.services.store.IStoreUtils
import com.ixlatix.sincap.services.store.StoreImagesObjectClient
import com.ixlatix.sincap.services.store.StoreStringObjectClient
import com.ixlatix.sincap.services.store.StoreStringObjectServiceFactory
import com.ixlatix.sincap.services.store.StoreUtils
import com.ixlatix.sincap.services.stringprovider.IStringResourceProvider
import com.ixlatix.sincap.services.stringprovider.StringResourceProvider
import com.ixlatix.sincap.services.sync.ISincronizarService
import com.ixlatix.sincap.services.sync.SincronizarService
import com.ixlatix.sincap.services.sync.syncmanager.ISincronizarManager
import com.ixlatix.sincap.services.sync.syncmanager.SincronizarManager
import com.ixlatix.sincap.services.sync.worker.IWorkManagerAdapter
import com.ixlatix.sincap.services.sync.worker.SincronizarWorkerFactory
import com.ixlatix.sincap.services.sync.worker.WorkManagerAdapter
import com.ixlatix.sincap.ui.modules.shared.IPreDefinedActions
import com.ixlatix.sincap.ui.modules.shared.PreDefinedActions
import com.ixlatix.sincap.utils.TesModeUtils
import com.ixlatix.sincap.utils.mutex.mutexSafeRun
import com.ixlatix.sincap.viewmodels.agenda.AgendaViewModel
import com.ixlatix.sincap.viewmodels.agenda.EditarAgendaViewModel
import com.ixlatix.sincap.viewmodels.agenda.IAgendaViewModel
import com.ixlatix.sincap.viewmodels.agenda.IEditarAgendaViewModel
import com.ixlatix.sincap.viewmodels.authentication.AuthenticationViewModel
import com.ixlatix.sincap.viewmodels.authentication.IAuthenticationViewModel
import com.ixlatix.sincap.viewmodels.forms.FormsViewModel
import com.ixlatix.sincap.viewmodels.forms.IFormsViewModel
import com.ixlatix.sincap.viewmodels.forms.adapters.FormItemAdapterFactory
import com.ixlatix.sincap.viewmodels.forms.adapters.IFormItemAdapterFactory
import com.ixlatix.sincap.viewmodels.itinerario.DireccionEntregaDetailViewModel
import com.ixlatix.sincap.viewmodels.itinerario.IDireccionEntregaDetailViewModel
import com.ixlatix.sincap.viewmodels.itinerario.IItinerarioViewModel
import com.ixlatix.sincap.viewmodels.itinerario.ItinerarioViewModel
import com.ixlatix.sincap.viewmodels.routestate.IRouteStateViewModel
import com.ixlatix.sincap.viewmodels.routestate.RouteStateViewModel
import com.ixlatix.sincap.viewmodels.settings.InternetSettingsViewModel
import com.ixlatix.sincap.viewmodels.settings.SystemSettingsViewModel
import com.ixlatix.sincap.viewmodels.terminarruta.ITerminarRutaViewModel
import com.ixlatix.sincap.viewmodels.terminarruta.TerminarRutaViewModel
import com.ixlatix.sincap.viewmodels.visita.IVisitaViewModel
import com.ixlatix.sincap.viewmodels.visita.VisitaViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withTimeoutOrNull

// Looks up the registered instance for the type's class name, failing when none was registered
private inline fun <reified T : Any> SingletonContainer.requireInstance(): T {
    // The key is the fully qualified Java name of T, so an instance is found only if it was
    // registered under exactly that name. An interface and the class that implements it are
    // separate keys. For T = IOkHttpClientFactory the key is
    // com.ixlatix.sincap.services.httpservices.infra.IOkHttpClientFactory.
    val name = T::class.java.name
    if (!instances.containsKey(name)) {
        // The message starts with the container's logPrefix and ends with the full type name, and
        // the throw stops the calling factory lambda before it builds anything.
        throw InstanceNotFoundException("$logPrefix No se encontró registrada una instancia para el tipo $name")
    }
    // Because T is reified, this cast is checked at runtime: a value stored under the name but of
    // another type fails here with ClassCastException rather than at a later call on it.
    return instances[name] as T
}

/**
 * The constructor is private, so instances come only from getInstance in the companion.
 * application gives a Context to the factories that need one, and singletonContainer is the
 * registry every factory lambda reads from. measureExecutionService and logSourceFactory arrive
 * already built, and early items in the factory list register them so that later factories can
 * resolve them by interface name.
 */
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
     * Gates waitToBeLoaded: while this is false, a call with requireDayStarted true puts the
     * instance on the deferred list instead of waiting for it. enableRequireDayStarted sets it to
     * true at the start of loadPendingInstances, and nothing in this class sets it back to false.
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
     * This stays empty until LoadFactoriesAction or loadPendingInstances sets it to the name of
     * the instance being loaded or waited for.
     */
    internal val _currentAction = MutableStateFlow<String>("")

    /**
     * Held for the whole of each initApp run, factory load included, so overlapping start calls
     * fill the container one after the other rather than interleaving their registrations.
     * loadPendingInstances does not take this lock.
     */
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
     * Returns the backing MutableStateFlow itself, typed as read-only, so collectors see every
     * value assigned to _isLoaded.
     */
    override val isLoaded: StateFlow<Boolean>
        get() = _isLoaded

    /**
     * The same object as _currentAction, exposed as StateFlow so that only code in this module can
     * assign it.
     */
    override val currentAction: StateFlow<String>
        get() = _currentAction

    /**
     * Exposes _error read-only. It starts as null, so a collector sees null until a failure is
     * recorded.
     */
    override val error: StateFlow<Throwable?>
        get() = _error

    /**
     * Returns at once. The load runs in a fresh CoroutineScope on Dispatchers.IO that no lifecycle
     * owns, so nothing cancels it, and the caller learns the outcome only through the exposed
     * state flows. The logger is tagged with the runtime class's simple name, BootstrapService for
     * this class.
     */
    override fun start(logSource: ILogSource) {
        val logger = logSource.createLogSource(javaClass.simpleName)
        CoroutineScope(Dispatchers.IO).launch {
            initApp(logger);
        }

    }

    /**
     * The order is the dependency order. Each factory lambda resolves its dependencies from
     * singletonContainer when it runs, so every type it asks for must come from an earlier item,
     * and moving a consumer above its provider makes its lambda throw InstanceNotFoundException.
     * Calling this only builds the recipes, and nothing is created until a factory is invoked. The
     * logger goes only to the factories that pass a log source straight to their instance.
     */
    internal fun getFactoryList(logger: ILogSource) : List<FactoryItem>{
        val factoryList = mutableListOf<FactoryItem>()
        // The bootstrap service, log source factory and measure service come first because they
        // already exist and are resolved by many later items.
        factoryList.add(getBootstrapServiceFactory())
        factoryList.add(getLogSourceFactory())
        // The device info provider must precede the HTTP measure item, which resolves it while
        // building the Elasticsearch observer.
        factoryList.add(getDeviceInfoProviderFactory())
        factoryList.add(getMeasureExecutionServiceFactory())
        factoryList.add(getHttpMeasureExecutionServiceFactory())
        // Both store clients are registered before anything that persists data, and the internet
        // settings repository is the first item that resolves the string store client.
        factoryList.add(getStoreStringObjectClientFactory())
        factoryList.add(getStoreImagesObjectClientFactory())
        factoryList.add(getStringResourceProviderFactory())
        factoryList.add(getStoreUtilsFactory())
        factoryList.add(getAssetsUtilsFactory())
        factoryList.add(getFirebaseAnalyticsWrapperFactory())
        // Sync chain order: the manager, then the worker factory that resolves it, then the
        // WorkManager adapter, then the sync service that resolves the adapter.
        factoryList.add(getSincronizarManagerFactory())
        factoryList.add(getSincronizarWorkerFactoryFactory())
        factoryList.add(getWorkManagerAdapterFactory())
        factoryList.add(getSyncServiceFactory())
        factoryList.add(getLocationServiceFactory())
        // The token provider, OkHttp factory and Retrofit factory all precede the Sincap HTTP
        // client, which resolves them along with the HTTP measure service and the log source
        // factory.
        factoryList.add(getTokenProviderFactory())
        factoryList.add(getOkHttpClientFactoryFactory())
        factoryList.add(getRetrofitFactoryFactory())
        factoryList.add(getSincapHttpClientFactory())
        factoryList.add(getDownloadServiceFactory())
        factoryList.add(getInstallServiceFactory())
        // The string store service factory resolves store utils, and many of the repositories that
        // follow resolve it, so it has to sit ahead of all of them.
        factoryList.add(getStoreStringObjectServiceFactoryFactory())
        factoryList.add(getInternetSettingsRepositoryFactory(logger))
        factoryList.add(getAuthenticationRepository(logger))
        factoryList.add(getNavigationInMemoryRepositoryFactory())
        factoryList.add(getNavigationRepositoryFactory())
        factoryList.add(getVersionRepositoryFactory())
        factoryList.add(getDataSourceRepositoryFactory())
        factoryList.add(getLocationRepositoryFactory(logger))
        // Ruta dia comes after data sources, the location service, the sync service and the
        // authentication repository, all of which its factory resolves.
        factoryList.add(getRutaDiaRepositoryFactory(logger))
        factoryList.add(getImageFormRepositoryFactory(logger))
        // Forms must follow the image form repository and precede the visitas historico item,
        // which resolves IFormsRepository.
        factoryList.add(getFormsRepositoryFactory())
        factoryList.add(getFormItemAdapterFactoryFactory())
        factoryList.add(getVisitasHistoricoRepositoryFactory(logger))
        // The visitas model factory must precede the visitas repository, which in turn must
        // precede the itinerario repository that resolves it.
        factoryList.add(getVisitasModelFactoryFactory())
        factoryList.add(getVisitasRepositoryFactory(logger))
        factoryList.add(getItinerarioRepositoryFactory())
        factoryList.add(getAgendaRepositorioFactory())
        // The logger wrapper and form model provider come before the JavaScript evaluator, whose
        // lookups are inferred from its getInstance parameters.
        factoryList.add(getLoggerWrapperFactory())
        factoryList.add(getFormModelProviderFactory())
        factoryList.add(getJavascriptEvaluatorFactory(logger))
        factoryList.add(getFormEvaluatorContainerFactory())
        factoryList.add(getFormOperationServiceFactoryFactory())
        // The navigation service needs the authentication and both navigation repositories, and
        // almost every view model below resolves INavigationService.
        factoryList.add(getNavigationServiceFactory())
        factoryList.add(getPreDefinedActionsFactory())
        // View models come last because they resolve repositories and services from every earlier
        // group. RouteStateViewModel also resolves IBootstrapService, which the first item
        // registered.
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
        // first has finished. InitAppErrorHandler records any failure in _error for observers of
        // error.
        mutex.mutexSafeRun({ error: Throwable ->
            InitAppErrorHandler(logger, this)(error)
        }
        , logger,{
            // This call sits inside the locked block, so the measured time covers only the factory
            // load, not any wait to acquire the mutex.
            measureExecutionService.measureExecution("Action.IniciandoBootstrap", logger
            ){
                // LoadFactoriesAction builds a new factory list on every run and loads it in the
                // order it was appended.
                LoadFactoriesAction(this, logger)(it)
            }
        })
    }

    /**
     * Espera la carga de las instancias que se pospusieron hasta que la ruta del día fuera iniciada,
     * informando cada acción mediante [callbackAction].
     */
    override suspend fun loadPendingInstances(callbackAction: (String) -> Unit, logSource: ILogSource){
        // Items are awaited through this class-tagged logger, while the per-item debug line below
        // goes straight through the caller's logSource.
        val logger = logSource.createLogSource(this::class.java.simpleName)
        measureExecutionService.measureExecution("Action.CargarInstanciasPendientes", logger){
            // This is the live list, not a copy, so it holds every pair deferred so far. Nothing
            // here removes entries, so a second call walks the same instances and waits on them
            // again.
            val pendingInstances = getPendingInstancesToCheckLoadedStateLater()
            // Setting the flag before the loop is required. waitToBeLoaded below is called with
            // requireDayStarted true, and with the flag still false it would add the same pair
            // back onto the list being iterated. That would fail with
            // ConcurrentModificationException instead of waiting.
            enableRequireDayStarted()
            for(item in pendingInstances){
                logSource.debug("Loading pending instances")
                // Each item's action label becomes currentAction, and callbackAction receives it
                // with a prefix. For example, an item labelled Iniciando repositorio ruta dia is
                // reported as Cargando Iniciando repositorio ruta dia.
                _currentAction.value = item.first
                callbackAction("Cargando ${item.first}")
                // A timeout throws out of the loop, so items after the one that failed are not
                // awaited, and the callback is not told about them.
                waitToBeLoaded(item.second, item.first, true ,logger)
                // A one-second pause follows each item, so three deferred items add at least 3000
                // ms on top of their own load waits.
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
        // Deferral needs both conditions. An item is set aside only if it requires a started day
        // and the day is not yet started, and every other call waits here. The stored pair keeps
        // the action label so that loadPendingInstances can report it later.
        if(!isDayStarted && requireDayStarted){
            logger.information("RutaDia no ha sido iniciada no se esperará por isStateLoaded para ${instance::class.java.name} se agregará a la lista de carga tardía que se ejecuta al iniciar la ruta")
            instancesToCheckLoadedStateLater.add(Pair(action, instance))
        } else {
            logger.debug("Esperando a ${instance::class.java.name} que sea cargado")

            // withTimeoutOrNull cancels the awaiter when GlobalTimeouts.loadTimeOutInMilliseconds
            // elapses and then yields null. Otherwise it passes the awaiter's own result through.
            val isLoaded: Boolean? = withTimeoutOrNull(GlobalTimeouts.loadTimeOutInMilliseconds) {
                return@withTimeoutOrNull WaitLoadedFlowAwaiter(instance)(this)
            }
            // Only a null result counts as a failure, so a false value returned by the awaiter
            // passes this check and is logged as loaded.
            if (isLoaded == null) {
                val timeOutMessage = "Error al tratar de cargar el módulo ${instance::class.java.name}, no se cargo en el tiempo esperado de 5000 milisegundos"
                logger.error(timeOutMessage)
                // This throws a plain Throwable, not an Exception, so a handler that catches only
                // Exception does not intercept it, and the rest of the caller's sequence is
                // abandoned.
                throw Throwable(timeOutMessage)
            }

            logger.debug("${instance::class.java.name} cargado")
        }
    }

    /**
     * Returns the backing list itself, so anything done through the result also changes
     * instancesToCheckLoadedStateLater.
     */
    private fun getPendingInstancesToCheckLoadedStateLater() : MutableList<Pair<String, IStateControlledObject>>{
        return instancesToCheckLoadedStateLater
    }

    /**
     * Factoría: cliente de almacenamiento de JSON (string),
     * registrado como IStoreStringObjectClient.
     */
    private fun getStoreStringObjectClientFactory() : FactoryItem{
        // Takes nothing from the container, so its only ordering constraint is to come before its
        // first consumer. The positional null and false are postLoadedAction and
        // requireDayStarted.
        return FactoryItem("Creando cliente para almacenamiento de JSON(string)", {
            return@FactoryItem StoreStringObjectClient.getInstance()
        }, null, false, IStoreStringObjectClient::class.java.name)
    }

    /**
     * Factoría: cliente de almacenamiento de imágenes,
     * registrado como IStoreImagesObjectClient.
     */
    private fun getStoreImagesObjectClientFactory() : FactoryItem{
        // Needs no lookups. In this list only ImageFormRepository resolves
        // IStoreImagesObjectClient, so it only has to come before that item.
        return FactoryItem("Creando cliente para almacenamiento de imágenes", {
            return@FactoryItem StoreImagesObjectClient.getInstance()
        }, null, false, IStoreImagesObjectClient::class.java.name)
    }

    /**
     * Factoría: Obtención de
     * información de dispositivo.
     */
    private fun getDeviceInfoProviderFactory() : FactoryItem{
        // Gets its Context from application. The HTTP measure item resolves IDeviceInfoProvider
        // during creation, so this item must stay ahead of it, and several view models resolve it
        // later.
        return FactoryItem("Creando device info provider", {
            return@FactoryItem DeviceInfoProvider.getInstance(this.application)
        }, null, false, IDeviceInfoProvider::class.java.name)

    }

    /**
     * Factoría: proveedor de recursos de cadenas,
     * registrado como IStringResourceProvider.
     */
    private fun getStringResourceProviderFactory() : FactoryItem{
        // In this list only RouteStateViewModel resolves IStringResourceProvider.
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
            // Builds StoreUtils with its constructor rather than a getInstance call, so each run
            // of this factory creates a new object. The download service, the string store service
            // factory and the image form repository resolve it.
            return@FactoryItem StoreUtils(this.application)
        }, null, false, IStoreUtils::class.java.name)
    }

    // Looks up an instance registered in the container under the type's class name
    private inline fun <reified T : Any> SingletonContainer.retrieveInstance(): T {
        // Performs the same check and cast as the other lookup helpers in this class. It is used
        // by the HTTP measure, sync, location service, Retrofit and Sincap client factories.
        val typeName = T::class.java.name
        if (!instances.containsKey(typeName)) {
            throw InstanceNotFoundException("$logPrefix No se encontró registrada una instancia para el tipo $typeName")
        }
        return instances[typeName] as T
    }

    /**
     * Named arguments leave postLoadedAction and requireDayStarted at their defaults, null and
     * false, and the key is the IAssetsUtils interface name rather than the class.
     */
    private fun getAssetsUtilsFactory(): FactoryItem
        = FactoryItem(
            action = "Creando Store Utils",
            factory = {
                AssetsUtils(application as Context) as IAssetsUtils
            },
            type = IAssetsUtils::class.java.name
        )

    /**
     * No factory in this list resolves IFirebaseAnalyticsWrapper, and it is registered so that it
     * can be looked up by that interface name.
     */
    private fun getFirebaseAnalyticsWrapperFactory(): FactoryItem
        = FactoryItem(
            action = "Creando getFirebaseAnalyticsWrapper",
            factory = { FirebaseAnalyticsWrapper.getInstance() as IFirebaseAnalyticsWrapper },
            type = IFirebaseAnalyticsWrapper::class.java.name
        )

    /**
     * Registers this very object, so resolving IBootstrapService returns the running service, with
     * its flows and deferred list, not a new one.
     */
    private fun getBootstrapServiceFactory(): FactoryItem
        = FactoryItem(
            action = "Iniciando servicio Bootstrap",
            factory = { this as IBootstrapService },
            postLoadedAction = null,
            type = IBootstrapService::class.java.name
        )

    /**
     * Registers the log source factory that was passed to the constructor rather than creating
     * one, so every later lookup of ILogSourceFactory returns that same object.
     */
    private fun getLogSourceFactory(): FactoryItem
        = FactoryItem(
            action = "Iniciando log source factory",
            factory = { this.logSourceFactory },
            postLoadedAction = null,
            type = ILogSourceFactory::class.java.name
        )

    /**
     * As with the log source factory, this registers the constructor argument, so the timing
     * service used by initApp and by the factories that resolve IMeasureExecutionService is one
     * object.
     */
    private fun getMeasureExecutionServiceFactory(): FactoryItem
        = FactoryItem(
            action = "Iniciando reporteador de tiempos",
            factory = { this.measureExecutionService },
            postLoadedAction = null,
            type = IMeasureExecutionService::class.java.name
        )

    /**
     * The interceptor list passed to getInstance is assembled from the inside out. The
     * notification interceptor comes first, carrying its observer list, and the Firebase
     * interceptor may be appended after it. The log observer is always present.
     */
    private fun getHttpMeasureExecutionServiceFactory(): FactoryItem
        = FactoryItem(
            action = "Iniciando reporteador de tiempos de HTTP",
            factory = {
                HttpMeasureExecutionService.getInstance(mutableListOf<IMeasureHttpInterceptor>(
                    HttpObserverNotificationInterceptor(
                        mutableListOf<IHttpMeasureExecutionObserver>(
                            HttpMeasureExecutionLogServiceObserver()
                        ).also{
                            // Outside test mode, and with BuildConfig.EnableElasticSearchMetrics
                            // set, an HTTP observer is added after the log observer, using the
                            // device id read at this moment. It and the Elasticsearch client each
                            // get their own IO scope with a SupervisorJob, so a failed child job
                            // does not cancel its siblings.
                            if (!TesModeUtils.isTestMode() && BuildConfig.EnableElasticSearchMetrics) {
                                it.add(
                                    HttpMeasureExecutionHttpObserver(
                                        deviceId = singletonContainer.retrieveInstance<IDeviceInfoProvider>().getDeviceId(),
                                        coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
                                        elasticSearchClient = ElasticSearchClient.getInstance(CoroutineScope(
                                            SupervisorJob() + Dispatchers.IO)
                                        )
                                    )
                                )
                            }
                        }
                    )
                ).also {

                    // The same test-mode check, but gated by BuildConfig.EnableFirebaseMetrics. In
                    // test mode the list ends up with the notification interceptor alone, holding
                    // only the log observer.
                    if (!TesModeUtils.isTestMode() && BuildConfig.EnableFirebaseMetrics) {
                        it.add(
                            FirebaseHttpMeasureInterceptor()
                        )
                    }
                }
                ) as IHttpMeasureExecutionService
            },
            postLoadedAction = null,
            type = IHttpMeasureExecutionService::class.java.name
        )

    /**
     * The first link of the sync chain. The worker factory below resolves it, and so do the
     * location and visitas repositories.
     */
    private fun getSincronizarManagerFactory(): FactoryItem
        = FactoryItem(
            action = "Creando servicio SincronizarManager",
            factory = { SincronizarManager.getInstance() as ISincronizarManager },
            postLoadedAction = null,
            type = ISincronizarManager::class.java.name
        )

    /**
     * Registered under the concrete SincronizarWorkerFactory name, not an interface, so any lookup
     * must ask for that class. Its three dependencies were all registered earlier in the list.
     */
    private fun getSincronizarWorkerFactoryFactory(): FactoryItem
        = FactoryItem(
            action = "Creando servicio SincronizarWorkerFactory",
            factory = {
                SincronizarWorkerFactory.getInstance(
                    singletonContainer.retrieveInstance<ISincronizarManager>(),
                    singletonContainer.retrieveInstance<ILogSourceFactory>(),
                    singletonContainer.retrieveInstance<IMeasureExecutionService>()
                )
            },
            postLoadedAction = null,
            type = SincronizarWorkerFactory::class.java.name
        )

    /**
     * Wraps the WorkManager obtained for the application context, and the sync service item that
     * follows resolves this adapter.
     */
    private fun getWorkManagerAdapterFactory(): FactoryItem
        = FactoryItem(
            action = "Creando servicio SyncService",
            factory = {
                WorkManagerAdapter.getInstance(WorkManager.getInstance(application as Context)) as IWorkManagerAdapter
            },
            postLoadedAction = null,
            type = IWorkManagerAdapter::class.java.name
        )

    /**
     * Resolves IWorkManagerAdapter from the item just before it. The ruta dia repository later
     * resolves ISincronizarService.
     */
    private fun getSyncServiceFactory(): FactoryItem
        = FactoryItem(
            action = "Creando servicio SyncService",
            factory = { SincronizarService.getInstance(singletonContainer.retrieveInstance<IWorkManagerAdapter>()) as ISincronizarService },
            postLoadedAction = null,
            type = ISincronizarService::class.java.name
        )

    /**
     * Resolves ILogSourceFactory. The location and ruta dia repositories later resolve
     * ILocationService.
     */
    private fun getLocationServiceFactory(): FactoryItem
        = FactoryItem(
            action = "Creando Location Service",
            factory = { LocationService.getInstance(application, singletonContainer.retrieveInstance<ILogSourceFactory>()) as ILocationService },
            postLoadedAction = null,
            type = ILocationService::class.java.name
        )

    /**
     * Needs no lookups, and the Sincap HTTP client is its only consumer in this list.
     */
    private fun getTokenProviderFactory(): FactoryItem
        = FactoryItem(
            action = "Creando proveedor de tokens",
            factory = { TokenProvider.getInstance() as ITokenProvider },
            type = ITokenProvider::class.java.name
        )

    /**
     * Needs no lookups. The Retrofit factory and the download service resolve it.
     */
    private fun getOkHttpClientFactoryFactory(): FactoryItem
        = FactoryItem(
            action = "Creando OkHttpClientFactory",
            factory = { OkHttpClientFactory.getInstance() as IOkHttpClientFactory },
            type = IOkHttpClientFactory::class.java.name
        )

    /**
     * The result is not cast to IRetrofitFactory in the lambda, yet it is stored under that
     * interface name, which is what the Sincap client and internet settings repository ask for.
     */
    private fun getRetrofitFactoryFactory(): FactoryItem
        = FactoryItem(
            action = "Creando RETROFIT FACTORY",
            factory = { RetrofitFactory.getInstance(singletonContainer.retrieveInstance<IOkHttpClientFactory>()) },
            type = IRetrofitFactory::class.java.name
        )

    /**
     * Four lookups run when this factory runs, all of items registered above. This client is then
     * a dependency of the authentication, version, location, ruta dia, image form, visitas and
     * agenda repositories, among others.
     */
    private fun getSincapHttpClientFactory(): FactoryItem
        = FactoryItem(
            action = "Creando cliente Sincap de HTTP",
            factory = {
                SincapServiceClient.getInstance(
                    retrofitFactory = singletonContainer.retrieveInstance<IRetrofitFactory>(),
                    httpMeasureExecutionService = singletonContainer.retrieveInstance<IHttpMeasureExecutionService>(),
                    tokenProvider = singletonContainer.retrieveInstance<ITokenProvider>(),
                    logSourceFactory = singletonContainer.retrieveInstance<ILogSourceFactory>()
                )
            },
            type = ISincapServiceClient::class.java.name
        )


    /**
     * The lookups go through the file-level requireInstance helper and run in the order written:
     * the OkHttp factory, then the log source factory, then store utils inside the argument list.
     * The first one missing throws.
     */
    private fun getDownloadServiceFactory() : FactoryItem {
        return FactoryItem(
            "Creando servicio de escargot de archivos",
            {
                val okHttpClientFactory = singletonContainer.requireInstance<IOkHttpClientFactory>()
                val logSourceFactory = singletonContainer.requireInstance<ILogSourceFactory>()
                DownloadService.getInstance(
                    okHttpClientFactory,
                    singletonContainer.requireInstance<IStoreUtils>(),
                    logSourceFactory
                )
            },
            type = IDownloadService::class.java.name
        )
    }

    /**
     * Needs only the application, with no container lookups. RouteStateViewModel resolves
     * IInstallService.
     */
    private fun getInstallServiceFactory() : FactoryItem {
        return FactoryItem(
            "Creando servicios de instalación",
            {
                InstallService.getInstance(application)
            },
            type = IInstallService::class.java.name
        )
    }

    /**
     * Resolves IStoreUtils, so the store utils item must come before it in the list.
     */
    private fun getStoreStringObjectServiceFactoryFactory() : FactoryItem {
        return FactoryItem(
            "Creando servicio de almacenamiento de objetos string",
            {
                StoreStringObjectServiceFactory.getInstance(
                    singletonContainer.requireInstance<IStoreUtils>()
                )
            },
            type = IStoreStringObjectServiceFactory::class.java.name
        )
    }

    /**
     * Takes the bootstrap logger directly instead of resolving ILogSourceFactory, and gets a new
     * IO scope with a SupervisorJob each time the factory runs.
     */
    private fun getInternetSettingsRepositoryFactory(logSource: ILogSource) : FactoryItem {
        return FactoryItem(
            "Iniciando repositorio de configuración de internet",
            {
                InternetSettingsRepository.getInstance(
                    singletonContainer.requireInstance<IRetrofitFactory>(),
                    singletonContainer.requireInstance<IStoreStringObjectClient>(),
                    CoroutineScope(SupervisorJob() + Dispatchers.IO),
                    singletonContainer.requireInstance<IStoreStringObjectServiceFactory>(),
                    logSource)
            },
            type = IInternetSettingsRepository::class.java.name
        )
    }

    /**
     * The scope is created between the two lookups, so if the store client lookup throws, that
     * scope is left unused. The navigation service and the authentication view model resolve
     * IAuthenticationRepository later.
     */
    private fun getAuthenticationRepository(logSource: ILogSource) : FactoryItem {
        return FactoryItem(
            "Iniciando repositorio de autenticación",
            {
                val sincapServiceClient = singletonContainer.requireInstance<ISincapServiceClient>()
                val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
                val storeStringObjectClient = singletonContainer.requireInstance<IStoreStringObjectClient>()
                AuthenticationRepository.getInstance(
                    sincapServiceClient,
                    scope,
                    singletonContainer.requireInstance<IStoreStringObjectServiceFactory>(),
                    storeStringObjectClient,
                    logSource
                )
            },
            type = IAuthenticationRepository::class.java.name
        )
    }

    /**
     * Registered under the concrete NavigationInMemoryRepository name, and the navigation service
     * resolves it by that class.
     */
    private fun getNavigationInMemoryRepositoryFactory() : FactoryItem {
        return FactoryItem(
            "Iniciando repositorio de navegación en memoria",
            {
                NavigationInMemoryRepository.getInstance()
            },
            type = NavigationInMemoryRepository::class.java.name
        )
    }

    /**
     * Also keyed by its concrete class name. It resolves the two store types and the log source
     * factory, all registered earlier.
     */
    private fun getNavigationRepositoryFactory() : FactoryItem {
        return FactoryItem(
            "Iniciando repositorio de navegación con almacenamiento",
            {
                NavigationRepository.getInstance(
                    singletonContainer.requireInstance<IStoreStringObjectClient>(),
                    singletonContainer.requireInstance<IStoreStringObjectServiceFactory>(),
                    singletonContainer.requireInstance<ILogSourceFactory>()
                )
            },
            type = NavigationRepository::class.java.name
        )
    }

    /**
     * Its only dependency is the Sincap client. RouteStateViewModel resolves IVersionRepository.
     */
    private fun getVersionRepositoryFactory() : FactoryItem {
        return FactoryItem(
            "Iniciando Version repositorio",
            {
                VersionRepository.getInstance(
                    singletonContainer.requireInstance<ISincapServiceClient>(),
                )
            },
            type = IVersionRepository::class.java.name
        )
    }

    /**
     * RutaDiaRepository resolves IDataSourcesRepository, so this item must stay ahead of it.
     */
    private fun getDataSourceRepositoryFactory() : FactoryItem {
        return FactoryItem(
            "Iniciando repositorio Data Sources",
            {
                DataSourcesRepository.getInstance(
                    singletonContainer.requireInstance<IStoreStringObjectServiceFactory>(),
                    singletonContainer.requireInstance<IStoreStringObjectClient>(),
                    CoroutineScope(SupervisorJob() + Dispatchers.IO),
                    singletonContainer.requireInstance<ILogSourceFactory>()
                )
            },
            type = IDataSourcesRepository::class.java.name
        )
    }

    // Looks up the registered instance for the type's class name; fails if none was registered.
    private inline fun <reified T : Any> resolve(): T {
        // Reads singletonContainer directly instead of being an extension function, but the check,
        // the message and the cast are the same as in the other helpers.
        val name = T::class.java.name
        if (!singletonContainer.instances.containsKey(name)) {
            throw InstanceNotFoundException(
                "${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $name"
            )
        }
        return singletonContainer.instances[name] as T
    }

    private fun getLocationRepositoryFactory(
        logger: ILogSource
    ): FactoryItem {
        // The lambda is typed to return IStateControlledObject, so LocationRepository.getInstance
        // must return a subtype of it. It makes six container lookups, and the bootstrap logger
        // and a new scope fill the other two arguments.
        val factory: () ->  IStateControlledObject = {
            LocationRepository.getInstance(
                resolve<ILocationService>(),
                CoroutineScope(SupervisorJob() + Dispatchers.IO),
                resolve<IStoreStringObjectClient>(),
                resolve<IStoreStringObjectServiceFactory>(),
                resolve<ISincronizarManager>(),
                resolve<ISincapServiceClient>(),
                resolve<IMeasureExecutionService>(),
                logger,
            )
        }

        // No post-load hook and no day-started requirement. The key is ILocationRepository, which
        // the form item adapter factory and two view models resolve.
        return FactoryItem(
            "Iniciando repositorio de ubicaciones",
            factory,
            null,
            false,
            ILocationRepository::class.java.name,
        )
    }

    private fun getRutaDiaRepositoryFactory(
        logger: ILogSource
    ): FactoryItem {
        // Eight container lookups, plus a new scope and the bootstrap logger. Any of them missing
        // stops the item before the repository is built.
        val factory: () ->  IStateControlledObject = {
            RutaDiaRepository.getInstance(
                resolve<ISincapServiceClient>(),
                resolve<ILocationService>(),
                CoroutineScope(SupervisorJob() + Dispatchers.IO),
                resolve<IDataSourcesRepository>(),
                resolve<IStoreStringObjectServiceFactory>(),
                resolve<IStoreStringObjectClient>(),
                resolve<ISincronizarService>(),
                resolve<IAuthenticationRepository>(),
                resolve<ILogSourceFactory>(),
                logger
            )
        }

        // Runs once the repository is saved in the container: RutaDiaStartedChecker sets
        // isDayStarted, which decides whether later instances that require a started day are
        // awaited or deferred.
        val postLoadedAction: suspend () -> Unit = {
            RutaDiaStartedChecker(logger, this)()
        }

        // The only item in this list with a post-load hook. The day-started flag therefore changes
        // no earlier than this point in the load.
        return FactoryItem(
            "Iniciando repositorio ruta dia",
            factory,
            postLoadedAction,
            false,
            IRutaDiaRepository::class.java.name,
        )
    }

    private fun getItinerarioRepositoryFactory(): FactoryItem {
        // Resolves IVisitasRepository, so in the list it follows the visitas repository, even
        // though it is defined before it in this file.
        val factory: () ->  IStateControlledObject = {
            ItinerarioRepository.getInstance(
                resolve<IRutaDiaRepository>(),
                CoroutineScope(SupervisorJob() + Dispatchers.IO),
                resolve<ILogSourceFactory>(),
                resolve<IVisitasRepository>(),
            )
        }

        return FactoryItem(
            "Iniciando itinerario repositorio",
            factory,
            null,
            false,
            IItinerarioRepository::class.java.name,
        )
    }

    private fun getImageFormRepositoryFactory(
        logger: ILogSource
    ): FactoryItem {
        // A fresh ServiceCache is passed in on each run. Nothing in the container supplies it, so
        // it is not shared with any other item.
        val factory: () ->  IStateControlledObject = {
            ImageFormRepository.getInstance(
                resolve<IStoreImagesObjectClient>(),
                resolve<IStoreStringObjectClient>(),
                resolve<IStoreStringObjectServiceFactory>(),
                resolve<IStoreUtils>(),
                CoroutineScope(SupervisorJob() + Dispatchers.IO),
                ServiceCache(),
                resolve<ISincapServiceClient>(),
                logger
            )
        }

        return FactoryItem(
            "Iniciando imágenes repositorio",
            factory,
            null,
            false,
            IImageFormRepository::class.java.name,
        )
    }

    private fun getFormsRepositoryFactory(): FactoryItem {
        // Spelled out with explicit containsKey checks rather than a helper, using the same
        // message format. The checks run store client, store service factory, image form
        // repository, and stop at the first one missing.
        val function = {
            val storeClientName = IStoreStringObjectClient::class.java.name
            if (!singletonContainer.instances.containsKey(storeClientName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $storeClientName")
            }
            val storeClient = singletonContainer.instances[storeClientName] as IStoreStringObjectClient

            val storeFactoryName = IStoreStringObjectServiceFactory::class.java.name
            if (!singletonContainer.instances.containsKey(storeFactoryName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $storeFactoryName")
            }
            val storeFactory = singletonContainer.instances[storeFactoryName] as IStoreStringObjectServiceFactory

            val imageFormRepositoryName = IImageFormRepository::class.java.name
            if (!singletonContainer.instances.containsKey(imageFormRepositoryName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $imageFormRepositoryName")
            }
            val imageFormRepository = singletonContainer.instances[imageFormRepositoryName] as IImageFormRepository

            FormsRepository.getInstance(storeClient, storeFactory, imageFormRepository)
        }
        val name = IFormsRepository::class.java.name
        return FactoryItem("Iniciando formularios repositorio", function, null, false, name)
    }

    private fun getFormItemAdapterFactoryFactory(): FactoryItem {
        // Needs the image form, location and ruta dia repositories, which is why it comes after
        // all three. The log source factory is looked up third but passed last to getInstance.
        val function = {
            val imageFormRepositoryName = IImageFormRepository::class.java.name
            if (!singletonContainer.instances.containsKey(imageFormRepositoryName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $imageFormRepositoryName")
            }
            val imageFormRepository = singletonContainer.instances[imageFormRepositoryName] as IImageFormRepository

            val locationRepositoryName = ILocationRepository::class.java.name
            if (!singletonContainer.instances.containsKey(locationRepositoryName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $locationRepositoryName")
            }
            val locationRepository = singletonContainer.instances[locationRepositoryName] as ILocationRepository

            val logSourceFactoryName = ILogSourceFactory::class.java.name
            if (!singletonContainer.instances.containsKey(logSourceFactoryName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $logSourceFactoryName")
            }
            val logSourceFactory = singletonContainer.instances[logSourceFactoryName] as ILogSourceFactory

            val rutaDiaRepositoryName = IRutaDiaRepository::class.java.name
            if (!singletonContainer.instances.containsKey(rutaDiaRepositoryName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $rutaDiaRepositoryName")
            }
            val rutaDiaRepository = singletonContainer.instances[rutaDiaRepositoryName] as IRutaDiaRepository

            FormItemAdapterFactory.getInstance(imageFormRepository, locationRepository, rutaDiaRepository, logSourceFactory)
        }
        val name = IFormItemAdapterFactory::class.java.name
        return FactoryItem("Iniciando Form Item Adapter Factory", function, null, false, name)
    }

    private fun getVisitasHistoricoRepositoryFactory(logger: ILogSource): FactoryItem {
        // The scope is built before any lookup. The forms repository must already be registered,
        // so this item follows it.
        val function = {
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

            val storeClientName = IStoreStringObjectClient::class.java.name
            if (!singletonContainer.instances.containsKey(storeClientName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $storeClientName")
            }
            val storeClient = singletonContainer.instances[storeClientName] as IStoreStringObjectClient

            val storeFactoryName = IStoreStringObjectServiceFactory::class.java.name
            if (!singletonContainer.instances.containsKey(storeFactoryName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $storeFactoryName")
            }
            val storeFactory = singletonContainer.instances[storeFactoryName] as IStoreStringObjectServiceFactory

            val formsRepositoryName = IFormsRepository::class.java.name
            if (!singletonContainer.instances.containsKey(formsRepositoryName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $formsRepositoryName")
            }
            val formsRepository = singletonContainer.instances[formsRepositoryName] as IFormsRepository

            VisitasHistoricoRepositorio.getInstance(scope, storeClient, storeFactory, formsRepository, logger)
        }
        val name = IVisitasHistoricoRepositorio::class.java.name
        return FactoryItem("Iniciando visitas historico repositorio", function, null, false, name)
    }

    private fun getVisitasModelFactoryFactory(): FactoryItem {
        // Its only dependency is the ruta dia repository. VisitasRepository resolves
        // IVisitasModelFactory.
        val function = {
            val rutaDiaRepositoryName = IRutaDiaRepository::class.java.name
            if (!singletonContainer.instances.containsKey(rutaDiaRepositoryName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $rutaDiaRepositoryName")
            }
            val rutaDiaRepository = singletonContainer.instances[rutaDiaRepositoryName] as IRutaDiaRepository

            VisitasModelFactory.getInstance(rutaDiaRepository)
        }
        val name = IVisitasModelFactory::class.java.name
        return FactoryItem("Iniciando visitas repositorio", function, null, false, name)
    }

    private fun getVisitasRepositoryFactory(logger: ILogSource): FactoryItem {
        // Nine container lookups, plus a new scope and the bootstrap logger. The lookup order
        // differs from the argument order: the measure service is looked up fifth but passed ninth
        // of eleven, so reordering one side has to be matched against the getInstance signature.
        val function = {
            val visitasModelFactoryName = IVisitasModelFactory::class.java.name
            if (!singletonContainer.instances.containsKey(visitasModelFactoryName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $visitasModelFactoryName")
            }
            val visitasModelFactory = singletonContainer.instances[visitasModelFactoryName] as IVisitasModelFactory

            val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

            val storeClientName = IStoreStringObjectClient::class.java.name
            if (!singletonContainer.instances.containsKey(storeClientName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $storeClientName")
            }
            val storeClient = singletonContainer.instances[storeClientName] as IStoreStringObjectClient

            val storeFactoryName = IStoreStringObjectServiceFactory::class.java.name
            if (!singletonContainer.instances.containsKey(storeFactoryName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $storeFactoryName")
            }
            val storeFactory = singletonContainer.instances[storeFactoryName] as IStoreStringObjectServiceFactory

            val formsRepositoryName = IFormsRepository::class.java.name
            if (!singletonContainer.instances.containsKey(formsRepositoryName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $formsRepositoryName")
            }
            val formsRepository = singletonContainer.instances[formsRepositoryName] as IFormsRepository

            val measureServiceName = IMeasureExecutionService::class.java.name
            if (!singletonContainer.instances.containsKey(measureServiceName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $measureServiceName")
            }
            val measureExecutionService = singletonContainer.instances[measureServiceName] as IMeasureExecutionService

            val sincronizarManagerName = ISincronizarManager::class.java.name
            if (!singletonContainer.instances.containsKey(sincronizarManagerName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $sincronizarManagerName")
            }
            val sincronizarManager = singletonContainer.instances[sincronizarManagerName] as ISincronizarManager

            val sincapClientName = ISincapServiceClient::class.java.name
            if (!singletonContainer.instances.containsKey(sincapClientName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $sincapClientName")
            }
            val sincapClient = singletonContainer.instances[sincapClientName] as ISincapServiceClient

            val historicoRepositorioName = IVisitasHistoricoRepositorio::class.java.name
            if (!singletonContainer.instances.containsKey(historicoRepositorioName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $historicoRepositorioName")
            }
            val historicoRepositorio = singletonContainer.instances[historicoRepositorioName] as IVisitasHistoricoRepositorio

            val imageFormRepositoryName = IImageFormRepository::class.java.name
            if (!singletonContainer.instances.containsKey(imageFormRepositoryName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $imageFormRepositoryName")
            }
            val imageFormRepository = singletonContainer.instances[imageFormRepositoryName] as IImageFormRepository

            VisitasRepository.getInstance(
                visitasModelFactory,
                scope,
                storeClient,
                storeFactory,
                formsRepository,
                logger,
                sincronizarManager,
                sincapClient,
                measureExecutionService,
                historicoRepositorio,
                imageFormRepository,
            )
        }
        val name = IVisitasRepository::class.java.name
        return FactoryItem("Iniciando visitas repositorio", function, null, false, name)
    }

    private fun getAgendaRepositorioFactory(): FactoryItem {
        // Needs only the Sincap client. Both agenda view models resolve IAgendaRepositorio.
        val function = {
            val sincapClientName = ISincapServiceClient::class.java.name
            if (!singletonContainer.instances.containsKey(sincapClientName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $sincapClientName")
            }
            val sincapClient = singletonContainer.instances[sincapClientName] as ISincapServiceClient

            AgendaRepositorio.getInstance(sincapClient)
        }
        val name = IAgendaRepositorio::class.java.name
        return FactoryItem("Iniciando itinerario repositorio", function, null, false, name)
    }

    // Looks up the registered instance for T by its class name; fails when none was registered.
    private inline fun <reified T : Any> resolveInstance(): T {
        // When called as this.resolveInstance() with no type argument, T is inferred from the
        // getInstance parameter it fills. The key is that parameter's declared type name, so
        // reordering those parameters changes which types are looked up.
        val name = T::class.java.name
        if (!singletonContainer.instances.containsKey(name)) {
            throw InstanceNotFoundException(
                "${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $name"
            )
        }
        return singletonContainer.instances[name] as T
    }

    private fun getLoggerWrapperFactory(): FactoryItem {
        return FactoryItem(
            "Iniciando Logger Wrapper",
            {
                // Takes no dependencies.
                LoggerWrapper.getInstance()

            },
            null,
            false,
            ILoggerWrapper::class.java.name
        )
    }

    private fun getFormModelProviderFactory(): FactoryItem {
        return FactoryItem(
            "Iniciando FormModelProvider",
            {
                // Resolves ILogSourceFactory explicitly by type argument.
                FormModelProvider.getInstance(resolveInstance<ILogSourceFactory>())

            },
            null,
            false,
            IFormModelProvider::class.java.name
        )
    }

    private fun getJavascriptEvaluatorFactory(
        loggerFactory:ILogSource
    ): FactoryItem {
        return FactoryItem(
            "Iniciando Javascript Evaluator",
            {
                // The four inferred lookups take their types from
                // JavascriptEvaluator.getInstance's parameters, and each of those types must
                // already be registered. The logger argument is the bootstrap log source, not a
                // factory, despite the parameter name loggerFactory.
                JavascriptEvaluator.getInstance(
                    resolveInstance(),
                    resolveInstance(),
                    CoroutineScope(SupervisorJob() + Dispatchers.IO),
                    resolveInstance(),
                    resolveInstance(),
                    loggerFactory
                )
            },
            null,
            false,
            IJavascriptEvaluator::class.java.name
        )
    }

    private fun getFormEvaluatorContainerFactory(
    ): FactoryItem {
        return FactoryItem(
            "Iniciando Javascript Evaluator",
            {
                // Two lookups inferred from FormEvaluatorContainer.getInstance's parameter types.
                // It comes after the JavaScript evaluator, which it may depend on through that
                // inference.
                FormEvaluatorContainer.getInstance(
                    this.resolveInstance(),
                    this.resolveInstance())
            },
            null,
            false,
            IFormEvaluatorContainer::class.java.name
        )
    }

    private fun getFormOperationServiceFactoryFactory(
    ): FactoryItem {
        return FactoryItem(
            "Iniciando Forms Navigation Service",
            {
                // Seven lookups, all inferred from the parameter types of
                // FormOperationsServiceFactory.getInstance. They run left to right, and the first
                // missing one throws.
                FormOperationsServiceFactory.getInstance(
                    this.resolveInstance(),
                    this.resolveInstance(),
                    this.resolveInstance(),
                    this.resolveInstance(),
                    this.resolveInstance(),
                    this.resolveInstance(),
                    this.resolveInstance()
                )
            },
            null,
            false,
            IFormOperationsServiceFactory::class.java.name
        )
    }

    private fun getNavigationServiceFactory(): FactoryItem {
        return FactoryItem(
            "Iniciando servicio de navegación",
            {
                // The annotated locals fix the inferred types, so the two navigation repositories
                // are looked up by their concrete class names, matching how they were registered.
                val authenticationRepository: IAuthenticationRepository = this.resolveInstance()
                val navigationInMemoryRepository: NavigationInMemoryRepository = this.resolveInstance()
                val navigationRepository: NavigationRepository = this.resolveInstance()
                NavigationService.getInstance(
                    navigationRepository,
                    authenticationRepository,
                    navigationInMemoryRepository,
                    this.resolveInstance<ILogSourceFactory>()
                )
            },
            null,
            false,
            INavigationService::class.java.name
        )
    }

    private fun getPreDefinedActionsFactory(): FactoryItem {
        return FactoryItem(
            "Iniciando módulo de autenticación",
            {
                // Resolves INavigationService, registered by the item just before this one.
                val logSourceFactory: ILogSourceFactory = this.resolveInstance()
                PreDefinedActions.getInstance(
                    this.resolveInstance<INavigationService>(),
                    logSourceFactory
                )
            },
            null,
            false,
            IPreDefinedActions::class.java.name

        )
    }

    /**
     * Obtiene del contenedor la instancia registrada para el tipo indicado.
     * Lanza InstanceNotFoundException si no hay ninguna registrada.
     */
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T : Any> SingletonContainer.resolveInstance () : T {
        // The extension variant, called with singletonContainer as its receiver by the view model
        // factories. The check and cast match the other helpers.
        val name = T::class.java.name
        if (!instances.containsKey(name)) {
            throw InstanceNotFoundException("$logPrefix No se encontró registrada una instancia para el tipo $name")
        }
        return instances[name] as T
    }

    /**
     * Devuelve los elementos que se usan para la instancia del servicio en el contendor de singleton.
     */
    private fun getAuthenticationViewModelFactory () : FactoryItem {

        // Named arguments tie each inferred lookup to a parameter name rather than a position. A
        // new IO scope is passed as coroutineScope.
        val functionCallback: () -> IStateControlledObject = {

            AuthenticationViewModel.getInstance(
                // region Parámetros para la instancia

                authenticationRepository = singletonContainer.resolveInstance(),
                deviceInfoProvider = singletonContainer.resolveInstance(),
                coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
                measureExecutionService = singletonContainer.resolveInstance(),
                logSourceFactory = singletonContainer.resolveInstance(),
                navigationService = singletonContainer.resolveInstance()

                // endregion
            )

        }

        // requireDayStarted is written out as false even though that is the default.
        return FactoryItem(
            action = "Iniciando módulo de autenticación",
            factory = functionCallback,
            postLoadedAction = null,
            requireDayStarted = false,

            type = IAuthenticationViewModel::class.java.name
        )
    }

    /**
     * Five arguments, four of them inferred lookups, plus its own IO scope.
     */
    private fun getSystemSettingsViewModelFactory () : FactoryItem {

        val functionCallback: () -> IStateControlledObject = {

            SystemSettingsViewModel.getInstance(
                // region Parámetros para la instancia

                internetSettingsRepository = singletonContainer.resolveInstance(),
                navigationService = singletonContainer.resolveInstance(),
                logSourceFactory = singletonContainer.resolveInstance(),
                deviceInfoProvider = singletonContainer.resolveInstance(),
                coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

                // endregion
            )

        }

        // Registered under the concrete SystemSettingsViewModel class name rather than an
        // interface, so a lookup must ask for that class.
        return FactoryItem(
            action = "Iniciando módulo de sistema",
            factory = functionCallback,
            postLoadedAction = null,
            requireDayStarted = false,

            type = SystemSettingsViewModel::class.java.name
        )
    }

    private fun getInternetSettingsModelFactory () : FactoryItem {

        // Four inferred lookups, including the Sincap client and the internet settings repository,
        // and no scope.
        val functionCallback: () -> IStateControlledObject = {

            InternetSettingsViewModel.getInstance(
                // region Parámetros para la instancia

                navigationService = singletonContainer.resolveInstance(),
                internetSettingsRepository = singletonContainer.resolveInstance(),
                sincapServiceClient = singletonContainer.resolveInstance(),
                logSourceFactory = singletonContainer.resolveInstance()

                // endregion
            )

        }

        // Also keyed by the concrete class, InternetSettingsViewModel.
        return FactoryItem(
            action = "Iniciando módulo de configuración de red",
            factory = functionCallback,
            postLoadedAction = null,
            requireDayStarted = false,

            type = InternetSettingsViewModel::class.java.name
        )
    }

    private fun getRouteStateViewModelFactory () : FactoryItem {

        // Nine lookups, including IBootstrapService, which resolves to this service, and
        // IStringResourceProvider. It is the only item here that resolves either of them.
        val functionCallback: () -> IStateControlledObject = {

            RouteStateViewModel.getInstance(
                // region Parámetros para la instancia

                versionRepository = singletonContainer.resolveInstance(),
                rutaDiaRepository = singletonContainer.resolveInstance(),
                coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
                downloadService = singletonContainer.resolveInstance(),
                installService = singletonContainer.resolveInstance(),
                navigationService = singletonContainer.resolveInstance(),
                bootstrapService = singletonContainer.resolveInstance(),
                measureExecutionService = singletonContainer.resolveInstance(),
                stringResourceProvider = singletonContainer.resolveInstance(),
                logSourceFactory = singletonContainer.resolveInstance()

                // endregion
            )

        }

        // Keyed by the interface IRouteStateViewModel, unlike the two settings view models before
        // it.
        return FactoryItem(
            action = "Iniciando Route State View Model",
            factory = functionCallback,
            postLoadedAction = null,
            requireDayStarted = false,

            type = IRouteStateViewModel::class.java.name
        )
    }

    /**
     * Factory para crear la instancia del viewmodel IItinerarioViewModel
     */
    private fun getItinerarioViewModelFactory(): FactoryItem {
        // This lambda is typed () -> ISharedViewModel. It fits FactoryItem's () ->
        // IStateControlledObject because function return types are covariant, which requires
        // ISharedViewModel to be a subtype of IStateControlledObject.
        val getInstance: () -> ISharedViewModel = {
            // Cada dependencia se obtiene del contenedor de singletons; si no está registrada se lanza InstanceNotFoundException
            val repositoryName = IItinerarioRepository::class.java.name
            if (singletonContainer.instances.containsKey(repositoryName) == false) {
                // The checks run in the order written and stop at the first missing type, so each
                // attempt reports only one missing registration. The message starts with logPrefix
                // and names the full Java name, for example
                // "com.ixlatix.sincap.repositories.itinerario.IItinerarioRepository".
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $repositoryName")
            }
            val repository = singletonContainer.instances[repositoryName] as IItinerarioRepository

            // Ámbito de corrutinas propio del ViewModel sobre Dispatchers.IO
            val coroutineLifeCycle = CoroutineScope(SupervisorJob() + Dispatchers.IO)

            val navigationServiceName = INavigationService::class.java.name
            if (singletonContainer.instances.containsKey(navigationServiceName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $navigationServiceName")
            }
            val navigationService = singletonContainer.instances[navigationServiceName] as INavigationService

            val repositoryRutaDiaName = IRutaDiaRepository::class.java.name
            if (singletonContainer.instances.containsKey(repositoryRutaDiaName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $repositoryRutaDiaName")
            }
            val repositoryRutaDia = singletonContainer.instances[repositoryRutaDiaName] as IRutaDiaRepository

            val measureExecutionServiceName = IMeasureExecutionService::class.java.name
            if (singletonContainer.instances.containsKey(measureExecutionServiceName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $measureExecutionServiceName")
            }
            val measureExecutionService = singletonContainer.instances[measureExecutionServiceName] as IMeasureExecutionService

            val logSourceFactoryName = ILogSourceFactory::class.java.name
            if (singletonContainer.instances.containsKey(logSourceFactoryName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $logSourceFactoryName")
            }
            val logSourceFactory = singletonContainer.instances[logSourceFactoryName] as ILogSourceFactory

            ItinerarioViewModel.getInstance(
                repository,
                coroutineLifeCycle,
                navigationService,
                repositoryRutaDia,
                measureExecutionService,
                logSourceFactory)
        }
        // Positional: no hook, not deferred, keyed by IItinerarioViewModel.
        return FactoryItem("Iniciando Route State View Model", getInstance, null, false, IItinerarioViewModel::class.java.name)
    }

    /**
     * Factory para crear la instancia del viewmodel IDireccionEntregaDetailViewModel
     */
    private fun getDireccionEntregaViewModelFactory(): FactoryItem {
        // Needs the itinerario and visitas repositories, both registered earlier, plus navigation,
        // logging and measurement. Each view model of this kind gets its own scope.
        val getInstance: () -> ISharedViewModel = {
            // Cada dependencia se obtiene del contenedor de singletons; si no está registrada se lanza InstanceNotFoundException
            val repositoryName = IItinerarioRepository::class.java.name
            if (singletonContainer.instances.containsKey(repositoryName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $repositoryName")
            }
            val repository = singletonContainer.instances[repositoryName] as IItinerarioRepository

            val repositoryVisitaName = IVisitasRepository::class.java.name
            if (singletonContainer.instances.containsKey(repositoryVisitaName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $repositoryVisitaName")
            }
            val repositoryVisita = singletonContainer.instances[repositoryVisitaName] as IVisitasRepository

            // Ámbito de corrutinas propio del ViewModel sobre Dispatchers.IO
            val coroutineLifeCycle = CoroutineScope(SupervisorJob() + Dispatchers.IO)

            val navigationServiceName = INavigationService::class.java.name
            if (singletonContainer.instances.containsKey(navigationServiceName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $navigationServiceName")
            }
            val navigationService = singletonContainer.instances[navigationServiceName] as INavigationService

            val logSourceFactoryName = ILogSourceFactory::class.java.name
            if (singletonContainer.instances.containsKey(logSourceFactoryName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $logSourceFactoryName")
            }
            val logSourceFactory = singletonContainer.instances[logSourceFactoryName] as ILogSourceFactory

            val measureExecutionServiceName = IMeasureExecutionService::class.java.name
            if (singletonContainer.instances.containsKey(measureExecutionServiceName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $measureExecutionServiceName")
            }
            val measureExecutionService = singletonContainer.instances[measureExecutionServiceName] as IMeasureExecutionService

            DireccionEntregaDetailViewModel.getInstance(
                repository,
                repositoryVisita,
                coroutineLifeCycle,
                navigationService,
                logSourceFactory,
                measureExecutionService)
        }
        return FactoryItem("Iniciando Direccion Entrega Detalle View Model", getInstance, null, false, IDireccionEntregaDetailViewModel::class.java.name)
    }

    /**
     * Factory para crear la instancia del viewmodel IVisitaViewModel
     */
    private fun getVisitaViewModelFactory(): FactoryItem {
        // Seven lookups. The form operations factory is the dependency registered latest, so this
        // item must stay after it.
        val getInstance: () -> ISharedViewModel = {
            // Cada dependencia se obtiene del contenedor de singletons; si no está registrada se lanza InstanceNotFoundException
            val repositoryVisitaName = IVisitasRepository::class.java.name
            if (singletonContainer.instances.containsKey(repositoryVisitaName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $repositoryVisitaName")
            }
            val repositoryVisita = singletonContainer.instances[repositoryVisitaName] as IVisitasRepository

            val logSourceFactoryName = ILogSourceFactory::class.java.name
            if (singletonContainer.instances.containsKey(logSourceFactoryName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $logSourceFactoryName")
            }
            val logSourceFactory = singletonContainer.instances[logSourceFactoryName] as ILogSourceFactory

            val measureExecutionServiceName = IMeasureExecutionService::class.java.name
            if (singletonContainer.instances.containsKey(measureExecutionServiceName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $measureExecutionServiceName")
            }
            val measureExecutionService = singletonContainer.instances[measureExecutionServiceName] as IMeasureExecutionService

            val coroutineLifeCycle = CoroutineScope(SupervisorJob() + Dispatchers.IO)

            val navigationServiceName = INavigationService::class.java.name
            if (singletonContainer.instances.containsKey(navigationServiceName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $navigationServiceName")
            }
            val navigationService = singletonContainer.instances[navigationServiceName] as INavigationService

            val repositoryFormularioName = IFormsRepository::class.java.name
            if (singletonContainer.instances.containsKey(repositoryFormularioName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $repositoryFormularioName")
            }
            val repositoryFormulario = singletonContainer.instances[repositoryFormularioName] as IFormsRepository

            val repositoryLocationName = ILocationRepository::class.java.name
            if (singletonContainer.instances.containsKey(repositoryLocationName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $repositoryLocationName")
            }
            val repositoryLocation = singletonContainer.instances[repositoryLocationName] as ILocationRepository

            val formsOperationsServiceFactoryName = IFormOperationsServiceFactory::class.java.name
            if (singletonContainer.instances.containsKey(formsOperationsServiceFactoryName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $formsOperationsServiceFactoryName")
            }
            val formsOperationsServiceFactory = singletonContainer.instances[formsOperationsServiceFactoryName] as IFormOperationsServiceFactory

            VisitaViewModel.getInstance(
                repositoryVisita,
                logSourceFactory,
                measureExecutionService,
                coroutineLifeCycle,
                navigationService,
                repositoryFormulario,
                repositoryLocation,
                formsOperationsServiceFactory)
        }
        return FactoryItem("Iniciando Visita View Model", getInstance, null, false, IVisitaViewModel::class.java.name)
    }

    /**
     * Factory para crear la instancia del viewmodel IFormsViewModel
     */
    private fun getFormsViewModelFactory(): FactoryItem {
        // Resolves the visitas repository and the form operations factory, so it shares the
        // constraints of the visita view model.
        val getInstance: () -> ISharedViewModel = {
            // Cada dependencia se obtiene del contenedor de singletons; si no está registrada se lanza InstanceNotFoundException
            val repositoryName = IVisitasRepository::class.java.name
            if (singletonContainer.instances.containsKey(repositoryName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $repositoryName")
            }
            val repository = singletonContainer.instances[repositoryName] as IVisitasRepository

            val measureExecutionServiceName = IMeasureExecutionService::class.java.name
            if (singletonContainer.instances.containsKey(measureExecutionServiceName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $measureExecutionServiceName")
            }
            val measureExecutionService = singletonContainer.instances[measureExecutionServiceName] as IMeasureExecutionService

            val coroutineLifeCycle = CoroutineScope(SupervisorJob() + Dispatchers.IO)

            val formOperationsServiceFactoryName = IFormOperationsServiceFactory::class.java.name
            if (singletonContainer.instances.containsKey(formOperationsServiceFactoryName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $formOperationsServiceFactoryName")
            }
            val formOperationsServiceFactory = singletonContainer.instances[formOperationsServiceFactoryName] as IFormOperationsServiceFactory

            val navigationServiceName = INavigationService::class.java.name
            if (singletonContainer.instances.containsKey(navigationServiceName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $navigationServiceName")
            }
            val navigationService = singletonContainer.instances[navigationServiceName] as INavigationService

            val logSourceFactoryName = ILogSourceFactory::class.java.name
            if (singletonContainer.instances.containsKey(logSourceFactoryName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $logSourceFactoryName")
            }
            val logSourceFactory = singletonContainer.instances[logSourceFactoryName] as ILogSourceFactory

            FormsViewModel.getInstance(repository,
                measureExecutionService,
                coroutineLifeCycle,
                formOperationsServiceFactory,
                navigationService,
                logSourceFactory)
        }
        return FactoryItem("Iniciando Forms View Model", getInstance, null, false, IFormsViewModel::class.java.name)
    }

    // Agenda Services
    private fun getAgendaViewModelFactory(): FactoryItem {
            // createFactoryHelper derives the key from IAgendaViewModel, so no type string is
            // written here.
            return createFactoryHelper<IAgendaViewModel>(
                action = "Iniciando Agenda View Model",
                factory = {
                    val agendaRepositorioType = IAgendaRepositorio::class.java.name
                    if (!singletonContainer.instances.containsKey(agendaRepositorioType)) {
                        throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $agendaRepositorioType")
                    }
                    val agendaRepositorio = singletonContainer.instances[agendaRepositorioType] as IAgendaRepositorio

                    val navigationServiceType = INavigationService::class.java.name
                    if (!singletonContainer.instances.containsKey(navigationServiceType)) {
                        throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $navigationServiceType")
                    }
                    val navigationService = singletonContainer.instances[navigationServiceType] as INavigationService

                    val viewModelScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

                    val measureExecutionServiceType = IMeasureExecutionService::class.java.name
                    if (!singletonContainer.instances.containsKey(measureExecutionServiceType)) {
                        throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $measureExecutionServiceType")
                    }
                    val measureExecutionService = singletonContainer.instances[measureExecutionServiceType] as IMeasureExecutionService

                    val logSourceFactoryType = ILogSourceFactory::class.java.name
                    if (!singletonContainer.instances.containsKey(logSourceFactoryType)) {
                        throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $logSourceFactoryType")
                    }
                    val logSourceFactory = singletonContainer.instances[logSourceFactoryType] as ILogSourceFactory

                    AgendaViewModel.getInstance(
                        agendaRepositorio = agendaRepositorio,
                        navigationService = navigationService,
                        coroutineScope = viewModelScope,
                        measureExecutionService = measureExecutionService,
                        logSourceFactory = logSourceFactory)
                },
                requireDayStarted = false
            )
        }

    private fun getEditarAgendaViewModelFactory(): FactoryItem {
            // The same four dependencies and its own scope as the agenda view model, keyed by
            // IEditarAgendaViewModel.
            return createFactoryHelper<IEditarAgendaViewModel>(
                action = "Iniciando Editar Agenda View Model",
                factory = {
                    val agendaRepositorioType = IAgendaRepositorio::class.java.name
                    if (!singletonContainer.instances.containsKey(agendaRepositorioType)) {
                        throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $agendaRepositorioType")
                    }
                    val agendaRepositorio = singletonContainer.instances[agendaRepositorioType] as IAgendaRepositorio

                    val navigationServiceType = INavigationService::class.java.name
                    if (!singletonContainer.instances.containsKey(navigationServiceType)) {
                        throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $navigationServiceType")
                    }
                    val navigationService = singletonContainer.instances[navigationServiceType] as INavigationService

                    val viewModelScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

                    val measureExecutionServiceType = IMeasureExecutionService::class.java.name
                    if (!singletonContainer.instances.containsKey(measureExecutionServiceType)) {
                        throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $measureExecutionServiceType")
                    }
                    val measureExecutionService = singletonContainer.instances[measureExecutionServiceType] as IMeasureExecutionService

                    val logSourceFactoryType = ILogSourceFactory::class.java.name
                    if (!singletonContainer.instances.containsKey(logSourceFactoryType)) {
                        throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $logSourceFactoryType")
                    }
                    val logSourceFactory = singletonContainer.instances[logSourceFactoryType] as ILogSourceFactory

                    EditarAgendaViewModel.getInstance(
                        agendaRepositorio = agendaRepositorio,
                        navigationService = navigationService,
                        coroutineScope = viewModelScope,
                        measureExecutionService = measureExecutionService,
                        logSourceFactory = logSourceFactory)
                },
                requireDayStarted = false
            )
        }

    // Terminar Ruta
    private fun getTerminarRutaViewModelFactory(): FactoryItem {
            // The key comes from ITerminarRutaViewModel. The scope is created inline as the last
            // argument, so it is built only after all six lookups succeed.
            return createFactoryHelper<ITerminarRutaViewModel>(
                action = "Iniciando Editar Agenda View Model",
                factory = {
                    val visitasRepositorioType = IVisitasRepository::class.java.name
                    if (!singletonContainer.instances.containsKey(visitasRepositorioType)) {
                        throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $visitasRepositorioType")
                    }
                    val visitasRepositorio = singletonContainer.instances[visitasRepositorioType] as IVisitasRepository

                    val locationRepositorioType = ILocationRepository::class.java.name
                    if (!singletonContainer.instances.containsKey(locationRepositorioType)) {
                        throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $locationRepositorioType")
                    }
                    val locationRepositorio = singletonContainer.instances[locationRepositorioType] as ILocationRepository

                    val navigationServiceType = INavigationService::class.java.name
                    if (!singletonContainer.instances.containsKey(navigationServiceType)) {
                        throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $navigationServiceType")
                    }
                    val navigationService = singletonContainer.instances[navigationServiceType] as INavigationService

                    val rutaDiaRepositoryType = IRutaDiaRepository::class.java.name
                    if (!singletonContainer.instances.containsKey(rutaDiaRepositoryType)) {
                        throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $rutaDiaRepositoryType")
                    }
                    val rutaDiaRepository = singletonContainer.instances[rutaDiaRepositoryType] as IRutaDiaRepository

                    val measureExecutionServiceType = IMeasureExecutionService::class.java.name
                    if (!singletonContainer.instances.containsKey(measureExecutionServiceType)) {
                        throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $measureExecutionServiceType")
                    }
                    val measureExecutionService = singletonContainer.instances[measureExecutionServiceType] as IMeasureExecutionService

                    val logSourceFactoryType = ILogSourceFactory::class.java.name
                    if (!singletonContainer.instances.containsKey(logSourceFactoryType)) {
                        throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $logSourceFactoryType")
                    }
                    val logSourceFactory = singletonContainer.instances[logSourceFactoryType] as ILogSourceFactory

                    TerminarRutaViewModel.getInstance(
                        visitasRepository = visitasRepositorio,
                        locationRepository = locationRepositorio,
                        navigationService = navigationService,
                        rutaDiaRepository = rutaDiaRepository,
                        measureExecutionService = measureExecutionService,
                        logSourceFactory = logSourceFactory,
                        coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO))
                },
                requireDayStarted = false
            )
        }

    /**
     * A recipe, not an instance. factory produces the object, type is the exact container key that
     * lookups must match, and action is the label used for progress. postLoadedAction is an
     * optional suspend hook, set only on the ruta dia item. requireDayStarted defaults to false
     * and is false for every item built in this class.
     */
    data class FactoryItem(
        val action: String,
        val factory: () -> IStateControlledObject,
        val postLoadedAction: (suspend () -> Unit)? = null,
        val requireDayStarted: Boolean = false,
        val type: String,
    )

    /**
     * Inline with reified T, so T::class is available at runtime to fill type. The lambdas are
     * noinline because they are stored in FactoryItem, not called here. For example, T =
     * IAgendaViewModel gives type "com.ixlatix.sincap.viewmodels.agenda.IAgendaViewModel".
     */
    private inline fun <reified T: IStateControlledObject> createFactoryHelper(
        action: String,
        noinline factory: () -> T,
        noinline postLoadedAction: (suspend () -> Unit)? = null,
        requireDayStarted: Boolean
    ) : FactoryItem {

        /**
         * postLoadedAction keeps its default of null, because none of the three callers passes
         * one.
         */
        return FactoryItem(
            action = action,
            factory = factory,
            postLoadedAction = postLoadedAction,
            requireDayStarted = requireDayStarted,
            type = T::class.java.name,)
    }

    /**
     * Private, and its only caller here is loadPendingInstances. Once the flag is true,
     * waitToBeLoaded stops deferring and waits on every instance.
     */
    private fun enableRequireDayStarted () {
        isDayStarted = true
    }

    companion object {

        /**
         * Holds the single service. It is null until the first getInstance call.
         */
        private var intance: BootstrapService?= null

        /**
         * The first call's arguments build the service. Later calls return it and ignore their own
         * arguments, even a different container or application.
         */
        fun getInstance(
            application: Application,
            singletonContainer: SingletonContainer,
            measureExecutionService: IMeasureExecutionService,
            logSourceFactory: ILogSourceFactory
        )
                : BootstrapService {
            // Checked once without the lock for the common case, and again inside
            // synchronized(this), so two threads racing on the first call construct only one
            // service.
            return intance ?: synchronized(this){
                intance ?: BootstrapService(
                    application,
                    singletonContainer,
                    measureExecutionService,
                    logSourceFactory).apply {
                    // apply stores the new object in the field before it is returned, so the next
                    // caller's check finds it.
                    intance = this
                }
            }
        }
    }
}
