/*
 * Throwable subclass carrying only a caller-supplied message, with no cause or extra fields.
 */
package com.ixlatix.sincap.services.bootstrap.exceptions

/**
 * Extends Throwable directly, so catch blocks written for Exception will not catch it.
 */
class InstanceNotFoundException(errorMessage: String) : Throwable(errorMessage)
