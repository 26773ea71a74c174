/*
 * Creates LogSource instances wired to one ILogService, through either a process-wide singleton or
 * an unshared test instance. Each created source gets a fresh random correlation ID, the calling
 * thread's ID and the process ID.
 */
package com.ixlatix.sincap.services.log.logsource

import com.ixlatix.sincap.services.log.ILogService

import java.util.UUID

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class LogSourceFactory(
    private val logService: ILogService
) : ILogSourceFactory {

    /**
     * Starts at true, and nothing here ever changes it.
     */
    override val isStateLoaded: StateFlow<Boolean> =
        MutableStateFlow(true)

    companion object {
        @Volatile
        private var instance: LogSourceFactory? = null

        // Double-checked locking means that once the instance exists, later logService arguments
        // are ignored.
        fun getInstance(logService: ILogService): LogSourceFactory = instance ?: synchronized(this) {
            instance ?: LogSourceFactory(logService).also { instance = it }
        }

        fun createInstanceForTesting(logService: ILogService): ILogSourceFactory {
            return LogSourceFactory(logService)
        }
    }

    override fun createLogSource(source: String): LogSource {
        return LogSource(
            correlationId = UUID.randomUUID().toString(),
            threadId = Thread.currentThread().id,
            processId = android.os.Process.myPid().toString(),
            source = source,
            logService = logService
        )
    }
}
