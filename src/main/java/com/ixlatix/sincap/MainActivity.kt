/*
 * On creation, this activity takes the services held by the application object, builds a log
 * source and a logger, and gets a LoadingViewModel. It then sets the Compose content to
 * ShellScreen inside SincapTheme. That screen receives these services together with a callback
 * that sends the task to the background.
 */
package com.ixlatix.sincap

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

import com.ixlatix.sincap.services.log.logsource.LogSourceFactory
import com.ixlatix.sincap.ui.modules.shell.screens.ShellScreen
import com.ixlatix.sincap.ui.theme.SincapTheme
import com.ixlatix.sincap.viewmodels.loading.LoadingViewModel

class MainActivity : ComponentActivity() {
    private val logPrefix = "[MainActivity]"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assumes the application context is a SinCapApplication; any other type makes this cast
        // throw ClassCastException.
        val application = (applicationContext as SinCapApplication)
        val logSource = LogSourceFactory.getInstance(application.logService)
        val logger = logSource.createLogSource(this::class.java.simpleName)
        logger.information("$logPrefix onCreate - Creando actividad")
        val loadingViewModel = LoadingViewModel.getInstance (this.application,application.bootstrapService, logSource)
        setContent {
            SincapTheme {
                // The lambda calls moveTaskToBack(true), which sends the whole task to the
                // background instead of finishing this activity.
                ShellScreen (
                    application.bootstrapService,
                    application.singletonContainer,
                    loadingViewModel,
                    this.application as SinCapApplication,
                    this,
                    {  moveTaskToBack(true) },
                    logger,
                    logSource
                )
            }
        }
    }
}
