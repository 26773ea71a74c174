/*
 * Builds SincronizarWorker instances for WorkManager from the sync manager, log source factory and
 * measurement service it holds, and returns null for every other worker class name. One shared
 * instance is created lazily through getInstance, guarded by a volatile field and a lock.
 * createWorker compares the requested class name with SincronizarWorker's fully qualified name and
 * passes a match to internalGetSincronizarWorker, which logs and rethrows any construction error.
 * isStateLoaded starts true, and nothing in this class changes it.
 */
package com.ixlatix.sincap.services.sync.worker

import android.content.Context

import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.metrics.measures.IMeasureExecutionService
import com.ixlatix.sincap.services.store.IStateControlledObject
import com.ixlatix.sincap.services.sync.syncmanager.ISincronizarManager

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class SincronizarWorkerFactory private constructor(
    private val sincronizarManager: ISincronizarManager,
    private val logSourceFactory: ILogSourceFactory,
    private val measureExecutionService: IMeasureExecutionService
) : WorkerFactory(), IStateControlledObject {


    private val logSourceName = javaClass.simpleName

    // Kotlin: Backing & observer property
    private val _isStateLoaded = MutableStateFlow(true)

    // Kotlin: Public, exposed property
    override val isStateLoaded: StateFlow<Boolean> get() = _isStateLoaded

    // Singleton prevents multiple instances of WorkerFactory opening at the same time.
    companion object {
        /**
         * Volatile makes the write done under the lock visible to the unlocked first read in
         * getInstance on other threads.
         */
        @Volatile
        private var INSTANCE: SincronizarWorkerFactory? = null

        /**
         * Double-checked locking: the second null check inside synchronized stops two racing
         * callers from both constructing a factory. Only the first call's arguments are used;
         * later calls return the existing instance and ignore the dependencies they pass.
         */
        fun getInstance(
            sincronizarManager: ISincronizarManager,
            logSourceFactory: ILogSourceFactory,
            measureExecutionService: IMeasureExecutionService
        ): SincronizarWorkerFactory =
            INSTANCE ?: synchronized(this) {
                INSTANCE
                    ?: SincronizarWorkerFactory(
                        sincronizarManager,
                        logSourceFactory,
                        measureExecutionService
                    ).also { INSTANCE = it }
            }
    }

    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? {
        val logSource = logSourceFactory.createLogSource(logSourceName)

        logSource.information("Creating Worker for type ${SincronizarWorker::class.java.name}")

        val instance: ListenableWorker? =
            if (workerClassName == SincronizarWorker::class.java.name) {
                // This return leaves createWorker directly, so instance only ever receives the
                // null from the else branch.
                return internalGetSincronizarWorker(
                    appContext = appContext,
                    workerParameters = workerParameters,
                    logger = logSource
                )
            } else {
                logSource.information("No worker found for type $workerClassName")

                // Return null so that the base class can delegate to the default WorkerFactory.
                null
            }

        return instance
    }

    private fun internalGetSincronizarWorker(
        appContext: Context,
        workerParameters: WorkerParameters,
        logger: ILogSource
    ): SincronizarWorker {
        // A construction error is logged here and then rethrown, so WorkManager still sees the
        // failure.
        val sincronizarWorker = try {
            logger.information("Creating a new SincronizarWorker object")
            SincronizarWorker(
                appContext,
                workerParameters,
                sincronizarManager = sincronizarManager,
                logSourceFactory = logSourceFactory,
                measureExecutionService
            )
        } catch (exception: Throwable) {
            logger.error(
                "Exception received while trying to construct SincronizarWorker",
                exception
            )

            throw exception
        }

        return sincronizarWorker
    }

}
