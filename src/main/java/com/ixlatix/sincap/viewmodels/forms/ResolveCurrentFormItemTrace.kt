/*
 * Resolves the current form item through the internal step with logger and context, then clears
 * the working action.
 */
package com.ixlatix.sincap.viewmodels.forms

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.measures.tracecontext.ITraceContext

internal suspend fun FormsViewModel.resolveCurrentFormItemTrace(
    logger: ILogSource, context: ITraceContext) {
    resolveCurrentFormItemInternal(logger, context)

    // Skipped when the internal step throws, so this function clears the action only after
    // success.
    clearWorkingCurrentAction()
}
