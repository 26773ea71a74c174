/*
 * Passes the new value, the saveState and isLiveControl flags, the logger and the trace context
 * unchanged to the internal setter, then clears the working action.
 */
package com.ixlatix.sincap.viewmodels.forms

import com.ixlatix.sincap.forms.models.values.IFormValue
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.measures.tracecontext.ITraceContext

internal suspend fun FormsViewModel.setNewValueToCurrentFormItemTrace(
    value: IFormValue,
    saveState: Boolean,
    isLiveControl: Boolean,
    logger: ILogSource,
    context: ITraceContext)
{
    setNewValueToCurrentFormItemInternal(value, saveState, isLiveControl, logger, context)
    // Runs only after the setter returns; if it throws, this function does not clear the action.
    clearWorkingCurrentAction()
}
