/*
 * Describes a canvas form element, with the common scheme fields plus height and width, each
 * paired with a Boolean expression flag. It converts itself into a CanvasFormItem.
 */
package com.ixlatix.sincap.forms.formsscheme

import com.ixlatix.sincap.forms.models.CanvasFormItem
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import java.util.UUID

data class CanvasScheme(
    override val id: String,
    override val name: String,
    override val description: String,
    override val typeLabel: String,
    override val icono: String,
    override val code: String,
    override val isVisible: Any,
    override val isVisibleExpression: Boolean,
    override val isGroup: Boolean,
    val height: Any,
    val heightExpression: Boolean,
    val width: Any,
    val widthExpression: Boolean
) : IFormItemScheme {

    override val type: SchemaTypes = SchemaTypes.Canvas

    /**
     * Each call draws a new random UUID, so repeated calls on one scheme give items with distinct
     * ids.
     */
    override fun toModel(): IFormItem = CanvasFormItem(UUID.randomUUID().toString(), this)
}
