package com.ixlatix.sincap.services.sync.worker

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest

import com.ixlatix.sincap.services.store.IStateControlledObject

/**
 * Unique-work calls over WorkManager. A name identifies one work chain, so enqueue and cancel must
 * use the same string to affect the same chain.
 */
interface IWorkManagerAdapter : IStateControlledObject {
    /**
     * Cancels unique work by unique name.
     *
     * @param workName The name of the unique work chain to cancel.
     */
    fun cancelUniqueWork(workName: String)

    /**
     * Enqueue a unique periodic work that the WorkManager owns.
     *
     * @param workName Name to identify the worker.
     * @param cancelAndReenqueue Check ExistingPeriodicWorkPolicy for detailed explanation.
     * @param workRequest Specify the behavior of the worker.
     */
    fun enqueueUniquePeriodicWork(
        workName: String,
        cancelAndReenqueue: ExistingPeriodicWorkPolicy,
        workRequest: PeriodicWorkRequest
    )
}
