package com.ixlatix.sincap.services.log.observers

import android.app.Application
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.encoder.PatternLayoutEncoder
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy
import ch.qos.logback.core.rolling.RollingFileAppender
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy
import ch.qos.logback.core.util.FileSize
import ch.qos.logback.core.util.StatusPrinter
import com.ixlatix.sincap.BuildConfig
import com.ixlatix.sincap.SinCapApplication
import com.ixlatix.sincap.services.log.ILogObserver
import com.ixlatix.sincap.services.store.StoreUtils
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Logback implementation of ILogObserver for file-based logging with rolling files.
 *
 * Features:
 * - Rolling file appender with 20 files max rotation (fixed window)
 * - 5MB maximum file size per log file
 * - UTC timestamp pattern: [date UTC] [thread] [level] [logger] - [message]
 * - Log files stored in the "log" folder under the store base folder
 * - Message truncation: Limits log messages to 100KB when BuildConfig.LimitLogMessage = true
 * - Log level filtering: Controlled via BuildConfig.LogLevel
 *
 * Message Truncation:
 * - Applies to information() logs only (debug/warning/error not truncated)
 * - Threshold: 100KB
 * - Uses UTF-8 byte-aware truncation to respect character boundaries
 *
 * Private constructor enforces singleton usage via getInstance().
 */
class LogbackObserver private constructor() : ILogObserver {

    companion object {
        @Volatile
        private var instance: LogbackObserver? = null

        /**
         * Double-checked locking: only the first call configures Logback, so the application
         * passed on any later call is ignored.
         */
        fun getInstance(application: Application): LogbackObserver =
            instance ?: synchronized(this) {
                instance ?: LogbackObserver().also {
                    // The instance is published only after configuration finishes, so other
                    // threads never see it with a null `logger`.
                    it.configureLogbackDirectly(application)
                    instance = it
                }
            }
    }

    /**
     * Stays null until configureLogbackDirectly assigns it. Every level method uses `?.`, so
     * logging before that is a silent no-op.
     */
    private var logger: org.slf4j.Logger? = null

    override suspend fun debug(message: String, logSource: String, correlationId: String) {
        logger?.debug("[$logSource][$correlationId] $message")
    }

    /**
     * Verbose goes out at DEBUG level, so it passes or fails the root level filter exactly like
     * debug.
     */
    override suspend fun verbose(message: String, logSource: String, correlationId: String) {
        logger?.debug("[$logSource][$correlationId] $message")
    }

    override suspend fun information(message: String, logSource: String, correlationId: String) {
        // Apply truncation if enabled
        val processedMessage = if (BuildConfig.LimitLogMessage) {
            // Decimal 100,000 bytes, not 102,400. The " [TRUNCATED]" suffix is added after the
            // cut, so output can exceed this by 12 bytes.
            val maxBytes = 100_000  // 100KB
            val messageBytes = message.toByteArray(Charsets.UTF_8)  // Byte-aware handling

            if (messageBytes.size > maxBytes) {
                // Truncate at byte boundary and convert back to string
                val truncatedBytes = messageBytes.copyOf(maxBytes)
                // Decoding a cut multi-byte sequence yields a replacement character. Example:
                // 99,999 ASCII bytes plus a 3-byte character keeps 1 of its bytes, which decodes
                // to U+FFFD and re-encodes to 100,002 bytes.
                var truncated = String(truncatedBytes, Charsets.UTF_8)

                // Remove partial UTF-8 character at end if needed
                val checkBytes = truncated.toByteArray(Charsets.UTF_8)
                // Any re-encoded size above the limit means the last char is that replacement, so
                // only it is removed.
                if (checkBytes.size > maxBytes) {
                    truncated = truncated.dropLast(1)
                }
                "$truncated [TRUNCATED]"
            } else {
                message
            }
        } else {
            message
        }

        logger?.info("[$logSource][$correlationId] $processedMessage")
    }

    override suspend fun warning(message: String, logSource: String, correlationId: String) {
        logger?.warn("[$logSource][$correlationId] $message")
    }

    override suspend fun error(
        message: String,
        exception: Throwable?,
        logSource: String,
        correlationId: String
    ) {
        if (exception == null) {
            logger?.error("[$logSource][$correlationId] $message")
        } else {
            logger?.error(
                "[$logSource][$correlationId] $message\nInner Message: ${exception.message}\nStack trace: ${exception.stackTraceToString()}"
            )
        }
    }

    private fun configureLogbackDirectly(application: Application) {
        // Get the current LoggerContext
        val loggerContext = LoggerFactory.getILoggerFactory() as LoggerContext

        // Stop current context to clear it
        loggerContext.stop()

        // Get log directory
        val storeUtils = StoreUtils(application)
        val logFolder = "${storeUtils.baseFolder.path}/log"

        // 1. Create the Rolling File Appender
        val rollingFileAppender = RollingFileAppender<ILoggingEvent>().apply {
            isAppend = true
            context = loggerContext
            file = "$logFolder/log.txt"
        }

        // 2. Create the Rolling Policy (20 files max)
        val rollingPolicy = FixedWindowRollingPolicy().apply {
            // On rollover log.txt becomes logHisto.1.txt and older files shift up one index.
            // Anything past index 20 is deleted, so at most 21 files (about 105 MiB) remain.
            fileNamePattern = "$logFolder/logHisto.%i.txt"
            minIndex = 1
            maxIndex = 20
        }

        // 3. Create the Triggering Policy (5MB max file size)
        val triggeringPolicy = SizeBasedTriggeringPolicy<ILoggingEvent>().apply {
            // 5 × 1024 × 1024 = 5,242,880 bytes.
            setMaxFileSize(FileSize(5L * 1024 * 1024)) // 5MB in bytes
        }

        // The policy renames the appender's active file on rollover, so it needs this parent link.
        // Policies and encoder are started before the appender starts.
        rollingPolicy.setParent(rollingFileAppender)
        rollingPolicy.context = loggerContext
        rollingPolicy.start()

        triggeringPolicy.context = loggerContext
        triggeringPolicy.start()

        rollingFileAppender.rollingPolicy = rollingPolicy
        rollingFileAppender.triggeringPolicy = triggeringPolicy

        // 4. Create the pattern layout with UTC timezone
        val encoder = PatternLayoutEncoder().apply {
            // The UTC option in %d renders times in UTC regardless of device zone. %-5level pads
            // the level to 5 chars, and %logger{35} abbreviates the logger name to about 35 chars.
            pattern = "%d{yyyy-MM-dd HH:mm:ss.SSS, UTC}-UTC [%thread] %-5level %logger{35} - %msg%n"
            context = loggerContext
            charset = Charsets.UTF_8
        }
        encoder.start()

        rollingFileAppender.encoder = encoder
        rollingFileAppender.start()

        // 5. Configure root logger to use the rolling file appender
        val rootLogger = LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME) as ch.qos.logback.classic.Logger
        // Events below this level are discarded before formatting.
        rootLogger.level = BuildConfig.LogLevel
        rootLogger.addAppender(rollingFileAppender)

        // Put status on console
        StatusPrinter.print(loggerContext)

        // 6. Manually get the logger in an instance variable
        logger = LoggerFactory.getLogger(SinCapApplication::class.java)
    }
}
