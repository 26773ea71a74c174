/*
 * Terminates the form through the internal step with logger and trace context, then clears the
 * working action.
 */
package com.ixlatix.sincap.viewmodels.forms

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.measures.tracecontext.ITraceContext

internal suspend fun FormsViewModel.terminateFormTrace(
    logger: ILogSource, context: ITraceContext)
{
    terminateFormInternal(logger, context)
    // Skipped when termination throws, so this function clears the action only after success.
    clearWorkingCurrentAction()
}
