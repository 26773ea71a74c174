/*
 * Describes a GPS entry of a form schema and converts it into a live form item. The type is fixed
 * to Gps, and no extra value is stored beyond the shared item settings.
 */
package com.ixlatix.sincap.forms.formsscheme

import com.ixlatix.sincap.forms.models.GpsFormItem
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import java.util.UUID

data class GpsScheme(
    override val id: String,
    override val name: String,
    override val description: String,
    override val typeLabel: String,
    override val icono: String,
    override val code: String,
    override val isVisible: Any,
    override val isVisibleExpression: Boolean,
    override val isGroup: Boolean
) : IFormItemScheme {

    override val type: SchemaTypes = SchemaTypes.Gps

    override fun toModel(): IFormItem {
        // Each call draws a new random UUID, so every conversion produces a distinct item that
        // keeps this scheme for its settings.
        return GpsFormItem(UUID.randomUUID().toString(), this)
    }

}
