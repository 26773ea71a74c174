/*
 * Describes a select field in a form scheme and builds its model object. The type is fixed to
 * SchemaTypes.Select. Each toModel call wraps this scheme in a new SelectFormItem with a fresh
 * random id.
 */
package com.ixlatix.sincap.forms.formsscheme

import com.ixlatix.sincap.forms.formsscheme.datasource.DataSourceScheme
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.SelectFormItem
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import java.util.UUID

data class SelectScheme(
    override val id: String,
    override val name: String,
    override val description: String,
    override val typeLabel: String,
    override val icono: String,
    override val code: String,
    override val isVisible: Any,
    override val isVisibleExpression: Boolean,
    override val isGroup: Boolean,
    val idWidgetParent: String?,
    val allowMultiSelection: Boolean,
    val useCommand: Boolean,
    val command: DataSourceScheme?,
    val currentId: String?,
    val items: List<SelectItem>?,
    val fiterByParent: Boolean,
    val parent: String?,
    val parentExpression: Boolean,
) : IFormItemScheme {

    /**
     * A getter rather than a constructor field, so equals, hashCode and copy ignore it.
     */
    override val type: SchemaTypes
        get() = SchemaTypes.Select

    override fun toModel(): IFormItem {
        // A new random UUID, not the scheme's id, so two calls on one scheme give models with
        // different ids.
        var _id: String = UUID.randomUUID().toString()
        return SelectFormItem(
            _id,
            this
        )
    }
}
