/*
 * Schedules and cancels one periodic background job through a WorkManager adapter, under the
 * unique name workName. start enqueues SincronizarWorker to repeat every 15 minutes, with the
 * first run one minute after enqueueing, and stop cancels the work by the same name. Both run
 * their WorkManager call under a shared Mutex, and an in-memory isRunning flag turns a second
 * start in the same process into a logged return.
 */
package com.ixlatix.sincap.services.sync

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.sync.worker.IWorkManagerAdapter
import com.ixlatix.sincap.services.sync.worker.SincronizarWorker
import com.ixlatix.sincap.utils.mutex.mutexSafeRun

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex

class SincronizarService private constructor(
    private val workManager: IWorkManagerAdapter,
) : ISincronizarService {

    companion object {
        @Volatile
        private var INSTANCE: SincronizarService? = null

        fun getInstance(
            workManager: IWorkManagerAdapter
        ): SincronizarService =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: SincronizarService(
                    workManager = workManager,
                ).also { INSTANCE = it }
            }

        /**
         * Both enqueueing and cancelling use this unique name, so the two calls always act on the
         * same work.
         */
        const val workName = "sincronizarVisitas"
    }

    override val isStateLoaded: StateFlow<Boolean> = MutableStateFlow(true)

    // Serializes start and stop so scheduling and cancelling do not interleave
    private val mutex = Mutex()

    private val logSourceName = this::class.java.simpleName

    /**
     * This flag only reflects calls made on this instance. Work enqueued earlier outlives the
     * process, so stop cancels even when the flag is false.
     */
    private var isRunning = false

    override suspend fun start(logSource: ILogSource) {
        val source = logSource.createLogSource(logSourceName)
        source.information("Start SincronizarService received")
        if (isRunning) {
            source.warning("SincronizarService is already running cannot start twice")
            return
        }
        mutex.mutexSafeRun(
            logSource = source
        ) {
            source.information("Creating Periodic request for workName : \"${workName}\"  every 15 minutes")
            val workRequest = PeriodicWorkRequestBuilder<SincronizarWorker>(
                repeatInterval = 15,
                repeatIntervalTimeUnit = TimeUnit.MINUTES
            )
                .setInitialDelay(1, TimeUnit.MINUTES)
                .build()
            // CANCEL_AND_REENQUEUE replaces any work already queued under workName, for example
            // from an earlier process, instead of keeping it.
            workManager.enqueueUniquePeriodicWork(
                workName,
                ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE,
                workRequest,
            )
            isRunning = true
        }
    }

    override suspend fun stop(logSource: ILogSource) {
        val source = logSource.createLogSource(logSourceName)
        source.information("Stop SincronizarService received")
        if (!isRunning) {
            source.warning("SincronizarService is not running in this process, cancelling any queued work")
        }
        mutex.mutexSafeRun(
            logSource = source
        ) {
            workManager.cancelUniqueWork(workName)
            // Clearing the flag lets a later start enqueue the work again.
            isRunning = false
        }
    }
}
