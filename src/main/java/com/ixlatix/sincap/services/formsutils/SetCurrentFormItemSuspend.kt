/*
 * Makes a form item the model's current item. It unwraps an adapter to its adaptee, requires that
 * item to be indexed by uniqueId, evaluates its expressions, then sets it and saves the model.
 */
package com.ixlatix.sincap.services.formsutils

import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.measures.tracecontext.ITraceContext
import com.ixlatix.sincap.viewmodels.forms.adapters.IFormItemAdapter

internal suspend fun FormOperationsService.setCurrentFormItemSuspend(
    formItem: IFormItem,
    logger: ILogSource,
    traceContext: ITraceContext
) {
    var realItem = formItem
    // Only one level of adapter is unwrapped.
    if (formItem is IFormItemAdapter) {
        realItem = formItem.adaptee
    }
    if (!formModel.formItemIndex.containsKey(realItem.uniqueId)) {
        // The error reports the item as it was passed in, which may be the adapter rather than the
        // adaptee.
        throw Exceptions.formItemTargetDoesNotExist(formModel, formItem)
    }
    // If the check or this evaluation throws, currentFormItem and the saved model stay unchanged.
    evaluateAndSetExpressions(
        formItem = realItem,
        visitaModel = visitaModel,
        logger = logger,
        traceContext = traceContext
    )
    formModel.currentFormItem = realItem
    saveFormModel(logger, traceContext)
}
