/*
 * Holds the schema settings of a numeric form element, such as optional minimum and maximum
 * bounds, decimal places, a default value and a currency flag, and builds a form item from them.
 */
package com.ixlatix.sincap.forms.formsscheme

import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.NumberFormItem
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import java.util.UUID

data class NumberScheme(
    override val id: String,
    override val name: String,
    override val description: String,
    override val typeLabel: String,
    override val icono: String,
    override val code: String,
    override val isVisible: Any,
    override val isVisibleExpression: Boolean,
    override val isGroup: Boolean,
    val checkMin: Boolean,
    val minValue: Any?,
    val minValueExpression: Boolean,
    val checkMax: Boolean,
    val maxValue: Any?,
    val maxValueExpression: Boolean,
    val decimals: Int,
    val defaultValue: Any,
    val defaultValueExpression: Boolean,
    val isCurrency: Boolean
) : IFormItemScheme {

    override val type: SchemaTypes = SchemaTypes.Number

    /**
     * Each call creates a fresh random UUID, so repeated calls on one scheme give items with
     * different ids, each holding this same scheme.
     */
    override fun toModel(): IFormItem = NumberFormItem(UUID.randomUUID().toString(), this)
}
