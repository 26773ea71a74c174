/*
 * Drives the route-state screen. Loading first compares the server's reported version with the
 * installed one; when they differ it downloads and installs the new build and stops there, and
 * otherwise it fetches the RutaDia status into a state flow. Initializing loads the route and
 * pending instances, shows their progress messages through the base view model's working-action
 * calls, and then navigates to the itinerary. Both public actions launch on the injected scope and
 * return at once, so callers see results only through the exposed flows. A single shared instance
 * is kept for the whole process.
 */
package com.ixlatix.sincap.viewmodels.routestate

import android.annotation.SuppressLint
import com.ixlatix.sincap.R
import com.ixlatix.sincap.repositories.rutadia.IRutaDiaRepository
import com.ixlatix.sincap.repositories.version.IVersionRepository
import com.ixlatix.sincap.services.bootstrap.IBootstrapService
import com.ixlatix.sincap.services.download.IDownloadService
import com.ixlatix.sincap.services.httpservices.dtos.rutadia.RutaDiaEstatusResponse
import com.ixlatix.sincap.services.install.IInstallService
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.metrics.measures.IMeasureExecutionService
import com.ixlatix.sincap.services.navigation.INavigationService
import com.ixlatix.sincap.services.stringprovider.IStringResourceProvider
import com.ixlatix.sincap.viewmodels.common.BaseViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The constructor is private, so instances come only from getInstance, and the collaborators are
 * those of whichever caller creates it first.
 */
