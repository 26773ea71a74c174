/*
 * Declares save, load and delete operations for forms keyed by id, plus the loaded-state contract
 * inherited from IStateControlledObject.
 */
package com.ixlatix.sincap.repositories.forms

import com.ixlatix.sincap.forms.models.FormModel
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.store.IStateControlledObject

interface IFormsRepository: IStateControlledObject {
    suspend fun saveForm(formModel: FormModel, logSource: ILogSource)

    suspend fun loadForm(formId: String, logSource: ILogSource): FormModel

    /**
     * progressCallback receives readable status messages while deletion runs.
     */
    suspend fun deleteForm(formId: String, progressCallback: (String) -> Unit, logSource: ILogSource)
}
