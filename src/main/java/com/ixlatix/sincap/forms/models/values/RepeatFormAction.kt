package com.ixlatix.sincap.forms.models.values

/**
 * Defines the actions that can be performed when managing repeat form items.
 * Each action is associated with specific data relevant to that action type.
 */
sealed class RepeatFormAction {

    /**
     * Represents the action of creating a new repeat form item.
     *
     * @param uniqueId The unique identifier of the repeat form item to be created.
     */
    data class Create(val uniqueId: String) : RepeatFormAction()

    /**
     * Represents the action of deleting an existing repeat form item.
     *
     * @param itemIndex The index of the repeat form item to be deleted within the list.
     */
    data class Delete(val itemIndex: Int) : RepeatFormAction()

    /**
     * Represents the action of navigating to a specific repeat form item.
     *
     * @param itemIndex The index of the repeat form item to navigate to within the list.
     */
    data class Navigate(val itemIndex: Int) : RepeatFormAction()
}
