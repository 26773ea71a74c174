/*
 * Names whether a SelectValue adds or removes its select item.
 */
package com.ixlatix.sincap.forms.models.values

enum class SelectOperationEnum {
    Add,
    Remove
}
