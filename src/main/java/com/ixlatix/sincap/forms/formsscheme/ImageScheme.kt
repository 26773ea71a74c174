/*
 * Describes an image entry of a form scheme, with a size limit and camera and gallery switches,
 * which toModel wraps in an ImageFormItem.
 */
package com.ixlatix.sincap.forms.formsscheme

import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.ImageFormItem
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import java.util.UUID

data class ImageScheme(
    override val id: String,
    override val name: String,
    override val description: String,
    override val typeLabel: String,
    override val icono: String,
    override val code: String,
    override val isVisible: Any,
    override val isVisibleExpression: Boolean,
    override val isGroup: Boolean,
    val maxSize : Any,
    val maxSizeExpression: Boolean,
    val allowCamera: Boolean,
    val allowGallery: Boolean,
) : IFormItemScheme {
    override val type: SchemaTypes = SchemaTypes.Image

    override fun toModel(): IFormItem {
        // Each call gives the item a new random UUID, separate from the scheme id, and passes this
        // scheme itself.
        return ImageFormItem(
            UUID.randomUUID().toString(), this
        )
    }

}
