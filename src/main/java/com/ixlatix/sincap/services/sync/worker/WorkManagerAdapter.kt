/*
 * Wraps a WorkManager behind IWorkManagerAdapter and forwards unique periodic enqueue and cancel
 * calls to it unchanged. A single instance is kept through getInstance, and its isStateLoaded flow
 * starts true and is never changed in this class.
 */
package com.ixlatix.sincap.services.sync.worker

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class WorkManagerAdapter private constructor(val internalWorkManager: WorkManager) :
    IWorkManagerAdapter {

    // Kotlin: Backing & observer property
    private val _isStateLoaded = MutableStateFlow(true)

    // Kotlin: Public, exposed property
    override val isStateLoaded: StateFlow<Boolean> get() = _isStateLoaded

    // Singleton prevents multiple instances of WorkManagerAdapter at the same time.
    companion object {
        @Volatile
        private var INSTANCE: WorkManagerAdapter? = null

        /**
         * The WorkManager passed on the first call is kept; later calls return that instance and
         * ignore their argument.
         */
        fun getInstance(internalWorkManager: WorkManager): WorkManagerAdapter =
            INSTANCE ?: synchronized(this) {
                INSTANCE
                    ?: WorkManagerAdapter(internalWorkManager)
                        .also { INSTANCE = it }
            }
    }


    override fun enqueueUniquePeriodicWork(
        workName: String,
        cancelAndReenqueue: ExistingPeriodicWorkPolicy,
        workRequest: PeriodicWorkRequest
    ) {
        // The policy decides what happens when periodic work with this name already exists, such
        // as keeping it or replacing it.
        internalWorkManager.enqueueUniquePeriodicWork(
            workName,
            cancelAndReenqueue,
            workRequest
        )
    }

    override fun cancelUniqueWork(workName: String) {
        internalWorkManager.cancelUniqueWork(workName)
    }
}