class RouteStateViewModel private constructor(
	private val versionRepository: IVersionRepository,
	private val rutaDiaRepository: IRutaDiaRepository,
	private val coroutineScope: CoroutineScope,
	private val downloadService: IDownloadService,
	private val installService: IInstallService,
	private val navigationService: INavigationService,
	private val bootstrapService: IBootstrapService,
	private val measureExecutionService: IMeasureExecutionService,
	private val stringResourceProvider: IStringResourceProvider,
	private val logSourceFactory: ILogSourceFactory
) : BaseViewModel(), IRouteStateViewModel {

	companion object {
		/**
		 * Volatile makes a write from one thread visible to the unlocked read in getInstance's
		 * fast path.
		 */
		@Volatile
		@SuppressLint("StaticFieldLeak")
		private var sharedInstance: RouteStateViewModel? = null

		fun getInstance(
			versionRepository: IVersionRepository,
			rutaDiaRepository: IRutaDiaRepository,
			coroutineScope: CoroutineScope,
			downloadService: IDownloadService,
			installService : IInstallService,
			navigationService: INavigationService,
			bootstrapService : IBootstrapService,
			measureExecutionService : IMeasureExecutionService,
			stringResourceProvider : IStringResourceProvider,
			logSourceFactory : ILogSourceFactory
		): RouteStateViewModel {
			// Double-checked locking: the check is repeated inside synchronized so two threads
			// racing on the first call still create one instance; arguments passed on any later
			// call are ignored.
			return sharedInstance ?: synchronized(this) {
				sharedInstance ?: RouteStateViewModel(
					versionRepository,
					rutaDiaRepository,
					coroutineScope,
					downloadService,
					installService,
					navigationService,
					bootstrapService,
					measureExecutionService,
					stringResourceProvider,
					logSourceFactory
				).also { sharedInstance = it }
			}
		}
	}

	private val logPrefix = "[RouteStateViewModel]"

	/**
	 * Starts as true and nothing in this class changes it, so observers always see the state as
	 * loaded.
	 */
	override val isStateLoaded: StateFlow<Boolean> = MutableStateFlow(true)

	/**
	 * Holds the failure of the latest load run; each run resets it to null so an old error does
	 * not survive a retry.
	 */
	private val _errorWhileGettingRouteSate= MutableStateFlow<Throwable?>(null)
	override val errorWhileGettingRouteSate: StateFlow<Throwable?>
		get() = _errorWhileGettingRouteSate

	/**
	 * Stays null until a status fetch succeeds; it keeps its previous value when a run stops for
	 * an update or fails.
	 */
	private val _rutaDiaEstatus = MutableStateFlow<RutaDiaEstatusResponse?>(null)
	override val rutaDiaEstatus: StateFlow<RutaDiaEstatusResponse?>
		get() = _rutaDiaEstatus

	override fun loadRouteState() {
		val logger = logSourceFactory.createLogSource(this::class.java.simpleName)
		// Returns immediately; the work runs on the injected scope and reports only through the
		// flows.
		coroutineScope.launch {
			internalLoadRouteState(logger)
		}
	}

	override fun initRouteState() {
		val logger = logSourceFactory.createLogSource(this::class.java.simpleName)
		coroutineScope.launch {
			internalInitRouteState(logger)
		}
	}

	private suspend fun internalLoadRouteState(logger: ILogSource) {
		try {
			measureExecutionService.measureExecution("Action.CargarEstadoRutaDia", logger){
				_errorWhileGettingRouteSate.value = null
				val isNewVersionSetup = checkAndInstallNewVersionIfNeedIt(logger)
				// This exits only the lambda. The finally block still clears the working action,
				// and the status fetch is skipped.
				if (isNewVersionSetup) {
					return@measureExecution
				}

				setWorkingCurrentAction(stringResourceProvider.getString(R.string.routestate_checking_route_state))
				_rutaDiaEstatus.value = rutaDiaRepository.getRutaDiaEstatus(logger)
			}
		} catch (th: Throwable) {
			// Load failures go into the error flow for the screen, unlike initRouteState, which
			// uses the base handler.
			_errorWhileGettingRouteSate.value = th
		}
		finally {
			clearWorkingCurrentAction()
		}
	}

	private suspend fun internalInitRouteState(logger : ILogSource){
		try {
			measureExecutionService.measureExecution("Action.IniciarRutaDia", logger){
				clearErrorWrapperStateFlow()
				setWorkingCurrentAction(stringResourceProvider.getString(R.string.routestate_loading_route_state))
				// The steps run in order, and a throw in any of them skips the rest, so navigation
				// happens only after both loads complete.
				rutaDiaRepository.cargarRutaDia(logger){ message -> setWorkingCurrentAction(message) }
				bootstrapService.loadPendingInstances({ message -> setWorkingCurrentAction(message) }, logger)
				navigationService.navigateToItinerario(logger)
			}
		}
		catch(th: Throwable){
			onUnexpectedError("iniciando ruta", th)
		}
		finally {
			clearWorkingCurrentAction()
		}
	}

	/**
	 * Returns true once installation has been requested and false when the versions match;
	 * download or install errors reach the caller's catch.
	 */
	private suspend fun checkAndInstallNewVersionIfNeedIt(logger: ILogSource) : Boolean {
		setWorkingCurrentAction(stringResourceProvider.getString(R.string.routestate_checking_new_version))
		val response = versionRepository.checkVersion(logger)
		// "26.01.27.1152" is the version of the installed build
		if(response.currentVersion != "26.01.27.1152"){
			logger.information("$logPrefix Nueva version disponible, " +
					"\r\nversión instalada: 26.01.27.1152 \r\n" +
					"versión disponible ${response.currentVersion} \r\nRuta: ${response.downloadPath}")
			setWorkingCurrentAction(stringResourceProvider.getString(R.string.routestate_downloading_new_version) + " ${response.currentVersion} Ruta: ${response.downloadPath}")
			val downloadedApk = downloadService.downloadNewVersion(response.downloadPath, logger)
			setWorkingCurrentAction(stringResourceProvider.getString(R.string.routestate_init_installing_new_version))
			logger.information( "$logPrefix Aplicación descargada en ${downloadedApk.location}, solicitando iniciar instalación")
			installService.installApk(downloadedApk.location, logger)
			// True tells internalLoadRouteState to stop instead of fetching the route status.
			return true
		}

		return false
	}
}
