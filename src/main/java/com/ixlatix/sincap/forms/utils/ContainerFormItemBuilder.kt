/*
 * Collects form item schemes into one ordered list through chainable add methods, each of which
 * returns the same builder. Number and string items are made in one step. Group and repeat items
 * are first set up in a new GroupBuilder or RepeatBuilder, then filled by the caller's lambda, and
 * their built scheme is appended, so nesting can go to any depth. Subclasses read the protected
 * list when they build.
 */
package com.ixlatix.sincap.forms.utils

import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.utils.BigDecimalUtils
import java.util.UUID

open class ContainerFormItemBuilder {
    /**
     * Items appear here in the order the add calls are made; each nested builder has its own list.
     */
    protected val properties = mutableListOf<IFormItemScheme>()

    // A String value is passed as an expression, any other value as a literal
    fun addNumberItem(name: String,id:String?=null,isVisible:Any=true,defaultValue:Any=BigDecimalUtils.create(0),minValue:Any=BigDecimalUtils.create(-999999),maxValue:Any=BigDecimalUtils.create(999999),checkMin:Boolean=false, checkMax:Boolean=false,decimals:Int=2): ContainerFormItemBuilder{
        // A null id becomes a random UUID, so generated ids differ on every run. Each Any argument
        // is flagged as an expression only when it is a String: minValue "x*2" gives
        // minValueExpression true, while the default BigDecimal gives false.
        properties.add(FormSchemeHelperDummy.createNumberScheme(id?: UUID.randomUUID().toString(),name,name,isVisible=isVisible,isVisibleExpression=isVisible is String,checkMin=checkMin,minValue=minValue,minValueExpression=minValue is String,checkMax=checkMax,maxValue=maxValue,maxValueExpression=maxValue is String,decimals=decimals,defaultValue=defaultValue,defaultValueExpression=defaultValue is String))
        return this
    }

    fun addStringItem(name: String, id:String?=null, isVisible:Any=true, defaultValue:String="", defaultValueExpression:Boolean=false, minLength:Any=0, maxLength:Any=100): ContainerFormItemBuilder{
        // defaultValue is always a String, so its expression flag comes from the caller rather
        // than from its type, unlike isVisible, minLength and maxLength.
        properties.add(FormSchemeHelperDummy.createStringScheme(id?: UUID.randomUUID().toString(),name,isVisible is String,isVisible=isVisible,minLengthExpression=minLength is String,minLength=minLength,maxLengthExpression=maxLength is String,maxLength=maxLength,defaultValueExpression=defaultValueExpression,defaultValue=defaultValue))
        return this
    }

    fun addGroupItem(name: String, isVisible:Any=true, groupBuilderCallback: GroupBuilder.() -> Unit): ContainerFormItemBuilder{
        val builder = GroupBuilder()
        builder.setName(name )
        // Any isVisible that is neither a Boolean nor a String makes the cast below throw
        // ClassCastException.
        if (isVisible is Boolean)
            builder.setIsVisible(isVisible)
        else
            builder.setIsVisibleExpression(isVisible as String)
        // The lambda runs after the name and visibility are set, so it can override them. Items it
        // adds go into the group's list, not this one.
        groupBuilderCallback.invoke(builder)
        val scheme = builder.build()
        properties.add(scheme)
        return this
    }

    fun addRepeatItem(name: String, minQuantity:Int=1,maxQuantity:Int=1,isVisible:Any=true, repeatBuilderCallback: RepeatBuilder.() -> Unit): ContainerFormItemBuilder{
        val builder = RepeatBuilder()
        // Both quantities are stored as given, with no check that minQuantity does not exceed
        // maxQuantity.
        builder.setName(name )
            .setMaxQuantity(maxQuantity)
            .setMinQuantity(minQuantity)

        if (isVisible is Boolean)
            builder.setIsVisible(isVisible)
        else
            builder.setIsVisibleExpression(isVisible as String)
        repeatBuilderCallback.invoke(builder)
        val scheme = builder.build()
        properties.add(scheme)
        return this
    }
}
