/*
 * Holds the state of a form field that picks from a list of items, in single or multiple selection
 * mode as the scheme sets. Evaluation results supply the raw item list and a parent key, and the
 * exposed list is filtered by that key when the scheme asks for it. The field counts as hidden
 * when that filtered list is empty. Assigned values go into a holder that is None, Single or
 * Multiple, and the sync, parser and storage paths flatten it back through the same list view.
 */
package com.ixlatix.sincap.forms.models

import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.forms.formsscheme.SelectItem
import com.ixlatix.sincap.forms.formsscheme.SelectScheme
import com.ixlatix.sincap.forms.models.values.IFormValue
import com.ixlatix.sincap.forms.models.values.SelectOperationEnum
import com.ixlatix.sincap.forms.models.values.SelectValue
import com.ixlatix.sincap.forms.storables.IFormItemStorable
import com.ixlatix.sincap.forms.storables.SelectFormStorable
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.ILogSource

class SelectFormItem(uniqueId: String, formScheme: SelectScheme) : FormItemBase(uniqueId, formScheme) {
    override val logSourceName: String = this::class.java.simpleName

    /**
     * Full unfiltered list from the last evaluation result; read it through dataSource so the
     * parent filter applies.
     */
    private var _dataSource : List<SelectItem> = emptyList()

    private var selectedItems : SelectItemHolder = SelectItemHolder.None

    private var selectParentEvaluated : String? = null

    /**
     * Returns null while hidden, even though selectedItems still keeps the last selection.
     */
    override val value: SelectItemHolder? get() {
        if(!isVisible)
            return null

        return selectedItems
    }

    override fun setValue(newValue: IFormValue, logSource: ILogSource, progressCallback: (String) -> Unit) {
        val logger = logSource.createLogSource(logSourceName)
        if(newValue !is SelectValue){
            val ex = Exceptions.expectedSelectValue(newValue)
            logger.error("Error while trying to assign value",  ex)
            throw ex
        }

        if ((formScheme as SelectScheme).allowMultiSelection) {
            // In multi mode, Add puts the new item before the earlier ones, and any other
            // operation removes every item whose llave matches the given one.
            when(newValue.operation) {
                SelectOperationEnum.Add -> {
                    val oldValues = currentValuesAsList
                    selectedItems =
                        SelectItemHolder.Multiple(items = listOf(newValue.selectValue) + oldValues)
                }
                else -> {
                    val currentValues = currentValuesAsList
                        .filter { f-> f.llave != newValue.selectValue.llave }

                    selectedItems = SelectItemHolder.Multiple(items = currentValues)
                }
            }
        } else {
            // Single mode ignores the operation and replaces the selection.
            selectedItems = SelectItemHolder.Single(item = newValue.selectValue)
        }
        // Marks the value as set so a later setExpressionResult does not reset a multi selection
        // to an empty list.
        valueAssigned = true
    }

    override fun toStorable(): IFormItemStorable = SelectFormStorable(
        uniqueId,
        formScheme,
        _dataSource,
        currentValuesAsList,
        valueAssigned,
        isVisibleEvaluated,
        selectParentEvaluated,
        expressionResultErrors,
        configurationErrors
    )

    override fun setExpressionResult(evaluateResult: EvaluateResult, logSource: ILogSource) {
        val logger = logSource.createLogSource(logSourceName)
        logger.debug("setExpressionResult for FormId : ${debugId}")

        super.setExpressionResult(evaluateResult, logger)
        
        val dataSource = evaluateResult.selectDataSource
        // A null or empty source throws before this class changes any state, but the base class
        // has already applied its part of the result.
        if(dataSource == null || dataSource.isEmpty()) throw Exceptions.selectDataSourceCannotBeNullOrEmpty()
        
        _dataSource = dataSource

        selectParentEvaluated = evaluateResult.results.selectParent
        
        // Only an unassigned multi field is reset, turning the initial None into an empty
        // Multiple.
        if (!valueAssigned && (formScheme as SelectScheme).allowMultiSelection) {
            selectedItems = SelectItemHolder.Multiple(emptyList())
        }


    }

