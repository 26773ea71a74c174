/*
 * Marks the current form item as pending inside a trace context, then clears the working action;
 * if the marking throws, the clearing step is skipped.
 */
package com.ixlatix.sincap.viewmodels.forms

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.measures.tracecontext.ITraceContext

internal class MarkCurrentFormItemAsPendingTraceAction(
    private val model: FormsViewModel,
    private val logger: ILogSource,
) {
    suspend operator fun invoke(context: ITraceContext) {
        model.markCurrentAsPendingInternal(logger, context)
        model.clearWorkingCurrentAction()
    }
}
