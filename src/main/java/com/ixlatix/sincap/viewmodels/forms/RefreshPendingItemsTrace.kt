/*
 * Refreshes pending items through the internal step with logger and trace context, then clears the
 * working action.
 */
package com.ixlatix.sincap.viewmodels.forms

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.measures.tracecontext.ITraceContext

internal suspend fun FormsViewModel.refreshPendingItemsTrace(
    logger: ILogSource, context: ITraceContext)
{
    refreshPendingItemsInternal(logger, context)

    // Runs only after the refresh returns; if it throws, this function leaves the action
    // uncleared.
    clearWorkingCurrentAction()
}
