/*
 * Declares the fields shared by every form scheme entry and toModel, which turns an entry into the
 * IFormItem used by the form models.
 */
package com.ixlatix.sincap.forms.formsscheme

import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.schema.SchemaTypes

interface IFormItemScheme {
    val id: String
    val name: String
    val description: String
    val typeLabel: String
    val icono: String
    val type: SchemaTypes
    val code: String
    val isVisible: Any
    val isVisibleExpression: Boolean
    val isGroup: Boolean
    fun toModel(): IFormItem
}
