/*
 * Fans log calls out to subscribed observers asynchronously. Each level method wraps its arguments
 * in a suspend lambda and queues it on an unbounded channel. A coroutine launched from the init
 * block on the supplied scope drains that channel and runs each lambda against a copy of the
 * observer list taken under its lock. Subscribing or unsubscribing affects only actions drained
 * after the change, and the companion object keeps one shared instance.
 */
package com.ixlatix.sincap.services.log

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.onFailure
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch

class LogService private constructor(coroutineScope: CoroutineScope) : ILogService {

    /**
     * Unlimited capacity means trySend never suspends the caller and, while the channel is open,
     * never fails for lack of space; actions are drained one at a time in the order they were
     * queued.
     */
    private val logChannel = Channel<suspend (ILogObserver) -> Unit>(capacity = Channel.UNLIMITED)

    val observers: MutableList<ILogObserver> = mutableListOf()

    override fun debug(
        message: String,
        logSource: String,
        correlationId: String,
    ) {
        this.enqueueLog { it.debug(message, logSource, correlationId) }
    }

    override fun verbose(
        message: String,
        logSource: String,
        correlationId: String,
    ) {
        this.enqueueLog { it.verbose(message, logSource, correlationId) }
    }

    override fun information(
        message: String,
        logSource: String,
        correlationId: String,
    ) {
        this.enqueueLog { it.information(message, logSource, correlationId) }
    }

    override fun warning(
        message: String,
        logSource: String,
        correlationId: String,
    ) {
        this.enqueueLog { it.warning(message, logSource, correlationId) }
    }

    override fun error(
        message: String,
        exception: Throwable?,
        logSource: String,
        correlationId: String,
    ) {
        this.enqueueLog { it.error(message, exception, logSource, correlationId) }
    }

    override fun subscribe(observer: ILogObserver) {
        synchronized(this.observers) {
            this.observers.add(observer)
        }
    }

    override fun unsubscribe(observer: ILogObserver) {
        synchronized(this.observers) {
            this.observers.remove(observer)
        }
    }

    private fun enqueueLog(action: suspend (ILogObserver) -> Unit) {
        // With an unlimited channel, trySend fails only once the channel is closed; the message
        // then goes to Android's log instead of being lost silently.
        this.logChannel.trySend(action).onFailure {
            Log.e("LogService", "Failed to enqueue log message", it)
        }
    }

    // Delivers each queued log action to a snapshot of the current observers.
    private suspend fun monitorLogChannel() {
        this.logChannel.consumeAsFlow()
            .collect { action ->
                val observers =
                    synchronized(this.observers) {
                        // Copying under the lock lets observers subscribe or unsubscribe during
                        // delivery without disturbing the loop below.
                        this.observers.toList()
                    }

                for (observer in observers) {
                    try {
                        action(observer)
                    } catch (e: Exception) {
                        Log.e("LogService", "Error in log observer: ${e.localizedMessage}", e)
                    }
                }
            }
    }

    companion object {
        @Volatile
        private var cachedInstance: LogService? = null

        /**
         * The scope argument matters only when no instance is cached yet; later calls ignore it
         * and return the cached instance.
         */
        fun getInstance(coroutineScope: CoroutineScope): LogService {
            return this.cachedInstance ?: synchronized(this) {
                this.cachedInstance ?: LogService(coroutineScope).also {
                    this.cachedInstance = it
                }
            }
        }

        /**
         * Overwrites any cached instance, so later getInstance calls return this one.
         */
        fun createInstanceForTesting(coroutineScope: CoroutineScope): LogService {
            val instance = LogService(coroutineScope)
            this.cachedInstance = instance
            return instance
        }
    }

    /**
     * logChannel must be declared above this block because property initializers and init blocks
     * run in source order; queued actions go to whichever observers are subscribed when each
     * action is drained, or to none.
     */
    init {
        coroutineScope.launch {
            this@LogService.monitorLogChannel()
        }
    }
}
