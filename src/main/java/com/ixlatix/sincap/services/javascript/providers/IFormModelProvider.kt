/*
 * Contract for a provider that receives a form item, visit model, parser context and log source
 * through setData, then returns each of the first three as a string for a form item id.
 */
package com.ixlatix.sincap.services.javascript.providers

import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.repositories.visitas.models.VisitaModel
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.store.IStateControlledObject

interface IFormModelProvider : IStateControlledObject {
    fun setData(
        formItem: IFormItem,
        visitContext: VisitaModel,
        parserContext: Map<String, Any?>,
        logSource: ILogSource
    )

    fun getContext(formItemId: String): String
    fun getFormItem(formItemId: String): String
    fun getVisitContext(formItemId: String): String
}
