/*
 * Holds the schema settings of an inventory-type form element and builds a form item from them,
 * handing the scheme itself to the new item.
 */
package com.ixlatix.sincap.forms.formsscheme

import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.InventariosFormItem
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import java.util.UUID

data class InventariosScheme(
    override val id : String,
    override val name : String,
    override val description : String,
    override val typeLabel : String,
    override val icono : String,
    override val code : String,
    override val isVisible : Any,
    override val isVisibleExpression : Boolean,
    override val isGroup : Boolean,
    val preventNested : Boolean,
    val nameSpace : String
) : IFormItemScheme {
    /**
     * Being declared in the body, type is left out of the generated equals, hashCode, copy and
     * toString.
     */
    override val type = SchemaTypes.Inventarios

    override fun toModel(): IFormItem = InventariosFormItem(UUID.randomUUID().toString(), this)

}
