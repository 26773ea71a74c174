/*
 * Cancels the form inside a trace context, then clears the working action; the clearing happens
 * only if the cancel returns without throwing.
 */
package com.ixlatix.sincap.viewmodels.forms

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.measures.tracecontext.ITraceContext

internal class CancelFormTraceAction(
    private val model: FormsViewModel,
    private val logger: ILogSource,
) {
    suspend operator fun invoke(context: ITraceContext) {
        model.cancelFormInternal(logger, context)
        model.clearWorkingCurrentAction()
    }
}
