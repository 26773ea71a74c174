/*
 * Acts as the root of a form's item tree: it holds the top-level items as linked children, an
 * id-keyed index of those items and their children, the set of pending item ids, the current item
 * and a list of capture time records. Call initialize after the children are attached, because it
 * rebuilds the index that current-item restore and pending lookups rely on. The model serializes
 * itself in two ways: toStorable for local persistence, and toModelDtoForSync, which sends each
 * top-level item's contract keyed by scheme name along with a JSON context of capture times. It
 * sits at the root, so setNext, setPrev, setParent and childrenMap all throw.
 */
package com.ixlatix.sincap.forms.models

import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.forms.storables.CaptureDataStorable
import com.ixlatix.sincap.forms.storables.FormStorable
import com.ixlatix.sincap.forms.storables.IFormItemStorable
import com.ixlatix.sincap.services.httpservices.dtos.visita.FormModelDto
import com.ixlatix.sincap.services.httpservices.dtos.visita.ModelItemContract
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.serialization.MoshiFactory
import com.ixlatix.sincap.utils.zoneddatetimeprovider.ZonedDateTimeUtils
import com.ixlatix.sincap.viewmodels.forms.adapters.IFormItemAdapter
import com.squareup.moshi.Types

class FormModel(val id: String, val schemeId: String, val schemeNombre: String, val schemeVersion: Int, val idVisita: String) : NavigationBaseItem<IFormItem>(id) {

  private val logSourceName: String = this.javaClass.simpleName
  private var _currentFormItem: IFormItem? = null

  override fun setNext(newNext: IFormItem?, updateParent: Boolean) {
    throw Exceptions.forModelOperationNotSupported("setNext");
  }

  override fun setPrev(newPrev: IFormItem?, updateParent: Boolean) {
    throw Exceptions.forModelOperationNotSupported("setPrev");
  }
  override fun setParent(newParent: INavigationItem<*>?) {
    throw Exceptions.forModelOperationNotSupported("setParent");
  }

  override val childrenMap: Map<String, IFormItem>
    get() { throw Exceptions.forModelOperationNotSupported("getChildrenMap") }

  /**
   * An empty model throws. Otherwise each top-level item is validated in order, and an exception
   * from any item stops the walk.
   */
  override fun validate(logSource: ILogSource) {
    var item = this.firstChild
    if (item == null) throw Exceptions.emptyFormModel(this)
    while (item !== null) {
      item.validate(logSource)
      item = item.next
    }
  }

  /**
   * The root reports itself as visible, so FormItemBase.isVisible for a top-level item depends
   * only on that item's own evaluated visibility.
   */
  override val isVisible: Boolean
    get() = true

  private val _formItemIndex: MutableMap<String, IFormItem> = mutableMapOf()

  private val _pendingFormItem: MutableSet<String> = mutableSetOf()

  private val captureData: MutableList<CaptureData> = mutableListOf()

  /**
   * This is a read-only view of the same map, so it reflects later changes to the index.
   */
  val formItemIndex: Map<String, IFormItem> = _formItemIndex

  var currentFormItem: IFormItem?
    get() {
      return this._currentFormItem
    }
    set(formItem) {
      // Adapters are unwrapped, even when nested, so the stored item is the underlying one, and
      // its uniqueId is the id used for persistence and pending checks.
      this._currentFormItem = formItem?.getFormItemWithoutAdapter() ?: null
    }

  fun initialize(currentQuestionId: String?) {
    this.updateIndex()
    // A null, empty or unindexed id leaves no current item. For example, a stored id whose item is
    // no longer in the tree restores as null.
    this._currentFormItem = if (currentQuestionId.isNullOrEmpty() || !_formItemIndex.containsKey(currentQuestionId)) null else _formItemIndex[currentQuestionId]
  }

