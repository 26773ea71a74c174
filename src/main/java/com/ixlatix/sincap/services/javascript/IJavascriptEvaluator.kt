/*
 * Declares suspending evaluation of one form item against a visit model and a name-to-value
 * context map, with logging and tracing passed in, returning an EvaluateResult.
 */
package com.ixlatix.sincap.services.javascript

import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.repositories.visitas.models.VisitaModel
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.measures.tracecontext.ITraceContext
import com.ixlatix.sincap.services.store.IStateControlledObject

interface IJavascriptEvaluator : IStateControlledObject {

    /**
     * Values in parserContext may be null.
     */
    suspend fun evaluateFormItem(
        currentFormItem: IFormItem,
        visitaModel: VisitaModel,
        parserContext: Map<String, Any?>,
        logSource: ILogSource,
        traceContext: ITraceContext
    ): EvaluateResult
}
