/*
 * Runs the internal navigation to formItem with the given logger and trace context, then clears
 * the working action.
 */
package com.ixlatix.sincap.viewmodels.forms

import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.measures.tracecontext.ITraceContext

internal suspend fun FormsViewModel.navigateToFormItemTrace(
    formItem: IFormItem, logger: ILogSource, context: ITraceContext)
{
    navigateToFormItemInternal(formItem, logger, context)
    // Reached only if the internal call returns normally; a thrown exception skips this line.
    clearWorkingCurrentAction()
}
