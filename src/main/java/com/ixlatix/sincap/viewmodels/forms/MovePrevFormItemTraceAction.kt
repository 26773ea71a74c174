/*
 * Moves back one form item through the same routine used for forward moves, inside a trace
 * context, then clears the working action once the move returns without throwing.
 */
package com.ixlatix.sincap.viewmodels.forms

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.measures.tracecontext.ITraceContext

internal class MovePrevFormItemTraceAction(
    private val model: FormsViewModel,
    private val logger: ILogSource,
) {
    suspend operator fun invoke(context: ITraceContext) {
        model.moveFormItemInternal(
            FormsViewModel.Direction.Prev,
            logger,
            context
        )
        model.clearWorkingCurrentAction()
    }
}
