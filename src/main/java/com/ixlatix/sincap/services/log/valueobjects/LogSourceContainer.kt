package com.ixlatix.sincap.services.log.valueobjects

import android.os.Process
import java.util.UUID

/**
 * Represents a container for log source details.
 *
 * This data class encapsulates the necessary information for tracking and categorizing logs within the application.
 *
 * @param executionId The unique identifier for the execution context related to the log.
 * @param correlationId The unique identifier for correlating logs across different parts of the application.
 * @param threadId The identifier of the thread from which the log is generated.
 * @param processId The identifier of the process associated with the log.
 * @param logSource The source of the log.
 */
data class LogSourceContainer(val executionId: String,
	val correlationId: String,
	val threadId: Long,
	val processId: String,
	val logSource: String) {
	companion object {
		/**
		 * A null ID is replaced by a fresh random UUID, so two calls that pass no IDs never share
		 * a correlation or execution ID.
		 */
		fun createLogSourceFrom(logSource: String, correlationId: String? = null, executionId: String? = null): LogSourceContainer {
			val correlationIdValue = correlationId ?: UUID.randomUUID().toString()

			val executionIdValue = executionId ?: UUID.randomUUID().toString()

			// Thread and process are those of the caller when the container is created, not where
			// the log is later written.
			val threadId = Thread.currentThread().id

			val processId = Process.myPid().toString()

			return LogSourceContainer(executionIdValue,
				correlationIdValue,
				threadId,
				processId,
				logSource)
		}
	}
}
