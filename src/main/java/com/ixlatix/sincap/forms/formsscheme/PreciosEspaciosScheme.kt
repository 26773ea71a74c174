/*
 * Holds the schema of a PreciosEspacios form element and turns it into a form item. Its type is
 * always SchemaTypes.PreciosEspacios, and toModel wraps this scheme in a PreciosEspaciosFormItem.
 */
package com.ixlatix.sincap.forms.formsscheme

import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.PreciosEspaciosFormItem
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import java.util.UUID

data class PreciosEspaciosScheme(
    override val id: String,
    override val name: String,
    override val description: String,
    override val typeLabel : String,
    override val icono : String,
    override val code : String,
    override val isVisible: Any,
    override val isVisibleExpression: Boolean,
    override val isGroup: Boolean,
    val marca: Int,
    val puertas: Any,
    val puertasExpression: Boolean,
    val niveles: Any,
    val nivelesExpression: Boolean,
    val frentes: Any,
    val frentesExpression: Boolean,
    val planograma: Any,
    val planogramaExpression: Boolean,
    val preventNested: Boolean,
    val nameSpace: String,
) : IFormItemScheme {
    override val type: SchemaTypes
        get() = SchemaTypes.PreciosEspacios

    override fun toModel(): IFormItem {
        // A new random UUID is drawn on every call, so converting the same scheme twice gives two
        // items with different ids, separate from the scheme's own id.
        return PreciosEspaciosFormItem(UUID.randomUUID().toString(), this)
    }
}
