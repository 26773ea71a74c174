/*
 * Runs suspend blocks while holding a coroutine Mutex and releases it in a finally block. The
 * variants differ in how they handle errors: an optional errorFunction absorbs a failure,
 * otherwise the failure is logged and rethrown. One variant returns the block's value, and one
 * also publishes busy state through StateFlows. The measure variants call
 * measureExecutionService.measureExecution inside the lock.
 */
package com.ixlatix.sincap.utils.mutex

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.measures.IMeasureExecutionService
import com.ixlatix.sincap.services.metrics.measures.tracecontext.ITraceContext

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex

/**
 * Publishes busy state while the lock is held. With action "sync", workingActionStateFlow shows
 * "sync" during the callback and "" afterwards; with a null action it is left untouched.
 */
suspend fun Mutex.mutexWaitingSafeRun(
    action: String? = null,
    workingStateFlow: MutableStateFlow<Boolean>,
    workingActionStateFlow: MutableStateFlow<String>,
    errorFunction: (suspend (t: Throwable) -> Unit)? = null,
    logSource: ILogSource,
    callback: suspend () -> Unit
) {
    val log = logSource.createLogSource(::mutexWaitingSafeRun.name)

    // Locking before the try means finally only unlocks a mutex this call actually holds.
    lock()

    try {
        workingStateFlow.value = true
        action?.let { workingActionStateFlow.value = it }

        try {
            callback()
        } catch (t: Throwable) {
            log.error("Error while executing a mutexWaitingSafeRun", t)
            // invoke yields Unit when a handler exists, so the elvis rethrows only when
            // errorFunction is null; the error is logged in both cases.
            errorFunction?.invoke(t) ?: throw t
        }
    } finally {
        // The reset runs on success, failure or cancellation, so observers never keep a stale busy
        // flag.
        workingStateFlow.value = false
        action?.let { workingActionStateFlow.value = "" }
        unlock()
    }
}

suspend fun Mutex.mutexSafeRun(
    errorFunction: (suspend (t: Throwable) -> Unit)? = null,
    logSource: ILogSource,
    callback: suspend () -> Unit
) {
    lock()

    try {
        try {
            callback()
        } catch (t: Throwable) {
            // Unlike mutexWaitingSafeRun, this logs only when no handler takes the error.
            errorFunction?.invoke(t) ?: run {
                val log = logSource.createLogSource(::mutexSafeRun.name)
                log.error("Error while executing a mutexSafeRun", t)
                throw t
            }
        }
    } finally {
        unlock()
    }
}

suspend fun <T> Mutex.mutexSafeRunWithReturn(
    logSource: ILogSource,
    callback: suspend () -> T
): T {
    var result: T? = null

    lock()

    try {
        result = callback()
    } catch (t: Throwable) {
        val log = logSource.createLogSource("mutexSafeRunWithReturn")
        log.error("Error while executing a mutexSafeRun", t)
        throw t
    } finally {
        unlock()
    }

    return result!!
}

suspend fun <T> Mutex.withMutexWithReturnAndMeasureExecution(
    logSource: ILogSource,
    operation: String,
    callback: suspend (ITraceContext) -> T,
    measureExecutionService: IMeasureExecutionService,
):T {
    // measureExecution starts only once the lock is held, so traced callbacks on the same mutex
    // run one at a time.
    return mutexSafeRunWithReturn(logSource = logSource) {
        measureExecutionService.measureExecution(
            operation = operation,
            logSource = logSource,
            callback = callback
        )
    }
}

suspend fun Mutex.withMutexAndMeasureExecution(
    logSource: ILogSource,
    operation: String,
    callback: suspend (ITraceContext) -> Unit,
    errorFunction: (suspend (t: Throwable) -> Unit)?,
    measureExecutionService: IMeasureExecutionService,
) {
    // If errorFunction handles a failure from the measured callback, mutexSafeRun swallows it and
    // this returns normally.
    mutexSafeRun(logSource = logSource, errorFunction = errorFunction) {
        measureExecutionService.measureExecution(
            operation = operation,
            logSource = logSource,
            callback = callback
        )
    }
}
