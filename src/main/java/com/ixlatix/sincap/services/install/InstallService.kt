/*
 * Opens the system package installer for an APK path: a single process-wide instance turns the
 * file into a FileProvider content URI and starts a view activity for it. Each call logs through a
 * log source derived from the caller's, named after this class.
 */
package com.ixlatix.sincap.services.install

import android.app.Application
import android.content.Intent

import androidx.core.content.FileProvider

import com.ixlatix.sincap.services.log.logsource.ILogSource

import java.io.File

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class InstallService private constructor(private val application: Application) : IInstallService {

    /**
     * Always true, since the shown code never updates it.
     */
    override val isStateLoaded: StateFlow<Boolean> = MutableStateFlow(true)

    val logSourceName: String = this::class.java.simpleName

    companion object {

        @Volatile
        private var INSTANCE: InstallService? = null

        /**
         * Double-checked locking: the volatile read skips the lock once set, and the second check
         * stops two threads each building an instance.
         */
        fun getInstance(application: Application) =
            INSTANCE ?: synchronized(this) {
                INSTANCE
                    ?: InstallService(application = application).also { INSTANCE = it }
            }
    }

    override fun installApk(apkPath: String, logSource: ILogSource) {
        val logger = logSource.createLogSource(logSourceName)
        val file = File(apkPath)
        logger.information("Starting activity with intent to install update ${file.name} ")

        val getResultApkPath = file

        val promptInstall = Intent(Intent.ACTION_VIEW).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            setDataAndType(
                FileProvider.getUriForFile(
                    application,
                    "com.ixlatix.sincap.fileprovider",
                    getResultApkPath
                ),
                "application/vnd.android.package-archive"
            )
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // Lets the installer read the APK through the content URI
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // Starting from the Application context, not an Activity, is why FLAG_ACTIVITY_NEW_TASK is
        // set.
        application.startActivity(promptInstall)
    }
}
