/*
 * Maps visit states to the integer ids used in storage.
 */
package com.ixlatix.sincap.repositories.visitas.models

enum class VisitaStatus(val idValue: Int) {
    InProgress(1),
    Completed(2);
    
    companion object {
        /**
         * An id not listed, such as 3, throws NullPointerException.
         */
        fun fromInt(value: Int): VisitaStatus = entries.firstOrNull { it.idValue == value }!!
    }
}
