/*
 * Describes a repeatable form section with its nested child schemes and quantity limits, and
 * converts itself into a RepeatFormItem whose type is always SchemaTypes.Repeat.
 */
package com.ixlatix.sincap.forms.formsscheme

import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.RepeatFormItem
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import java.util.UUID

data class RepeatScheme(
    override val id: String,
    override val name: String,
    override val description: String,
    override val typeLabel : String,
    override val icono : String,
    override val code : String,
    override val isVisible: Any,
    override val isVisibleExpression: Boolean,
    override val isGroup: Boolean,
    val properties: List<IFormItemScheme>? = null,
    val minQuantity: Any,
    val minQuantityExpression: Boolean,
    val maxQuantity: Any,
    val maxQuantityExpression: Boolean

): IFormItemScheme {
    override val type: SchemaTypes
        get() = SchemaTypes.Repeat

    override fun toModel(): IFormItem {
        return RepeatFormItem(UUID.randomUUID().toString(), this)
    }
}
