/*
 * Turns string resource ids into text through the Application passed to the first getInstance
 * call. It is kept as a process-wide singleton whose state is reported as loaded from the start.
 */
package com.ixlatix.sincap.services.stringprovider

import android.app.Application

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class StringResourceProvider(val application: Application) : IStringResourceProvider {
    companion object {

        @Volatile
        private var INSTANCE: StringResourceProvider? = null

        fun getInstance(application: Application) =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: StringResourceProvider(application).also { INSTANCE = it }
            }
    }

    override val isStateLoaded: StateFlow<Boolean> = MutableStateFlow(true)

    override fun getString(stringResourceId: Int): String =
        application.getString(stringResourceId)
}
