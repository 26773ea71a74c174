/*
 * Builds a RepeatScheme from a name, a Boolean or expression visibility, minimum and maximum
 * quantities, and the items added through the inherited methods. Setters return this so calls can
 * be chained, as addRepeatItem does.
 */
package com.ixlatix.sincap.forms.utils

import com.ixlatix.sincap.forms.formsscheme.RepeatScheme
import java.util.UUID

class RepeatBuilder : ContainerFormItemBuilder() {
    var name = UUID.randomUUID().toString()
    var isVisible: Any = true
    /**
     * Both quantities default to 1. The setters accept any Int, including negative values.
     */
    var minQuantity = 1
    var maxQuantity = 1
    var isVisibleExpression = false
    fun setName(newName: String): RepeatBuilder {
        name = newName
        return this
    }
    fun setIsVisible(isVisible: Boolean): RepeatBuilder {
        this.isVisible = isVisible
        isVisibleExpression = false
        return this
    }
    /**
     * This stores the String in isVisible and sets the flag, so build marks the value as an
     * expression. setIsVisible clears the flag again.
     */
    fun setIsVisibleExpression(isVisibleExpressionValue:String): RepeatBuilder {
        isVisible = isVisibleExpressionValue
        isVisibleExpression = true
        return this
    }
    fun setMinQuantity(minQuantity: Int):RepeatBuilder{
        this.minQuantity = minQuantity
        return this
    }
    fun setMaxQuantity(maxQuantity: Int):RepeatBuilder{
        this.maxQuantity = maxQuantity
        return this
    }
    fun build(): RepeatScheme {
        // The name fills both the first and the second name argument.
        return FormSchemeHelperDummy.createRepeatScheme(properties, name,
            name,isVisibleExpression,isVisible=isVisible,minQuantity=minQuantity,maxQuantity=maxQuantity)
    }
}
