/*
 * Wraps a Moshi write failure, prefixing the writer's current JSON path to the message.
 */
package com.ixlatix.sincap.forms.formsscheme.adapters.exceptions

import com.squareup.moshi.JsonWriter

class SerializationException(message: String, writer: JsonWriter) :
    Throwable("Path : ${writer.path} : $message")
