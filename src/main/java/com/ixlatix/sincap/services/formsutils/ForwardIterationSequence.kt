/*
 * Builds a lazy sequence of form items that walks forward from a start item by repeatedly asking
 * findNextItem for the next one, honouring the visibility filter. When includeRepeatItems is set,
 * each repeat item is followed by the items reached from its children through
 * forwardIterationInternal. No work, including creating the log source, happens until the sequence
 * is iterated. Each pass reads formModel and visitaModel from the service at that moment.
 */
package com.ixlatix.sincap.services.formsutils

import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.RepeatFormItem
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.measures.tracecontext.ITraceContext

internal fun FormOperationsService.forwardIterationSequence(
    logSource: ILogSource,
    startFormItemEvaluation: IFormItem,
    includeCurrentFormItemEvaluation: Boolean,
    onlyVisibleItems: Boolean,
    traceContext: ITraceContext,
    includeRepeatItems: Boolean
): Sequence<IFormItem> {
    return sequence {
        val log = logSource.createLogSource(logSourceName)
        // The first lookup uses the caller's include flag, so the start item itself may be yielded
        // first.
        val current = findNextItem(
            formModel = formModel,
            startFormItemEvaluation = startFormItemEvaluation,
            visitaModel = visitaModel,
            includeCurrentFormItemEvaluation = includeCurrentFormItemEvaluation,
            onlyVisibleItems = onlyVisibleItems,
            logger = log,
            traceContext = traceContext
        )
        var item = current
        while (item != null) {

            // A repeat item is yielded before any of its nested items.
            yield(item)
            if (includeRepeatItems && item is RepeatFormItem) {
                item.getItems()
                    .forEach {
                        // Nested items are yielded until the iteration reaches the repeat item itself
                        for (nested in forwardIterationInternal(
                            it,
                            includeCurrentFormItemEvaluation,
                            true,
                            onlyVisibleItems,
                            log,
                            traceContext
                        )) {
                            if (nested == item) {
                                break
                            }
                            yield(nested)
                        }
                    }

            }

            // Later lookups force the include flag to false and start from the last top-level
            // item, not from nested ones. The walk ends when this returns null.
            item = findNextItem(
                formModel = formModel,
                startFormItemEvaluation = item,
                visitaModel = visitaModel,
                includeCurrentFormItemEvaluation = false,
                onlyVisibleItems = onlyVisibleItems,
                logger = log,
                traceContext = traceContext
            )


        }
    }

}
