/*
 * Runs one sync pass each time WorkManager executes it: doWork logs a tick, then, inside a
 * measurement labelled "Action.Sincronizar", has the sync manager notify its subscribers with this
 * run's log source. Any throwable from that step is logged and becomes Result.failure; otherwise
 * the run succeeds. The extra constructor dependencies mean WorkManager's default reflective
 * factory cannot build this class, so SincronizarWorkerFactory supplies them.
 */
package com.ixlatix.sincap.services.sync.worker

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.metrics.measures.IMeasureExecutionService
import com.ixlatix.sincap.services.sync.syncmanager.ISincronizarManager

import kotlinx.coroutines.coroutineScope

class SincronizarWorker(
    context: Context,
    params: WorkerParameters,
    private val sincronizarManager: ISincronizarManager,
    private val logSourceFactory: ILogSourceFactory,
    private val measureExecutionService: IMeasureExecutionService
) : CoroutineWorker(context, params) {

    private val logSourceName: String = javaClass.simpleName

    override suspend fun doWork(): Result {
        // A fresh log source, named after this class, is created on every run.
        val logSource = logSourceFactory.createLogSource(logSourceName)

        logSource.information("Sincronizar tick")

        // coroutineScope suspends this coroutine until measureExecution returns. Whatever
        // Result the lambda yields is what doWork returns.
        return coroutineScope {
            measureExecutionService.measureExecution("Action.Sincronizar", logSource) {
                try {
                    logSource.information("Tick de sincronización ejecutado exitosamente")

                    sincronizarManager.notifySubscribers(logSource)

                    Result.success()
                } catch (e: Throwable) {
                    logSource.error("Error al sincronizar ", e)
                    Result.failure()
                }
            }
        }

    }
}
