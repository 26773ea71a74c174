/*
 * Boolean field schema that holds the shared IFormItemScheme properties plus a default value and a
 * flag marking that default as an expression.
 */
package com.ixlatix.sincap.forms.formsscheme

import com.ixlatix.sincap.forms.models.BoolFormItem
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import java.util.UUID

data class BoolScheme(
    override val id: String,
    override val name: String,
    override val description: String,
    override val typeLabel: String,
    override val icono: String,
    override val code: String,
    override val isVisible: Any,
    override val isVisibleExpression: Boolean,
    override val isGroup: Boolean,

    val defaultValue: Any,
    val defaultValueExpression: Boolean,
) : IFormItemScheme {
    /**
     * Fixed to Bool and kept out of the constructor, so data-class equality ignores it.
     */
    override val type = SchemaTypes.Bool
    /**
     * Builds a BoolFormItem under a newly generated random UUID on every call, distinct from the
     * scheme id.
     */
    override fun toModel(): IFormItem = BoolFormItem(UUID.randomUUID().toString(), this)
}
