/*
 * Immutable barcode field schema implementing IFormItemScheme. Its type is fixed to Barcode, and
 * toModel turns it into a BarcodeFormItem.
 */
package com.ixlatix.sincap.forms.formsscheme

import com.ixlatix.sincap.forms.models.BarcodeFormItem
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import java.util.UUID

data class BarcodeScheme(
    override val id: String,
    override val name: String,
    override val description: String,
    override val typeLabel: String,
    override val icono: String,
    override val code: String,
    override val isVisible: Any,
    override val isVisibleExpression: Boolean,
    override val isGroup: Boolean,
) : IFormItemScheme {
    /**
     * Declared in the body rather than the constructor, so data-class equals, copy and toString
     * leave it out.
     */
    override val type = SchemaTypes.Barcode
    /**
     * Each call builds a new item with a fresh random UUID string, separate from the scheme's own
     * id.
     */
    override fun toModel(): IFormItem = BarcodeFormItem(UUID.randomUUID().toString(), this)
}
