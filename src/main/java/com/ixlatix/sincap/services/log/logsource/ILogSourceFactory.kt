/*
 * Produces named log sources and exposes its load state through IStateControlledObject.
 */
package com.ixlatix.sincap.services.log.logsource

import com.ixlatix.sincap.services.store.IStateControlledObject

interface ILogSourceFactory : IStateControlledObject {
    fun createLogSource(source: String): ILogSource
}
