/*
 * Moves forward one form item through the model's shared move routine inside a trace context, then
 * clears the working action once the move returns.
 */
package com.ixlatix.sincap.viewmodels.forms

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.measures.tracecontext.ITraceContext

internal class MoveNextFormItemTraceAction(
    private val model: FormsViewModel,
    private val logger: ILogSource,
) {
    suspend operator fun invoke(context: ITraceContext) {
        model.moveFormItemInternal(
            FormsViewModel.Direction.Next,
            logger,
            context
        )
        model.clearWorkingCurrentAction()
    }
}
