/*
 * Declares the contract every form field fulfils on top of tree navigation. A field's value can be
 * read raw, in a sync shape, or in a parser shape. A field also carries its visibility and error
 * lists and takes the results of expression evaluation. It can turn into a storable snapshot or a
 * sync contract.
 */
package com.ixlatix.sincap.forms.models

import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.models.values.IFormValue
import com.ixlatix.sincap.forms.storables.IFormItemStorable
import com.ixlatix.sincap.services.httpservices.dtos.visita.ModelItemContract
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.log.logsource.ILogSource

interface IFormItem : INavigationItem<IFormItem>{
    val value : Any?
    val formScheme: IFormItemScheme
    /**
     * True once a value has been set by the user or by evaluation.
     */
    val valueAssigned : Boolean
    val valueForSync: Any?
    val valueForParser: Any?
    val breadcrumbs : String
    var configurationErrors : List<String>
    val expressionResultErrors : List<String>
    val processingErrors : List<String>
    val legendForRepeater : String
    /**
     * Joins the id, scheme name and path; for example id "a1", name "gps" and path "0/2" give
     * "a1::gps::0/2".
     */
    val debugId : String
        get() {
            return "$uniqueId::${formScheme.name}::${path}"
        }

    val isValidForRepeater : Boolean

    fun setValue(newValue: IFormValue, logSource: ILogSource, progressCallback: (String) -> Unit)
    fun includeValueIfNotVisible() : Boolean
    fun toStorable(): IFormItemStorable
    fun setExpressionResult(evaluateResult: EvaluateResult, logSource: ILogSource)
    fun requireJavascriptExpressionEvaluation(): Boolean
    fun generateEvaluationResultToUse(logSource: ILogSource): EvaluateResult
    fun getModelItemContractForSync(): ModelItemContract
    /**
     * Gives the key under which a parent such as a group files this item's contract.
     */
    fun getModelItemContractForSyncWithKey(): Pair<String, ModelItemContract>
}
