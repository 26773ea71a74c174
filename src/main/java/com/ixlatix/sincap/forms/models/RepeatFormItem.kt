/*
 * Manages a repeating form section as a list of repetitions, each a singly linked chain of form
 * items joined through next. Chains are built from the scheme's properties by createNewItem or
 * added whole by addItem, get this repeater as parent, and createNewItem also registers their keys
 * in the form model's index; a Delete action removes a chain and unregisters its keys. Minimum and
 * maximum counts arrive through setExpressionResult, either from JavaScript results or from the
 * scheme values given by generateEvaluationResultToUse, and validate throws until both are set.
 * Validation, storage, the children map and the sync contract all walk each chain the same way.
 */
package com.ixlatix.sincap.forms.models

import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.common.exceptions.FormItemValidationException
import com.ixlatix.sincap.forms.formsscheme.RepeatScheme
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.ixlatix.sincap.forms.models.values.IFormValue
import com.ixlatix.sincap.forms.models.values.RepeatFormAction
import com.ixlatix.sincap.forms.models.values.RepeatFormValue
import com.ixlatix.sincap.forms.storables.IFormItemStorable
import com.ixlatix.sincap.forms.storables.RepeaterFormStorable
import com.ixlatix.sincap.services.httpservices.dtos.visita.ModelItemContract
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.ILogSource

