/*
 * Factories building a form operations service from a form model id; state readiness comes from
 * IStateControlledObject.
 */
package com.ixlatix.sincap.services.formsutils

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.store.IStateControlledObject

interface IFormOperationsServiceFactory: IStateControlledObject {
    suspend fun createInstance(
        idModel: String,
        logSource: ILogSource
    ): IFormOperationsService
}
