/*
 * Loads the form with the given id inside a trace context, then clears the working action, but
 * only when the load completes without throwing.
 */
package com.ixlatix.sincap.viewmodels.forms

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.measures.tracecontext.ITraceContext

internal class LoadFormTraceAction(
    private val model: FormsViewModel,
    private val idForm: String,
    private val logger: ILogSource,
) {
    suspend operator fun invoke(context: ITraceContext) {
        model.loadFormInternal(idForm, logger, context)
        model.clearWorkingCurrentAction()
    }
}
