/*
 * Suspends until the instance's isStateLoaded flow emits a value that the predicate accepts, then
 * returns that value, which is therefore true.
 */
package com.ixlatix.sincap.services.bootstrap

import com.ixlatix.sincap.services.store.IStateControlledObject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

open class WaitLoadedFlowAwaiter (private val instance: IStateControlledObject) {
    suspend operator fun invoke(scope: CoroutineScope): Boolean {
        return instance.isStateLoaded.first { WaitLoadedPredicate().invoke(it) }
    }
}