    /**
     * Evaluation is needed only when visibility or the parent comes from an expression; otherwise
     * generateEvaluationResultToUse builds the result from the scheme's fixed values.
     */
    override fun requireJavascriptExpressionEvaluation(): Boolean {
        return (formScheme as SelectScheme).isVisibleExpression
                || formScheme.parentExpression
    }

    override fun generateEvaluationResultToUse(logSource: ILogSource): EvaluateResult {
        return EvaluateResult(
            emptyList(),
            Results.createInstanceNoJavascriptEvaluation(
                isVisible = (formScheme as SelectScheme).isVisible,
                selectParent = formScheme.parent,
                logSource = logSource
            )
        )

    }

    /**
     * Hidden fields and multi fields always pass; a single field fails only while its holder is
     * None.
     */
    override fun validate(logSource: ILogSource) {
        if (!isVisible) {
            return;
        }

        //selected items
        if ((formScheme as SelectScheme).allowMultiSelection) {
            //no validation
        } else {
            if (selectedItems == SelectItemHolder.None) {
                throw Exceptions.formItemValidationException("Seleccione una opción")
            }
        }
    }

    /**
     * A null or false isVisibleEvaluated defers to the next item, so the first visible item in the
     * chain supplies the legend.
     */
    override val legendForRepeater: String get() {
        return if (isVisibleEvaluated == true) {
            "Selección"
        } else {
            next?.legendForRepeater ?: "No hay items visibles"
        }
    }

    /**
     * Hidden multi fields still sync an empty list, in line with includeValueIfNotVisible; hidden
     * single fields sync null.
     */
    override val valueForSync: Any? get() {
        if(!isVisible){
            return if((formScheme as SelectScheme).allowMultiSelection){
                emptyList<SelectItem>()
            }else{
                null
            }
        }

        return if((formScheme as SelectScheme).allowMultiSelection){
            currentValuesAsList
        }else{
            currentValuesAsList.firstOrNull()
        }
    }

    override fun includeValueIfNotVisible(): Boolean {
        return (formScheme as SelectScheme).allowMultiSelection
    }

    override val valueForParser: Any? get() {
        if(!isVisible)
            return null

        // Maps the holder to keys: one key for Single, a key list for Multiple, and an empty list
        // for None.
        return when(val value = value){
            is SelectItemHolder.Single -> value.item.llave
            is SelectItemHolder.Multiple -> value.items.map { it.llave }
            else -> emptyList<SelectItem>()
        }
    }


    /**
     * Also requires at least one item after parent filtering, so a parent key with no matching
     * children hides the field.
     */
    override val isVisible: Boolean
        get() = super.isVisible && dataSource.isNotEmpty()

    private val currentValuesAsList: List<SelectItem>
        get() = when (val selectedItems = selectedItems) {
            SelectItemHolder.None -> emptyList()
            is SelectItemHolder.Single -> listOf(selectedItems.item)
            is SelectItemHolder.Multiple -> selectedItems.items
        }


    /**
     * An empty list gives None; otherwise the mode picks Multiple or keeps only the first item.
     * valueAssigned is set even when the list is empty.
     */
    fun setSelectedItemsFromStorable(value: List<SelectItem>) {
        valueAssigned = true
        selectedItems =
            if (value.isEmpty()) SelectItemHolder.None
            else if ((formScheme as SelectScheme).allowMultiSelection) SelectItemHolder.Multiple(value)
            else SelectItemHolder.Single(value.first())
    } 

    /**
     * Filtered if parent
     * */
    val dataSource : List<SelectItem>
        get(){
        // Example: with selectParentEvaluated "A", only items whose llavePadre is "A" remain; a
        // null parent keeps only items whose llavePadre is null.
        return if((formScheme as SelectScheme).fiterByParent){
            _dataSource.filter { f-> f.llavePadre == selectParentEvaluated }
        }else{
            _dataSource
        }
    }
}
