/*
 * Starts the bootstrap service's loading work on an IO coroutine as soon as the view model is
 * created. It exposes that service's current action, error and loaded state flows unchanged, for
 * the loading screen to observe. All callers share one instance through getInstance, so arguments
 * passed after the first call are ignored.
 */
package com.ixlatix.sincap.viewmodels.loading

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ixlatix.sincap.services.bootstrap.IBootstrapService
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class LoadingViewModel private constructor(
    application: Application,
    val bootstrap: IBootstrapService,
    private val logSourceFactory: ILogSourceFactory
) : AndroidViewModel(application) {

    companion object {
        @Volatile
        private var instance: LoadingViewModel? = null

        fun getInstance(
            application: Application,
            bootstrap: IBootstrapService,
            logSourceFactory: ILogSourceFactory
        ): LoadingViewModel {
            // Double-checked locking: the second null check inside the lock stops two threads that
            // both saw null from each building an instance.
            return instance ?: synchronized(this) {
                instance ?: run {
                    val providerInstance = LoadingViewModel(application, bootstrap, logSourceFactory)
                    instance = providerInstance
                    providerInstance
                }
            }
        }
    }

    val logger: ILogSource = logSourceFactory.createLogSource(javaClass.simpleName)

    val currentAction: StateFlow<String>
        get() = bootstrap.currentAction

    val error: StateFlow<Throwable?>
        get() = bootstrap.error

    val isLoaded: StateFlow<Boolean>
        get() = bootstrap.isLoaded

    /**
     * This must stay below the logger declaration, because property initializers and init blocks
     * run in source order and the coroutine uses logger.
     */
    init {
        viewModelScope.launch(Dispatchers.IO) {
            logger.information("Initialization")
            // Start loading operation
            bootstrap.start(logger)
        }
    }
}
