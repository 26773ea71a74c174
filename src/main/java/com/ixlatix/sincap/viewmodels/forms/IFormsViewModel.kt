package com.ixlatix.sincap.viewmodels.forms

import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.values.IFormValue
import com.ixlatix.sincap.services.bootstrap.ISharedViewModel
import com.ixlatix.sincap.services.store.IStateControlledObject
import com.ixlatix.sincap.viewmodels.common.IBaseViewModel
import com.ixlatix.sincap.viewmodels.forms.valueobjects.FormItemContainerValueObject
import kotlinx.coroutines.flow.StateFlow

/**
 * A view model interface in charge of build a [FormItemContainerValueObject] for the
 * forms view.
 *
 * It is in charge of resolve the current [IFormItem] and navigate to the next ones, for it, it
 * needs move in a way that needs check if a item requires evaluate an expression and in this case,
 * needs mark the item as pending and generate a pending items list.
 */
interface IFormsViewModel : IBaseViewModel, IStateControlledObject, ISharedViewModel {

    /**
     * A flow to notify about the current form item present in the container.
     */
    val currentFormItemContainer: StateFlow<FormItemContainerValueObject?>

    /**
     * A flow to notify about error in the current item.
     */
    val currentFormItemError: StateFlow<Throwable?>

    /**
     * A flow to notify about the current pending items.
     */
    val pendingItems: StateFlow<List<IFormItem>?>

    /**
     * A flow to notify if there are any current form item available in that moment
     */
    val noMoreFormItemAvailable: StateFlow<Boolean>

    /**
     * A flow to notify if there is any way to move next in that moment
     */
    val isNextAvailable: StateFlow<Boolean>

    /**
     * A flow to notify if there is any way to move to the previous item in that moment
     */
    val isPrevAvailable: StateFlow<Boolean>

    /**
     * Resolves a form to fill and build the corresponding item to show in view.
     *
     * @param idForm - The id of the form to resolve
     */
    fun loadForm(idForm: String)

    /**
     * Move to next item.
     */
    fun moveNextFormItem()

    /**
     * Move to previous item.
     */
    fun movePrevFormItem()

    /**
     * Resolves the current form item, determining if it requires evaluate an expression and if yes,
     * marking it as pending, in other case, moving next.
     */
    fun resolveCurrentFormItem()

    /**
     * Marks the current form item as to evaluate an expression
     * after refresh it in other combo form items.
     */
    fun markCurrentFormItemAsPending()

    /**
     * Sets a new value to our current form item.
     *
     * @param newValue - The new value that can be checked in type in the current form item.
     */
    fun setNewValueToCurrentFormItem(newValue : IFormValue, saveState : Boolean, isLiveControl : Boolean)

    /**
     * Navigates directly into an already resolved form item.
     *
     * @param formItem - The item where we want go immediately.
     */
    fun navigateToFormItem(formItem: IFormItem)

    /**
     * Moves to next item checking if any of already evaluated items count with
     * the current form item.
     */
    fun refreshPendingItems()

    /**
     * Sends the filled form setup to save into the database.
     */
    fun terminateForm()

    /**
     * Cancels the form.
     */
    fun cancelForm()
}
