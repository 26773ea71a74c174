/*
 * Converts a non-null value to the class named by a KType for the JVM. A null value gives null and
 * an instance of that class is returned as it is. Otherwise the value is matched on the target's
 * Java class: Long values are narrowed to Byte, Short or Int, or widened to Float or Double, and
 * Double values are narrowed to Float. Any other pairing is passed to fallback.
 */
package com.dokar.quickjs.converter

import kotlin.reflect.KClass
import kotlin.reflect.KType

internal actual inline fun <T> Any?.castValueOr(
    expectedType: KType,
    fallback: (Any?) -> T
): T? {
    if (this == null) {
        return null
    }
    // Requires the classifier to be a KClass; any other classifier makes this cast throw
    // ClassCastException.
    val kClass = expectedType.classifier as KClass<*>
    if (kClass.isInstance(this)) {
        return this as T
    }
    // Matching on the Java class separates primitive and boxed targets: Byte, Short, Long and
    // Boolean match only their primitive classes here. For example, a Long 5 with an Int target
    // becomes Int 5 through safeCastToIntOrThrow.
    return when (kClass.java) {
        Boolean::class.javaPrimitiveType -> {
            if (this is Boolean) {
                this as T
            } else fallback(this)
        }
        Long::class.javaPrimitiveType -> {
            if (this is Long) {
                this as T
            } else fallback(this)
        }
        Byte::class.javaPrimitiveType -> {
            if (this is Long) {
                this.safeCastToByteOrThrow() as T
            } else fallback(this)
        }
        Short::class.javaPrimitiveType -> {
            if (this is Long) {
                this.safeCastToShortOrThrow() as T
            } else fallback(this)
        }
        Int::class.javaObjectType, Int::class.javaPrimitiveType -> {
            if (this is Long) {
                this.safeCastToIntOrThrow() as T
            } else if (this is Int) {
                this as T
            } else fallback(this)
        }
        Float::class.javaObjectType, Float::class.javaPrimitiveType -> {
            when (this) {
                is Double -> this.safeCastToFloatOrThrow() as T
                is Float -> this as T
                is Long -> this.toFloat() as T
                else -> fallback(this)
            }
        }
        Double::class.javaObjectType, Double::class.javaPrimitiveType -> {
            when (this) {
                is Double -> this as T
                is Long -> this.toDouble() as T
                else -> fallback(this)
            }
        }
        else -> fallback(this)
    }
}
