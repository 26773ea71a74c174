/*
 * Immutable navigation state; being a data class, it compares by value.
 */
package com.ixlatix.sincap.services.state

data class StateItem(
    val state: Int,
    val route: String,
    val addToBackstack: Boolean,
    val allowBackButtonPress:Boolean,
    val screenName:String
)
