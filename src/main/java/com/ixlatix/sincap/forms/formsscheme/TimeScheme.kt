/*
 * Holds the settings of one time field in a form schema as an immutable data class, reports its
 * type as SchemaTypes.Time, and turns itself into a TimeFormItem on request.
 */
package com.ixlatix.sincap.forms.formsscheme

import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.TimeFormItem
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import java.time.LocalTime
import java.util.UUID

data class TimeScheme(
    override val id: String,
    override val name: String,
    override val description: String,
    override val typeLabel: String,
    override val icono: String,
    override val code: String,
    override val isVisible: Any,
    override val isVisibleExpression: Boolean,
    override val isGroup: Boolean,
    val useCurrentTime: Boolean,
    val defaultValue: LocalTime?,
    val defaultValueUseCurrentTime: Boolean,
    val checkMin: Boolean,
    val minValue: LocalTime?,
    val minUseCurrentTime: Boolean,
    val checkMax: Boolean,
    val maxValue: LocalTime?,
    val maxUseCurrentTime: Boolean
) : IFormItemScheme {

    override val type: SchemaTypes
        get() = SchemaTypes.Time

    override fun toModel(): IFormItem {
        // A new random UUID is made on every call, so each TimeFormItem gets its own id rather
        // than the scheme's id.
        val uuid = UUID.randomUUID().toString()
        return TimeFormItem(uuid, this)
    }
}