class RepeatFormItem(
    uniqueId: String,
    formScheme: RepeatScheme,
): FormItemBase (uniqueId, formScheme) {
    /**
     * Each element is only the first item of one repetition; the rest of that repetition is
     * reached by following next.
     */
    private val _items: MutableList<IFormItem> = mutableListOf()
    /**
     * Both stay null until setExpressionResult runs, and can become null again if a later result
     * lacks them.
     */
    private var _minQuantityEvaluated: Int? = null
    private var _maxQuantityEvaluated: Int? = null
    /**
     * Only ever grows: each createNewItem sets it one past the number it used, and deletes never
     * lower it.
     */
    private var _nextRepeaterIndex: Int = 0

    override val logSourceName: String = this::class.java.simpleName
    val minQuantityEvaluated: Int? get() = _minQuantityEvaluated
    val maxQuantityEvaluated: Int? get() = _maxQuantityEvaluated

    override fun setChildren(children: List<IFormItem>) {
        // Repetitions come only from createNewItem or addItem, so setting direct children always
        // throws.
        throw Exceptions.repeaterCannotHaveDirectChildren(formScheme as RepeatScheme)
    }

    override fun validate(logSource: ILogSource){
        // A hidden repeater skips every check, including the count limits, and keeps its previous
        // configurationErrors.
        if (!isVisible) return
        // Nothing adds to this list, so on a visible run the finally block leaves
        // configurationErrors empty whether the checks pass or throw.
        val errors = mutableListOf<String>()
        try {
            val size = _items.size
            val minQ = minQuantityEvaluated ?: throw Exceptions.expressionNotEvaluatedException(this)
            val maxQ = maxQuantityEvaluated ?: throw Exceptions.expressionNotEvaluatedException(this)

            // With minQ 2 and maxQ 5, one repetition throws here, six throw below, and three pass
            // both checks.
            if (size < minQ) {
                throw Exceptions.formItemValidationException("Se requiere al menos $minQ repeticiones, se tienes $size")
            }
            if (size > maxQ) {
                throw Exceptions.formItemValidationException("Las repeticiones deben ser menor o igual a $maxQ, se tienes $size")
            }
            var i = 0
            // i is the 1-based repetition number for the message; the first invalid item ends
            // validation of all repetitions.
            for (item in _items) {
                i++
                // Each repetition is a linked chain of items starting at its first item
                var current: IFormItem? = item
                while(current != null) {
                    try {
                        current.validate(logSource)
                    } catch (ex: FormItemValidationException) {
                        throw Exceptions.formItemValidationException("Un item no. $i  del repetidor no es válido, error interno ${ex.message}")
                    }
                    current = current.next
                }
            }
        } finally {
            configurationErrors = errors
        }
    }

    /**
     * Unlike createNewItem, this sets no index, adds nothing to the form model index and leaves
     * _nextRepeaterIndex unchanged.
     */
    fun addItem(firstChild: IFormItem){
        var current: IFormItem? = firstChild
        while (current != null) {
            current.setParent(this)
            current = current.next
        }
        _items.add(firstChild)
    }

    /**
     * Returns the internal list itself, not a copy, and ignores visibility, unlike getItems.
     */
    override val value: List<IFormItem> get() = _items

    override fun setValue(newValue: IFormValue, logSource: ILogSource, progressCallback: (String) -> Unit) {
        // A value that is not a RepeatFormValue changes nothing and is only logged as an error.
        val log = logSource.createLogSource(logSourceName)

        // Check if we're dealing with a repeat action
        (newValue as? RepeatFormValue)?.let { repeatAction ->
            when (val action = repeatAction.action) {
                is RepeatFormAction.Create -> {
                    // The action's uniqueId is used only in this log line; the new chain's index
                    // prefix comes from createNewItem.
                    log.debug("Creating a new item with uniqueId: ${action.uniqueId}")
                    createNewItem(logSource)
                }

                is RepeatFormAction.Delete -> {
                    val index = action.itemIndex
                    // An out-of-range index leaves the items and the index untouched and is only
                    // logged.
                    if (index in _items.indices) {
                        log.debug("Deleting item at index: $index")
                        // Its chain also leaves the form model index, so it is no longer reachable
                        // by key.
                        formModel.removeItemsFromIndex(getMapItemsFromFormItem(_items.removeAt(index)).keys)
                    } else {
                        log.error("Invalid index for delete operation: $index, items size: ${_items.size}")
                    }
                }

                is RepeatFormAction.Navigate -> {
                    // Navigate changes no state here.
                    log.debug("Navigate action received for index: ${action.itemIndex}")
                }
            }
        } ?: log.error("Expected RepeatFormValue but received: ${newValue::class.java.simpleName}")
    }

    override fun toStorable(): IFormItemStorable {
        val scheme = formScheme as RepeatScheme
        // items holds one list per repetition, each in chain order starting from its first item.
        return RepeaterFormStorable(
            uniqueId = uniqueId,
            formScheme = scheme,
            items = _items.map{ getItemsAsStorables(it) },
            visibleEvaluated = isVisibleEvaluated,
            minQuantityEvaluated = _minQuantityEvaluated,
            maxQuantityEvaluated = _maxQuantityEvaluated,
            expressionResultErrors = expressionResultErrors,
            configurationErrors = configurationErrors,
        )
    }

    override fun setExpressionResult(evaluateResult: EvaluateResult, logSource: ILogSource) {
        val log = logSource.createLogSource(logSourceName)
        // Stored before delegating so that validate and toStorable see the counts from this
        // evaluation.
        _minQuantityEvaluated = evaluateResult.results.repeatMinQuantity
        _maxQuantityEvaluated = evaluateResult.results.repeatMaxQuantity
        super.setExpressionResult(evaluateResult, log)
    }

    private fun getItemsAsStorables(firstItem: IFormItem): List<IFormItemStorable> {
        val result = mutableListOf<IFormItemStorable>()
        var current: IFormItem? = firstItem
        while (current != null) {
            result.add(current.toStorable())
            current = current.next
        }
        return result
    }

    /**
     * Merges the key maps of all chains into a new map; on a duplicate key the later repetition's
     * item wins.
     */
    override val childrenMap: Map<String, IFormItem> get() =
        _items.fold(mutableMapOf<String, IFormItem>()) { prev, item -> prev.apply { prev.putAll(
            getMapItemsFromFormItem(item)
        ) } }

    override fun requireJavascriptExpressionEvaluation(): Boolean {
        // If any of the three flags is set, JavaScript must evaluate; otherwise
        // generateEvaluationResultToUse supplies the fixed scheme values.
        return (formScheme as RepeatScheme).isVisibleExpression || formScheme.maxQuantityExpression || formScheme.minQuantityExpression
    }

    override fun generateEvaluationResultToUse(
        logSource: ILogSource
    ): EvaluateResult =  EvaluateResult(
        listOf(),
        Results.createInstanceNoJavascriptEvaluation(
            logSource = logSource,
            isVisible = (formScheme as RepeatScheme).isVisible,
            repeatMinQuantity = formScheme.minQuantity,
            repeatMaxQuantity = formScheme.maxQuantity
        )
    )

    fun getItems(): List<IFormItem> {
        // Hidden gives an empty list here, while value, childrenMap and toStorable still expose
        // every repetition.
        if (!isVisible) return emptyList()
        return _items.toList() // Returns a defensive copy of the list
    }

    /**
     * Hidden sends an empty value list even though includeValueIfNotVisible reports true.
     */
    override fun getModelItemContractForSync(): ModelItemContract =
        ModelItemContract(
            id = formScheme.id,
            code = formScheme.code,
            type = SchemaTypes.getJsonValueForType(formScheme.type),
            /* represents the transformation of _items (a list of line items) into a list of maps where each map represents a line item; empty when not visible. */
            value = (if (isVisible) _items else emptyList())
                .fold(mutableListOf<Map<Any, Any>>()) { prev, firstItem -> prev.apply {
                    prev.add(
                        /* This transformation converts the linked list structure of form items into a structured list of dictionaries for sync or serialization purposes.*/
                        mutableMapOf<Any, Any>().apply{
                            var current: IFormItem? = firstItem
                            while (current != null) {
                                val modelItemContract = current.getModelItemContractForSyncWithKey()
                                // Keys repeated within one chain keep the last item's value.
                                this.put(modelItemContract.first, modelItemContract.second)
                                current = current.next
                            }
                        }
                    )
                }},
            isVisible = isVisible,
            includeValueIfNotVisible = includeValueIfNotVisible(),
            expressionErrors = expressionResultErrors,
            configurationErrors = configurationErrors,
            processingErrors = processingErrors,
        )
    /**
     * Builds one new repetition from the scheme's properties and returns its first item.
     */
    fun createNewItem(logSource: ILogSource): IFormItem{
        val log = logSource.createLogSource(logSourceName)
        log.debug("Adding a new repeat item to $debugId")
        // The prefix comes from the current count, or from the next unused number when that is higher.
        // With two repetitions already present, the new chain is indexed "R2.0", "R2.1", "R2.2" and so on.
        val repeaterNumber = maxOf(_items.size, _nextRepeaterIndex)
        // Example: create R0, R1, R2 (next 3), delete one (size 2); the next call uses maxOf(2, 3)
        // = 3, so R2 is not reused.
        _nextRepeaterIndex = repeaterNumber + 1
        val indexRepeaterItem = "R" + repeaterNumber.toString()
        // Throws when the scheme has no properties; an empty properties list instead makes first()
        // below throw NoSuchElementException.
        val item = (formScheme as RepeatScheme).properties?.map { it.toModel() } ?: throw Exceptions.repeaterWithoutProperties(formScheme)
        item.first().setParent(this)
        item.first().setIndex("$indexRepeaterItem.0")
        var i = 0
        var prev = item.first()
        // Links the new items in property order, so indexes follow that order from .1 onward.
        for (newItem in item.drop(1)) {
            prev.setNext(newItem)
            newItem.setParent(this)
            i++
            newItem.setIndex("$indexRepeaterItem.$i")
            prev = newItem
        }
        val value = item.first()
        _items.add(value)
        val mapItems = getMapItemsFromFormItem(value)
        // Registering the keys lets the new chain's items be found by key; the Delete branch
        // removes the same keys.
        formModel.addItemsToIndex(mapItems, log)
        return value
    }

    /**
     * Always true, whatever the visibility.
     */
    override fun includeValueIfNotVisible(): Boolean = true

    /**
     * The parser receives the same live list of first items as value.
     */
    override val valueForParser: Any get() {
        return value
    }

    /**
     * Fixed label, independent of the scheme.
     */
    override val legendForRepeater: String
        get() = "Repetidor"
}