  fun toStorable() : FormStorable {
    return FormStorable(
        id = this.id,
        schemeId= this.schemeId,
        schemeNombre = this.schemeNombre,
        schemeVersion = this.schemeVersion,
        children = this.getChildrenAsStorables(),
        currentQuestionId = this._currentFormItem?.uniqueId,
        pendingFormItems = this._pendingFormItem.toList(),
        captureData = this.captureData.map { it.toStorable() },
        idVisita = this.idVisita
    )
  }
  private fun getChildrenAsStorables() : List<IFormItemStorable> {
    if (this.firstChild == null){
      return listOf()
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
   * Each top-level item is added along with whatever its childrenMap holds. Entries are merged, so
   * a later duplicate id overwrites an earlier one.
   */
  private fun updateIndex() {
    var item = this.firstChild
    this._formItemIndex.clear()
    while (item != null) {
      this._formItemIndex[item.uniqueId] = item
      this._formItemIndex.putAll(item.childrenMap)
      item = item.next
    }
  }

  fun containsFormItemWithId(uniqueId: String) : Boolean {
    return this._formItemIndex.containsKey(uniqueId)
  }

  fun addItemsToIndex(newItems: Map<String, IFormItem>, logSource: ILogSource) {
    logSource.createLogSource(logSourceName).debug("Adding ${newItems.size} new items: ${newItems.values.joinToString(prefix = "[", postfix = "]") { item -> item.debugId }}")
    // Ids that are already present are replaced by the new items.
    this._formItemIndex.putAll(newItems)
  }

  /** Pending marks of the removed ids go too, as every pending id must be in the index. */
  fun removeItemsFromIndex(uniqueIds: Set<String>) {
    this._formItemIndex.keys.removeAll(uniqueIds)
    this._pendingFormItem.removeAll(uniqueIds)
  }

  /**
   * Throws when there is no current item. Because the set ignores duplicates, marking the same
   * item twice keeps a single mark.
   */
  fun markCurrentItemAsPending(logSource: ILogSource) {
    logSource.createLogSource(logSourceName).debug("Marking current form item as pending formItem : ${this.currentFormItem?.debugId}")
    this.currentFormItem?.uniqueId?.let {
      if (!this._pendingFormItem.contains(it)) this._pendingFormItem.add(it)
    } ?: throw Exceptions.currentFormHasNotBeenInitialized(this.id)
  }

  /**
   * A current item that is not pending only logs a warning. Only a missing current item throws.
   */
  fun removeCurrentItemFromPending(logSource: ILogSource) {
    val source = logSource.createLogSource(logSourceName)
    source.debug("Removing current form item from pending formItem : ${this.currentFormItem?.debugId}")
    this.currentFormItem?.uniqueId?.let {
      if (this._pendingFormItem.contains(it)) {
        this._pendingFormItem.remove(it)
      } else {
        source.warning("current form item: ${this.currentFormItem?.debugId} is not pending")
      }
    } ?: throw Exceptions.currentFormHasNotBeenInitialized(this.id)

  }

  fun addPendingFormItem(pendingFormItems: List<String>) {
    pendingFormItems.forEach {
      if (!this._pendingFormItem.contains(it)) this._pendingFormItem.add(it)
    }
  }

  /**
   * Keeps the pending ids whose indexed item is visible, in the set's insertion order. Any pending
   * id missing from the index throws, which is why removeItemsFromIndex also drops pending marks.
   * isVisible can itself throw when an item's visibility has not been evaluated.
   */
  fun getVisiblePendingFormItem(): List<IFormItem> {
    return this._pendingFormItem.filter {
      this._formItemIndex[it] ?.isVisible ?: throw Exceptions.formIndexDoesNotContainsItem(it)

    }
      .map {
        this._formItemIndex[it] ?: throw Exceptions.formIndexDoesNotContainsItem(it)
      }
  }

  /**
   * Returns the backing set itself, so later pending changes show through it.
   */
  fun getAllPendingItems(): Set<String> = this._pendingFormItem

  /**
   * this method remove any FormItem adapter that the current form item could have
   */
  private fun IFormItem.getFormItemWithoutAdapter(): IFormItem {
    return when (this) {
      is IFormItemAdapter -> this.adaptee.getFormItemWithoutAdapter()
      else -> this
    }
  }

  fun isCurrentFormItemPending(): Boolean {
    return this._currentFormItem?.uniqueId?.let { this._pendingFormItem.contains(it) } ?: false
  }


  /**
   * An open record with no end is resumed rather than a second one being opened. For example,
   * records [A(end=t1), B(end=null)] stay at two records, while [A(end=t1)] gains a new open
   * record.
   */
  fun startCapture(logSource: ILogSource) {
    val source = logSource.createLogSource(logSourceName)
    val lastSessionRecord = this.captureData.lastOrNull()
    if (this.captureData.isNotEmpty() && lastSessionRecord?.end == null) {
      source.information("Last capture record is not ended, continue the existing one")
    } else {
      this.captureData.add(
        CaptureData(
          start = ZonedDateTimeUtils.nowNetCompatible(),
          end = null
        )
      )
    }
  }

  /**
   * Closes the last record if it is open. When none is open, it logs and appends a record whose
   * start and end both come from separate now calls, so its length is about zero.
   */
  fun terminateCapture(logSource: ILogSource) {
    val source = logSource.createLogSource(logSourceName)
    val lastSessionRecord = this.captureData.lastOrNull()
    if (lastSessionRecord != null && lastSessionRecord.end == null) {
      lastSessionRecord.end = ZonedDateTimeUtils.nowNetCompatible()
    } else {
      source.warning(
        "There is no open capture record, adding one Capture Records ${this.captureData.size}"
      )
      this.captureData.add(
        CaptureData(
          start = ZonedDateTimeUtils.nowNetCompatible(),
          end = ZonedDateTimeUtils.nowNetCompatible()
        )
      )
    }

  }

  /**
   * Replaces every record with the given ones, so saved capture times can be restored as they
   * were.
   */
  fun setCaptureContext(records: List<CaptureData>) {
    this.captureData.clear()
    this.captureData.addAll(records)
  }

  fun toModelDtoForSync(): FormModelDto {
    return FormModelDto(
      id = this.id,
      idJForm = this.schemeId,
      modelo = this.getModelInJsonForSync(),
      modeloContext = this.getModeloContextJson()
    )
  }

  /**
   * Produces JSON of the shape {"UserCaptureTimes": [...]}, built from each record's storable
   * form. The parameterized Map<String, List<CaptureDataStorable>> type lets Moshi resolve the
   * nested element adapter.
   */
  private fun getModeloContextJson() : String {
    val contextData= captureData.map { it.toStorable() }
    val objectToConvert= mapOf("UserCaptureTimes" to contextData)

    val moshi = com.ixlatix.sincap.services.serialization.MoshiFactory.getMoshiForFormStorable()

val type = Types.newParameterizedType(List::class.java, CaptureDataStorable::class.java)
val request = Types.newParameterizedType(Map::class.java,String::class.java, type)
    return moshi.adapter<Map<String, List<CaptureDataStorable>>>(request)
      .toJson(objectToConvert)
  }
  /**
   * Keys are scheme names, so two top-level items that share a name keep only the later one.
   */
  private fun getModelInJsonForSync(): String {
    val result = mutableMapOf<String, ModelItemContract>()
    var formInstance = this.firstChild
    while (formInstance !== null) {
      formInstance.getModelItemContractForSyncWithKey()
        .let {
          result[it.first] = it.second
        }
      formInstance = formInstance.next
    }


    // serializeNulls writes null values, such as an unset valueForSync, as explicit JSON nulls
    // instead of dropping the field.
    return MoshiFactory
      .getMoshiForSyncModelItemContractWithKey()
      .adapter<Map<String, ModelItemContract>>(
        Types.newParameterizedType(Map::class.java, String::class.java, ModelItemContract::class.java)
      )
      .serializeNulls()
      .toJson(result)
   }

}
