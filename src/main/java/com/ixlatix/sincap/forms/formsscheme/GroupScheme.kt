/*
 * Describes a grouping entry of a form scheme whose nested schemes, read by Moshi from Properties,
 * become the children of the GroupFormItem built by toModel.
 */
package com.ixlatix.sincap.forms.formsscheme

import com.ixlatix.sincap.forms.models.GroupFormItem
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.squareup.moshi.Json
import java.util.UUID

data class GroupScheme(
    override val id: String,
    override val name: String,
    override val description: String,
    override val typeLabel: String,
    override val icono: String,
    override val code: String,
    override val isVisible: Any,
    override val isVisibleExpression: Boolean,
    override val isGroup: Boolean,

    @Json(name = "Properties")
    val properties: List<IFormItemScheme>? = null
) : IFormItemScheme {
    override val type: SchemaTypes = SchemaTypes.Group

    override fun toModel(): IFormItem {
        // Nested schemes are converted recursively; null Properties skips setChildren, but an
        // empty list still passes an empty list.
        val children = properties?.map { it.toModel() }
        val item =  GroupFormItem(UUID.randomUUID().toString(), this@GroupScheme)
        if (children != null) {
            item.setChildren(children)
        }
        return item
    }

}
