package com.ixlatix.sincap.services.formsutils

import com.ixlatix.sincap.common.exceptions.IxlaTixException
import com.ixlatix.sincap.forms.models.FormModel
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.values.IFormValue
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.measures.tracecontext.ITraceContext

/**
 * Every operation takes a log source and a trace context so that calls can be logged and traced.
 */
interface IFormOperationsService {
    fun getFormModelId(): String

    /**
     * Paired with stopCapture, which takes the same log source and trace context.
     */
    suspend fun startCapture(logSource: ILogSource, traceContext: ITraceContext)

    /**
     *  Establece el item dado como item actual
     **/
    suspend fun setCurrentFormItem(
        formItem: IFormItem,
        logSource: ILogSource,
        traceContext: ITraceContext
    )


    suspend fun getCurrentItem(
        logSource: ILogSource,
        traceContext: ITraceContext
    ): IFormItem


    /**
     * Calcula el contexto para el item dado
     **/
    suspend fun calculateContextForItem(
        formItem: IFormItem,
        prefix: String = "_",
        includeCurrentFormItem: Boolean = false,
        includeParent: Boolean = true,
        logSource: ILogSource,
        traceContext: ITraceContext
    ): Map<String, Any?>

    /**
     * Marca el path del item actual como pendiente de actualizar
     **/
    suspend fun markCurrentItemAsPending(
        logSource: ILogSource,
        traceContext: ITraceContext
    )

    /**
     * Elimina el path del item actual de la lista de pendientes
     **/
    suspend fun removeCurrentItemFromPending(
        logSource: ILogSource,
        traceContext: ITraceContext
    )

    /**
     * Da true si el item actual está marcado como pendiente
     **/
    fun isCurrentFormItemPending(traceContext: ITraceContext): Boolean

    /**
     * saveState is passed through to the implementation. progressCallback receives progress
     * messages as strings. The returned FormValueResponse says whether to navigate to another
     * item.
     */
    suspend fun setNewValueToCurrentFormItem(
        newValue: IFormValue,
        saveState: Boolean,
        logSource: ILogSource,
        traceContext: ITraceContext,
        progressCallback: (String) -> Unit
    ): FormValueResponse

    suspend fun getVisiblePendingItems(
        logSource: ILogSource,
        traceContext: ITraceContext
    ): List<IFormItem>

    @Throws(IxlaTixException::class)
    suspend fun navigateToFormItem(
        target: IFormItem,
        logSource: ILogSource,
        traceContext: ITraceContext
    )

    /**
     * Returns an IFormItem after moving forward; movePrevFormItem does the same moving backward.
     */
    suspend fun moveNextFormItem(
        logSource: ILogSource,
        traceContext: ITraceContext
    ): IFormItem

    suspend fun movePrevFormItem(
        logSource: ILogSource,
        traceContext: ITraceContext
    ): IFormItem

    suspend fun isFirstFormItem(logSource: ILogSource, traceContext: ITraceContext): Boolean

    /**
     * Da true si el item actual es el último de la secuencia
     **/
    suspend fun isLastFormItem(logSource: ILogSource, traceContext: ITraceContext): Boolean

    suspend fun terminateForm(logSource: ILogSource, traceContext: ITraceContext)

    suspend fun saveFormModel(logSource: ILogSource, traceContext: ITraceContext)

    suspend fun stopCapture(logSource: ILogSource, traceContext: ITraceContext)

    suspend fun navigateToFirstVisibleItemFromRepeat(
        firstFormItem: IFormItem,
        logSource: ILogSource,
        traceContext: ITraceContext
    )

    /**
     * Iterador de navegación para items de un formulario
     * @param startFormItemEvaluation Item que se usará como origen para realizar la iteración
     * @param includeCurrentFormItemEvaluation Indica si se incluye el item de origen en la iteración
     * @param includeRepeatItems Indica si se devolverán los elementos de tipo Repeat
     * @param onlyVisibleItems Indica si solo se devolverán los elementos visibles
     **/
    fun forwardIteration(
        startFormItemEvaluation: IFormItem,
        includeCurrentFormItemEvaluation: Boolean,
        includeRepeatItems: Boolean,
        onlyVisibleItems: Boolean,
        logSource: ILogSource,
        traceContext: ITraceContext
    ): Sequence<IFormItem>

    /**
     * Returns the FormModel itself rather than an IFormItem view.
     */
    fun getInternalForm(traceContext: ITraceContext): FormModel
}
