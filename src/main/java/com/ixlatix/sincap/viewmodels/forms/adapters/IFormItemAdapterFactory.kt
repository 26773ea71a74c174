/*
 * Contract for wrapping form items in adapters when their type needs one, otherwise returning them
 * as given.
 */
package com.ixlatix.sincap.viewmodels.forms.adapters

import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.store.IStateControlledObject

interface IFormItemAdapterFactory : IStateControlledObject
{
    fun getFormItemAdapterIfNeedIt(formItem: IFormItem, logSource: ILogSource) : IFormItem
}
