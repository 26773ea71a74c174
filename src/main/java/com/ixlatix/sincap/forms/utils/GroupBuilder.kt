/*
 * Builds a GroupScheme from a name, a visibility that is either a Boolean or an expression String,
 * and the items added through the inherited methods.
 */
package com.ixlatix.sincap.forms.utils

import com.ixlatix.sincap.forms.formsscheme.GroupScheme
import java.util.UUID

class GroupBuilder : ContainerFormItemBuilder() {
    var name = UUID.randomUUID().toString()
    var isVisible: Any = true
    /**
     * The two setters keep this flag in step with the type of isVisible. Assigning the public
     * fields directly can break that pairing.
     */
    var isVisibleExpression = false
    fun setName(newCode: String): GroupBuilder {
        name = newCode
        return this
    }
    fun setIsVisible(isVisible: Boolean): GroupBuilder {
        this.isVisible = isVisible
        isVisibleExpression = false
        return this
    }
    fun setIsVisibleExpression(isVisibleExpressionValue:String): GroupBuilder {
        isVisible = isVisibleExpressionValue
        isVisibleExpression = true
        return this
    }
    fun build(): GroupScheme {
        // The name fills four of the scheme's arguments.
        return FormSchemeHelperDummy.createGroupScheme(properties, name,
            name,isVisibleExpression,isVisible,name,name)
    }
}
