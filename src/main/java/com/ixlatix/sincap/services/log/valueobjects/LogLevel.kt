package com.ixlatix.sincap.services.log.valueobjects

/**
 * Structured log level enum.
 *
 * @see LogMessage
 */
enum class LogLevel {
    /**
     * Ordinal follows declaration order, so ordinal comparisons rank VERBOSE above DEBUG.
     */
    DEBUG,
    VERBOSE,
    INFORMATION,
    WARNING,
    ERROR
}
