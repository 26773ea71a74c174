package com.ixlatix.sincap.forms.models

import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.ixlatix.sincap.forms.storables.IFormItemStorable
import com.ixlatix.sincap.services.httpservices.dtos.visita.ModelItemContract
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.LogSource

abstract class FormItemBase(
  uniqueId: String,

  override val formScheme: IFormItemScheme,

  ) : NavigationBaseItem<IFormItem>(uniqueId), IFormItem {


  override fun includeValueIfNotVisible() : Boolean = false

  abstract val logSourceName: String

  /**
   * Value assigned
   */
  override var valueAssigned: Boolean = false
    protected set


  protected var isVisibleEvaluated: Boolean? = null

  /**
   * this list is used to store errors in the evaluations of the Expression Solver
   * do not modify the list, use the setExpressionResult method to add items to the list
   *
   */
  override val expressionResultErrors: MutableList<String> = mutableListOf()

  /**
   * visible only when the parent is visible and the evaluated visibility is true,
   * throws if the visibility has not been evaluated yet
   */
  override val isVisible: Boolean
    get() = (this.parent?.isVisible ?: true) && (isVisibleEvaluated ?: throw Exceptions.expressionNotEvaluatedException(
      this))

  override val breadcrumbs: String
    get() {

      // For a parent named "Section A" and this item named "Q1", this gives "Section A / Q1". With
      // no IFormItem parent it is just the name.
      return if (this.parent != null && this.parent is IFormItem) {
        "${(this.parent as IFormItem).breadcrumbs} / ${this.formScheme.name}"
      } else {
        this.formScheme.name
      }

    }

  /**
   * pass the result of the evaluation throw the expression solver to place the values
   * in the expression object instance
   *
   * @param evaluateResult the result of the evaluation
   *
   */
  override fun setExpressionResult(evaluateResult: EvaluateResult , logSource: ILogSource) {

    logSource.createLogSource(this.logSourceName).debug("setting evaluation result visibility ${evaluateResult.results.isVisible}")
    // Clearing first makes each evaluation replace the previous errors instead of adding to them.
    this.expressionResultErrors.clear()
    this.expressionResultErrors.addAll(evaluateResult.errors)
    // Until this has run once, isVisible throws, and so does modelItemContractForSync, which reads
    // it.
    this.isVisibleEvaluated = evaluateResult.results.isVisible
  }

  /**
   * Value assigned to the form
   */
  override val valueForParser: Any?
    get() = this.value

  /**
   * Value assigned to the form
   */
  override val valueForSync: Any?
    get() = this.value


  protected val formModel: FormModel
    get() {

      val root = this.parent
      var item = root
      // Walks up the parent chain to the nearest FormModel. If no ancestor is a FormModel, the
      // walk reaches a null parent and the !! throws.
      while (item !is FormModel) {
        item = item!!.parent
      }
      return item


    }



  fun getChildrenAsStorables() : List<IFormItemStorable>? {
    // No children gives null here, not an empty list.
    if (this.firstChild == null){
      return null
    }

    val childrenMap = mutableListOf<IFormItemStorable>()
    var formInstance = this.firstChild
    while (formInstance !==  null){
      childrenMap.add(formInstance.toStorable())
      formInstance = formInstance.next
    }
    return childrenMap


  }

  /**
   * Covers startingFormItem and every sibling after it, never the earlier ones, plus each one's
   * childrenMap. A later entry with the same uniqueId replaces the earlier one.
   */
  protected fun getMapItemsFromFormItem(startingFormItem: IFormItem): Map<String, IFormItem> {

    val result = mutableMapOf<String, IFormItem>()
    var item: IFormItem? = startingFormItem
    while (item != null) {
      result[item.uniqueId] = item
      result.putAll(item.childrenMap)
      item = item.next
    }

    return result

  }

  override fun getModelItemContractForSyncWithKey(): Pair<String, ModelItemContract> =
    Pair(this.formScheme.name, this.getModelItemContractForSync())

  override fun getModelItemContractForSync(): ModelItemContract {
      return ModelItemContract(
        this.formScheme.id,
        this.formScheme.code,
        SchemaTypes.getJsonValueForType(this.formScheme.type),
        this.valueForSync,
        this.isVisible,
        this.includeValueIfNotVisible(),
        this.expressionResultErrors,
        this.configurationErrors,
        this.processingErrors
      )
    }

  /**
   * Checks this item and the siblings that follow it, never the preceding ones, and stops at the
   * first invalid one.
   */
  override val isValidForRepeater: Boolean get() {
    var current = this as IFormItem?
    while (current != null) {
      if (!current.isValid(LogSource.fakeLogSource)){
        return false
      }
      current = current.next
    }
    return true

  }

  override var configurationErrors: List<String> = listOf()
  @JvmName("replaceConfigurationErrors")
  fun setConfigurationErrors(errors: List<String>) {
    configurationErrors = errors.toList()

  }

  override val processingErrors: MutableList<String> = mutableListOf()
}
