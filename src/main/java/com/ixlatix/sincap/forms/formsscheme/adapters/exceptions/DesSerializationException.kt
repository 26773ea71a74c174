/*
 * Wraps a Moshi read failure, prefixing the reader's current JSON path to the message.
 */
package com.ixlatix.sincap.forms.formsscheme.adapters.exceptions

import com.squareup.moshi.JsonReader

class DesSerializationException(message: String, reader: JsonReader) : Throwable("Path : ${reader.path} : $message")
