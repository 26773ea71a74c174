/*
 * Supplies the platform's ANDROID_ID secure setting as a device identifier, through one shared
 * instance built from the Application. Its load-state flow is created already true, and this class
 * never changes it.
 */
package com.ixlatix.sincap.services.device

import android.app.Application
import android.provider.Settings

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class DeviceInfoProvider(
    val application: Application
) : IDeviceInfoProvider {

    override val isStateLoaded: StateFlow<Boolean> = MutableStateFlow(true)

    override fun getDeviceId(): String {
        // Any failure while reading the setting comes back as an "Error ..." string rather than
        // being thrown, so callers cannot tell it apart from a real ID by its type.
        return try {
            application.contentResolver
                .let { contentResolver ->
                    Settings.Secure.getString(
                        contentResolver,
                        Settings.Secure.ANDROID_ID
                    )
                }
        } catch (th: Throwable) {
            "Error ${th.message}"
        }
    }

    companion object {
        @Volatile
        private var instance: DeviceInfoProvider? = null

        fun getInstance(
            application: Application
        ): DeviceInfoProvider {

            // Double-checked locking. After the first call, the same instance is returned, and the
            // application argument of later calls is not used.
            return instance ?: synchronized(this) {
                instance
                    ?: DeviceInfoProvider(application)
                        .also { instance = it }
            }
        }
    }

}
