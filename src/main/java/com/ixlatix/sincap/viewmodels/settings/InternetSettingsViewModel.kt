/*
 * Backs an internet settings screen. It exposes the repository's server base URL, tests whether
 * the server answers through the service client, and changes the URL once it passes a
 * trailing-slash check. Results reach the UI only through StateFlows: callers watch
 * conexionExitosa, error and working after testConnection, and errorMessageChangeUrl after
 * setNewBaseUrl. Access is gated by a challenge-response step, where the UI shows the number from
 * generateAccessCodeRequest and passes the same number with the typed answer to
 * validateResponseCode. One shared instance is handed out by getInstance.
 */
package com.ixlatix.sincap.viewmodels.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixlatix.sincap.repositories.internetsettings.IInternetSettingsRepository
import com.ixlatix.sincap.services.httpservices.ISincapServiceClient
import com.ixlatix.sincap.services.httpservices.exceptions.HttpException
import com.ixlatix.sincap.services.httpservices.exceptions.HttpWithErrorCodeException
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.navigation.INavigationService
import com.ixlatix.sincap.services.security.TwoStepsAccess
import com.ixlatix.sincap.services.store.IStateControlledObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first

class InternetSettingsViewModel private constructor(
    private val navigationService: INavigationService,
    private val internetSettingsRepository: IInternetSettingsRepository,
    private val sincapServiceClient: ISincapServiceClient,
    private val logSourceFactory: ILogSourceFactory
): ViewModel(), IStateControlledObject {

    private val logSourceName = this.javaClass.simpleName
    private val _isStateLoaded: MutableStateFlow<Boolean> = MutableStateFlow(false)
    private val _error: MutableStateFlow<Throwable?> = MutableStateFlow(null)
    private val _errorMessageChangeUrl: MutableStateFlow<String> = MutableStateFlow("")
    private val _conexionExitosa: MutableStateFlow<Boolean> = MutableStateFlow(false)
    private val _allowViewAndChange: MutableStateFlow<Boolean> = MutableStateFlow(false)
    private val _errorRequestCode: MutableStateFlow<String> = MutableStateFlow("")
    /**
     * Public and mutable, true only while a connection test is in flight, so the UI can show
     * progress or block repeated taps.
     */
    val working: MutableStateFlow<Boolean> = MutableStateFlow(false)

    override val isStateLoaded: StateFlow<Boolean>
        get() = _isStateLoaded

    /**
     * Reads straight through to the repository with no copy held here, so URL changes made via
     * setNewBaseUrl surface on this flow.
     */
    val baseUrlServer: StateFlow<String>
        get() = internetSettingsRepository.baseUrlServer

    val error: StateFlow<Throwable?>
        get() =_error

    val errorMessageChangeUrl: StateFlow<String>
        get() =_errorMessageChangeUrl

    val conexionExitosa: StateFlow<Boolean>
        get() =_conexionExitosa

    val allowViewAndChange: StateFlow<Boolean>
        get() =_allowViewAndChange

    val errorRequestCode: StateFlow<String>
        get() =_errorRequestCode

    init {
        // The IO dispatcher keeps the wait for a non-empty URL off the main thread; isStateLoaded
        // stays false until that value appears.
        viewModelScope.launch(Dispatchers.IO) { startMonitoringRepositories() }
    }

    // The state counts as loaded once a non-empty base URL is available
    private suspend fun startMonitoringRepositories() {
        internetSettingsRepository.baseUrlServer.first { it.isNotEmpty() }
        _isStateLoaded.value = true
    }

    fun testConnection(){
        val source = logSourceFactory.createLogSource(logSourceName)
        viewModelScope.launch {
            internalTestConnection(source)
        }
    }

    private fun internalTestConnection(logSource: ILogSource){
        viewModelScope.launch {
            try {
                // Outcome flags are cleared before each attempt so a previous success or error
                // does not linger while this one runs.
                _conexionExitosa.value = false
                _error.value = null
                working.value = true
                sincapServiceClient.dummyRequest(logSource)
                // Reached only when dummyRequest returns without throwing.
                _conexionExitosa.value = true
            }
            catch (e: HttpWithErrorCodeException){
                _error.value = e
                return@launch
            }
            catch (e: HttpException){
                _error.value = e
                return@launch
            }
            catch (t: Throwable){
                _error.value = t
                return@launch
            } finally {
                // Runs on success and on every caught failure, so working never stays true after
                // an attempt ends.
                working.value = false
            }
        }
    }

    fun setNewBaseUrl(newUrl: String): Boolean {
        val source = logSourceFactory.createLogSource(logSourceName)

        if(newUrl.endsWith("/") == false) {
            _errorMessageChangeUrl.value = "La URL debe terminar con / ej: https://ws.servidor.example/wsapi/ "
            return false
        }
        else{
            viewModelScope.launch {
                source.information("changing URL from ${baseUrlServer.value} to ${newUrl}")
                internalSetNewBaseUrl(newUrl, source)
            }
            // True means only that the change was started; the repository update runs in a
            // coroutine and may finish after this returns.
            return true
        }
    }

    private suspend fun internalSetNewBaseUrl(baseUrl: String, logger: ILogSource){
        internetSettingsRepository.setNewBaseUrl(baseUrl, logger)
    }

    fun generateAccessCodeRequest(): Int{
        return TwoStepsAccess.generateRequest()
    }

    fun validateResponseCode(code: Int, response: String){
        // The typed response is compared as a string. On a mismatch, only the error message is set
        // and allowViewAndChange keeps its current value.
        if(response == TwoStepsAccess.transformNumber(code))
            _allowViewAndChange.value = true
        else
            _errorRequestCode.value = "Código de respuesta es inválido"
    }

    fun resetCode() {
        // Locks the settings again, so another successful code exchange is needed to view or
        // change them.
        _allowViewAndChange.value = false
    }

    fun goBack(){
        val source = logSourceFactory.createLogSource(this.javaClass.simpleName)
        navigationService.goBackState(source)
    }

    companion object {
        @Volatile
        private var instance: InternetSettingsViewModel? = null

        fun getInstance(
            navigationService: INavigationService,
            internetSettingsRepository: IInternetSettingsRepository,
            sincapServiceClient: ISincapServiceClient,
            logSourceFactory: ILogSourceFactory): InternetSettingsViewModel =
            instance?: synchronized(this) {
                instance?: InternetSettingsViewModel(
                    navigationService = navigationService,
                    internetSettingsRepository = internetSettingsRepository,
                    sincapServiceClient = sincapServiceClient,
                    logSourceFactory = logSourceFactory
                ).also { instance = it }
            }
    }
}
