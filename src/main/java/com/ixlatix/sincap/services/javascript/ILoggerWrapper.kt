/*
 * Declares a logger whose sink is attached with setLogger and detached with removeLogger, offering
 * one message method per severity level.
 */
package com.ixlatix.sincap.services.javascript

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.store.IStateControlledObject

interface ILoggerWrapper : IStateControlledObject {
    fun setLogger(logSource: ILogSource)
    fun removeLogger()
    fun information(message: String)
    fun verbose(message: String)
    fun debug(message: String)
    fun warning(message: String)
    fun error(message: String)
}
