/*
 * Base throwable that carries a classification label and an integer error code, and compares by
 * value. Subtypes inherit this equality, which also requires the exact runtime class to match.
 */
package com.ixlatix.sincap.common.exceptions

open class IxlaTixException(
    message: String,
    val classification: String,
    val errorCode: Int,
    cause: Throwable? = null,
) : Throwable(message, cause) {
    /**
     * Equal only when the runtime class, message, classification and error code all match; the
     * cause and stack trace are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as IxlaTixException

        if (message != other.message) return false
        if (classification != other.classification) return false
        if (errorCode != other.errorCode) return false

        return true
    }

    /**
     * Folds message (0 when null), classification and code with multiplier 31, consistent with
     * equals; for example, a null message with classification hash h and code 5 gives 31*h+5.
     */
    override fun hashCode(): Int {
        var result = message?.hashCode() ?: 0
        result = 31 * result + classification.hashCode()
        result = 31 * result + errorCode
        return result
    }
}
