/*
 * Describes an expression entry of a form schema and converts it into a live form item. The entry
 * type is fixed to Expression, and the value field is stored with the other settings.
 */
package com.ixlatix.sincap.forms.formsscheme

import com.ixlatix.sincap.forms.models.ExpressionFormItem
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import java.util.UUID

data class ExpressionScheme(
    override val id: String,
    override val name: String,
    override val description: String,
    override val typeLabel: String,
    override val icono: String,
    override val code: String,
    override val isVisible: Any,
    override val isVisibleExpression: Boolean,
    override val isGroup: Boolean,
    val value: String
) : IFormItemScheme {

    override val type: SchemaTypes = SchemaTypes.Expression

    override fun toModel(): IFormItem {
        // A fresh random UUID is drawn on every call, so converting the same scheme twice gives
        // two items with different ids that share this scheme.
        return ExpressionFormItem(UUID.randomUUID().toString(), this)
    }

}
