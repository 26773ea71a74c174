/*
 * Holds the system settings screen state as StateFlows. loadSetting launches a coroutine on the
 * injected scope. Under the shared mutex, that coroutine raises the loading flag, wraps the
 * repository's base URL in a value object and lowers the flag. The device id is read once, when
 * the instance is built. goBack hands control to the navigation service. Callers share one
 * instance, built lazily by getInstance.
 */
package com.ixlatix.sincap.viewmodels.settings

import com.ixlatix.sincap.repositories.internetsettings.IInternetSettingsRepository
import com.ixlatix.sincap.services.device.IDeviceInfoProvider
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.navigation.INavigationService
import com.ixlatix.sincap.services.store.IStateControlledObject
import com.ixlatix.sincap.utils.mutex.mutexSafeRun
import com.ixlatix.sincap.viewmodels.settings.valueobjects.SystemSettingsValueObject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

class SystemSettingsViewModel private constructor(
    private val internetSettingsRepository: IInternetSettingsRepository,
    private val navigationService: INavigationService,
    private val logSourceFactory: ILogSourceFactory,
    private val deviceInfoProvider: IDeviceInfoProvider,
    private val coroutineScope: CoroutineScope
) : IStateControlledObject {
    val logSourceName: String = this::class.java.simpleName
    
    /**
     * Starts as true and is never changed in this class, so the object reports itself as loaded
     * from the moment it exists.
     */
    override val isStateLoaded: MutableStateFlow<Boolean> = MutableStateFlow(true)

    private val _settingsStateFlow = MutableStateFlow<SystemSettingsValueObject?>(null)
    private val _isLoadingSetting = MutableStateFlow(false)
    /**
     * Read once in the constructor, so a later change to the device id is not reflected here.
     */
    private val _idDevice = MutableStateFlow(deviceInfoProvider.getDeviceId())
    private val mutex = Mutex()

    companion object {
        @Volatile
        private var instance: SystemSettingsViewModel? = null

        fun getInstance(
            internetSettingsRepository: IInternetSettingsRepository,
            navigationService: INavigationService,
            logSourceFactory: ILogSourceFactory,
            deviceInfoProvider: IDeviceInfoProvider,
            coroutineScope: CoroutineScope
        ): SystemSettingsViewModel {
            // Double-checked locking: the volatile read skips the lock once the instance exists,
            // and the second check inside synchronized stops two threads from each building one.
            // After the first call, the arguments of later calls are ignored.
            return instance ?: synchronized(this) {
                instance ?: SystemSettingsViewModel(
                    internetSettingsRepository,
                    navigationService,
                    logSourceFactory,
                    deviceInfoProvider,
                    coroutineScope
                ).also { instance = it }
            }
        }
    }

    val settingsStateFlow: StateFlow<SystemSettingsValueObject?> = _settingsStateFlow
    val isLoadingSettings: StateFlow<Boolean> = _isLoadingSetting
    val idDevice: StateFlow<String> = _idDevice

    fun loadSetting() {
        // A new log source is created on the calling thread for each call, before the coroutine
        // starts.
        val logSource = logSourceFactory.createLogSource(logSourceName)

        coroutineScope.launch {
            internalLoadSettings(logSource)
        }
    }

    /**
     * Each load runs through mutexSafeRun on this instance's single mutex, with the log source
     * from loadSetting passed along.
     */
    private suspend fun internalLoadSettings(logSource: ILogSource) = mutex.mutexSafeRun(logSource = logSource) {
        _isLoadingSetting.value = true
        _settingsStateFlow.value = SystemSettingsValueObject(
            urlServer = internetSettingsRepository.getBaseUrl(logSource)
        )
        _isLoadingSetting.value = false
    }

    fun goBack() {
        // Each call creates a new log source, named after the runtime class.
        val logger = logSourceFactory.createLogSource(this::class.java.simpleName)
        navigationService.goBackState(logger)
    }
}
