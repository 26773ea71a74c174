/*
 * Keeps one shared instance that passes log messages on to an ILogSource, if one is set. setLogger
 * and removeLogger swap that target at any time. While no target is set, each message is dropped.
 * isStateLoaded always reports true.
 */
package com.ixlatix.sincap.services.javascript

import com.ixlatix.sincap.services.log.logsource.ILogSource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class LoggerWrapper: ILoggerWrapper {
    private var logger: ILogSource? = null
    /**
     * Each read builds a new flow that holds true, so a collector always sees the loaded state and
     * never sees it change.
     */
    override val isStateLoaded: StateFlow<Boolean>
        get() = MutableStateFlow(true)

    companion object {
        @Volatile
        private var instance: LoggerWrapper? = null

        fun getInstance(): LoggerWrapper {
            // The volatile read comes first, and the null check is repeated inside the lock, so
            // threads racing here create only one instance.
            return instance ?: synchronized(this) {
                instance ?: LoggerWrapper().also { instance = it }
            }
        }
    }

    override fun setLogger(logSource: ILogSource) {
        this.logger = logSource
    }
    override fun removeLogger() {
        this.logger = null
    }

    /**
     * Passes the message on only while a logger is set; otherwise nothing happens. The other level
     * methods work the same way.
     */
    override fun debug(message: String) {
        logger?.let {
            it.debug(message)
        }
    }

    override fun verbose(message: String) {
        logger?.let {
            it.verbose(message)
        }
    }

    override fun information(message: String) {
        logger?.let {
            it.information(message)
        }
    }

    override fun warning(message: String) {
        logger?.let {
            it.warning(message)
        }
    }

    override fun error(message: String) {
        logger?.let {
            it.error(message)
        }
    }
}
