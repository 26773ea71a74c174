/*
 * Carries a failure, its text and up to two labelled actions for the user.
 */
package com.ixlatix.sincap.viewmodels.common

data class ErrorWrapper(
    val exception: Throwable,
    val description: String,
    val primaryActionDescription: String,
    val primaryAction: () -> Unit,
    val secondaryActionDescription: String? = null,
    val secondaryAction: (() -> Unit)? = null
) {
    /**
     * A secondary action without a label throws, but a label without an action is allowed.
     */
    init {
        if (secondaryAction != null && secondaryActionDescription == null) {
            throw Exception("Error no se puede crear un ErrorWrapper con secondaryAction sin secondaryActionDescription")
        }
    }
}
