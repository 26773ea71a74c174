package com.ixlatix.sincap.utils

object TesModeUtils {
    /**
     * This is true only when the instrumented test class can be loaded; any failure yields false.
     */
    fun isTestMode(): Boolean = try {
        Class.forName("com.ixlatix.sincap.ExampleInstrumentedTest") // Nombre de tu clase de test
        true
    } catch (e: Exception) {
        false
    }

}
