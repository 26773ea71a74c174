/*
 * Form item that wraps another, exposing the wrapped one as adaptee.
 */
package com.ixlatix.sincap.viewmodels.forms.adapters

import com.ixlatix.sincap.forms.models.IFormItem

interface IFormItemAdapter : IFormItem
{
    val adaptee : IFormItem
}
