/*
 * Holds the settings of one string field in a form schema as an immutable data class, reports its
 * type as SchemaTypes.String, and turns itself into a StringFormItem on request.
 */
package com.ixlatix.sincap.forms.formsscheme

import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.StringFormItem
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import java.util.UUID

data class StringScheme(
    override val id: String,
    override val name: String,
    override val description: String,
    override val typeLabel: String,
    override val icono: String,
    override val code: String,
    override val isVisible: Any,
    override val isVisibleExpression: Boolean,
    override val isGroup: Boolean,
    val usePattern: Boolean,
    val pattern: String,
    val minLength: Any,
    val minLengthExpression: Boolean,
    val maxLength: Any,
    val maxLengthExpression: Boolean,
    val defaultValue: String,
    val defaultValueExpression: Boolean
    ) : IFormItemScheme {

    override val type: SchemaTypes
        get() = SchemaTypes.String

    override fun toModel(): IFormItem {
        // A fresh random UUID is made on every call, so two items built from one scheme get
        // different ids; the scheme's own id is not reused.
        val uuid =  UUID.randomUUID().toString()
        return StringFormItem(uuid, this)
    }
}
