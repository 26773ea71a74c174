/*
 * Bundles an optional form item, its form and a nullable pending flag under a string id.
 */
package com.ixlatix.sincap.viewmodels.forms.valueobjects

import com.ixlatix.sincap.forms.models.FormModel
import com.ixlatix.sincap.forms.models.IFormItem
import java.util.UUID

/**
 * Without an explicit id, each instance gets a new random one, so otherwise equal instances
 * compare unequal; copy keeps it.
 */
data class FormItemContainerValueObject(
    val currentFormItem: IFormItem?,
    val currentForm: FormModel?,
    val isPending: Boolean?,
    val id:String = UUID.randomUUID().toString()
)
