/*
 * Describes an ongoing action, and its random id is not part of data-class equality.
 */
package com.ixlatix.sincap.viewmodels.common

import java.util.UUID

data class WorkingValueObject(
    val description : String
) {
    val id = UUID.randomUUID()
}
