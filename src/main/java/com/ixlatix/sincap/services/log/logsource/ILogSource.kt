package com.ixlatix.sincap.services.log.logsource

interface ILogSource {
    val correlationId: String
    val threadId: Long
    val processId: String
    val source: String
    fun debug(message: String)
    fun verbose(message: String)
    fun information(message: String)
    fun warning(message: String)
    /**
     * exception defaults to null so an error can be logged with a message alone.
     */
    fun error(message: String, exception: Throwable? = null)
    /**
     * Writes the stack trace of throwable at debug level; null writes nothing.
     */
    fun debugStackTrace(throwable: Throwable?) {
        throwable?.let { debug(it.stackTraceToString()) }
    }
    fun createLogSource(source: String): ILogSource
}
