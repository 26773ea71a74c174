/*
 * Accepts a loaded-state value exactly when it is true.
 */
package com.ixlatix.sincap.services.bootstrap

open class WaitLoadedPredicate {
    suspend operator fun invoke(value: Boolean): Boolean {
        return  value
    }
}
