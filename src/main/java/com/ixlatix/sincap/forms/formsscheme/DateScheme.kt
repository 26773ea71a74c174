/*
 * Describes a date form element, with the common scheme fields plus an optional default, minimum
 * and maximum date. Each date has its own use-current-date flag, and minimum and maximum also
 * carry check flags. It converts itself into a DateFormItem.
 */
package com.ixlatix.sincap.forms.formsscheme

import com.ixlatix.sincap.forms.models.DateFormItem
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import java.time.LocalDate
import java.util.UUID

data class DateScheme(
    override val id: String,
    override val name: String,
    override val description: String,
    override val typeLabel: String,
    override val icono: String,
    override val code: String,
    override val isVisible: Any,
    override val isVisibleExpression: Boolean,
    override val isGroup: Boolean,
    val useCurrentDate: Boolean,
    val defaultValue: LocalDate?,
    val defaultValueUseCurrentDate: Boolean,
    val checkMin: Boolean,
    val minValue: LocalDate?,
    val minUseCurrentDate: Boolean,
    val checkMax: Boolean,
    val maxValue: LocalDate?,
    val maxUseCurrentDate: Boolean
) : IFormItemScheme {

    override val type: SchemaTypes = SchemaTypes.Date

    /**
     * A fresh random UUID per call keeps every produced item's id distinct, even from the same
     * scheme.
     */
    override fun toModel(): IFormItem = DateFormItem(UUID.randomUUID().toString(), this)
}
