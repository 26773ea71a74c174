/*
 * Binds a fixed correlation ID, thread ID, process ID and source name to an ILogService, and
 * forwards each level call to that service with its source and correlationId. Children made with
 * createLogSource share every field except the source name, so messages from related components
 * carry one correlation ID.
 */
package com.ixlatix.sincap.services.log.logsource

import com.ixlatix.sincap.services.log.ILogService

data class LogSource(
    override val correlationId: String,
    override val threadId: Long,
    override val processId: String,
    override val source: String,
    val logService: ILogService
) : ILogSource {
    /**
     * fakeLogSource is a getter that builds a new anonymous object on each access, so two reads
     * never return the same instance.
     */
    companion object {
        // No-op log source that discards every message
        val fakeLogSource: ILogSource
            get() = object : ILogSource {
                override val correlationId: String = ""
                override val threadId: Long = 10
                override val processId: String = ""
                override val source: String = ""
                override fun debug(message: String) {}
                override fun verbose(message: String) {}
                override fun information(message: String) {}
                override fun warning(message: String) {}
                override fun error(message: String, exception: Throwable?) {}
                // Child sources of the no-op source are this same object, so they also discard
                // everything.
                override fun createLogSource(source: String): ILogSource = this
            }
    }

    override fun debug(message: String) {
        logService.debug(message, source, correlationId)
    }

    override fun verbose(message: String) {
        logService.verbose(message, source, correlationId)
    }

    override fun information(message: String) {
        logService.information(message, source, correlationId)
    }

    override fun warning(message: String) {
        logService.warning(message, source, correlationId)
    }

    override fun error(message: String, exception: Throwable?) {
        logService.error(message, exception, source, correlationId)
    }

    override fun createLogSource(source: String): ILogSource {
        return LogSource(correlationId, threadId, processId, source, logService)
    }
}
