/*
 * Thrown by extractUriParameters when a URL does not fit its template.
 */
package com.ixlatix.sincap.services.utils

class UriTemplateExtractException(message: String): Throwable(message)
