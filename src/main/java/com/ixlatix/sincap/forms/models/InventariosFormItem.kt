/*
 * Keeps an inventory list for a form field, stored in a map keyed by idProducto.
 * setExpressionResult fills the map from the result's inventarioDataSource and keeps the
 * quantities that were already entered. setValue can then only change the quantity of products
 * already in the map, so it needs an earlier setExpressionResult. When the item is hidden, value
 * is null and valueForSync is an empty list, and includeValueIfNotVisible returns true.
 */
package com.ixlatix.sincap.forms.models

import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.forms.formsscheme.InventariosScheme
import com.ixlatix.sincap.forms.models.values.IFormValue
import com.ixlatix.sincap.forms.models.values.InventarioValue
import com.ixlatix.sincap.forms.storables.IFormItemStorable
import com.ixlatix.sincap.forms.storables.InventarioItemStorable
import com.ixlatix.sincap.forms.storables.InventariosFormStorable
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.ILogSource

class InventariosFormItem(uniqueId: String, formScheme: InventariosScheme) : FormItemBase(uniqueId, formScheme) {
    override val logSourceName: String = this.javaClass.simpleName
    /**
     * Keyed by idProducto; a product appears at most once.
     */
    private val inventarios = mutableMapOf<Int, InventarioItem>()

    override val value: List<InventarioItem>? get() {
        return if(this.isVisible){
            inventarios.values.toList()
        }else{
            null
        }
    }

    override fun setValue(newValue: IFormValue, logSource: ILogSource, progressCallback: (progressChange: String) -> Unit) {
        val mainLogSource = logSource.createLogSource(logSourceName)

        if(newValue is InventarioValue){
            mainLogSource.debug("Setting a new value IdProducto: ${newValue.inventarioItem.idProducto}  Quantity : ${newValue.newQuantity}")
            // Unknown products are rejected rather than added; only products loaded by
            // setExpressionResult can be changed.
            if(inventarios.containsKey(newValue.inventarioItem.idProducto) == false) {
                val e = Exceptions.productoDoesNotExistsInInventory(newValue.inventarioItem.idProducto)
                mainLogSource.error("Error while trying to assign value", e)
                throw e
            }
            // The stored item keeps its own data and only its cantidad is replaced; the rest of
            // the incoming inventarioItem is ignored.
            inventarios[newValue.inventarioItem.idProducto] =
                inventarios[newValue.inventarioItem.idProducto]!!.copyWithNewInventory(newValue.newQuantity)
            this.valueAssigned = true
        }else{
            val e = Exceptions.expectedInventarioValue(newValue)
            mainLogSource.error("Error while trying to assign value", e)
            throw e
        }
    }

    override fun toStorable(): IFormItemStorable {
        return InventariosFormStorable(
            uniqueId,
            formScheme,
            inventarios.values.map { it.toStorable() },
            this.valueAssigned,
            this.isVisibleEvaluated,
            this.expressionResultErrors,
            this.configurationErrors
        )
    }

    override fun setExpressionResult(evaluateResult: EvaluateResult, logSource: ILogSource) {
        val mainLogSource = logSource.createLogSource(logSourceName)
        mainLogSource.debug("setExpressionResult for FormId : ${this.debugId}")

        // A missing data source throws before the base class handles anything.
        if(evaluateResult.inventarioDataSource == null){
            throw Exceptions.inventarioDataSourceIsRequired()
        }
        super.setExpressionResult(evaluateResult, mainLogSource)

        //Replace by the new inventory, but retaining the current values
        val currentInventory = inventarios.mapValues { it.value.cantidad }
        inventarios.clear()
        // If the data source lists the same idProducto twice, the later entry wins.
        inventarios.putAll(evaluateResult.inventarioDataSource!!.map { it.idProducto to it })
        // For example, current {5: cantidad 3} and a new source of product 5 (cantidad 0) and
        // product 7 (cantidad 2) give {5: 3, 7: 2}; products missing from the new source are
        // dropped.
        currentInventory.forEach { product , value ->
            inventarios[product] = inventarios[product]?.copyWithNewInventory(value) ?: return@forEach
        }

        // Any positive quantity marks the item as assigned; this method never resets it to false.
        if(inventarios.values.any { it.cantidad > 0 }){
            valueAssigned = true
        }
    }

    override fun requireJavascriptExpressionEvaluation(): Boolean {
        val inventariosScheme = formScheme as InventariosScheme
        // Only visibility can come from an expression; the inventory comes from the data source.
        return inventariosScheme.isVisibleExpression
    }

    /**
     * Only isVisible comes from the scheme; the result has no inventarioDataSource, so
     * setExpressionResult would throw if given this result.
     */
    override fun generateEvaluationResultToUse(logSource: ILogSource): EvaluateResult {
        val inventariosScheme = formScheme as InventariosScheme
        return EvaluateResult(
            errors = listOf(),
            results = Results.createInstanceNoJavascriptEvaluation(
                isVisible = inventariosScheme.isVisible, logSource
            )
        )
    }

    /**
     * No rule checks the quantities, so validation always passes, visible or hidden.
     */
    override fun validate(logSource: ILogSource) {
        if (this.isVisible == false) {
            //Skip validation
            return
        }
    }

    override val legendForRepeater: String get() {
        return "Inventarios"
    }

    /**
     * When hidden, this gives an empty list rather than null, unlike value.
     */
    override val valueForSync: List<InventarioItemStorable>?
        get() = if(this.isVisible){
            this.inventarios.values.toList().map { it.toStorable() }
        }else{
            listOf()
        }

    /**
     * Visible items give a fixed marker string; hidden items give null.
     */
    override val valueForParser: Any?
        get() {
            if(this.isVisible){
                return "inventarios"
            }else{
                return null
            }
        }

    override fun includeValueIfNotVisible(): Boolean = true
}
