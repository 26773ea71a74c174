package com.ixlatix.sincap.ui.modules.shell.screens

import android.Manifest
import android.content.Context
import android.os.Build

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

import com.ixlatix.sincap.SinCapApplication
import com.ixlatix.sincap.services.bootstrap.IBootstrapService
import com.ixlatix.sincap.services.bootstrap.SingletonContainer
import com.ixlatix.sincap.services.bootstrap.exceptions.InstanceNotFoundException
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.navigation.INavigationService
import com.ixlatix.sincap.ui.modules.loading.screens.LoadingScreen
import com.ixlatix.sincap.ui.modules.prerequisite.screens.PermissionModel
import com.ixlatix.sincap.ui.modules.prerequisite.screens.PermissionRequestScreen
import com.ixlatix.sincap.ui.modules.prerequisite.screens.PrerequiermentsScreen
import com.ixlatix.sincap.ui.modules.shell.compose.MainShellCompose
import com.ixlatix.sincap.viewmodels.loading.LoadingViewModel

/**
 * Componente que actúa como el punto de entrada principal para la interfaz de usuario, verificando los prerrequisitos
 * necesarios antes de mostrar el contenido principal.
 *
 * @param bootstrapService Servicio que gestiona el proceso de inicialización de la aplicación
 * @param singletonContainer Contenedor que mantiene todas las instancias singleton de la aplicación
 * @param loadingViewModel ViewModel que controla el estado de carga de la aplicación
 * @param application Instancia de la clase Application para acceder a funcionalidades globales
 * @param context El contexto necesario para interacciones con el sistema
 * @param minimizeActivity Callback para minimizar la actividad cuando se presiona atrás en estado home
 * @param logSource Fuente de registro para esta composición
 * @param logSourceFactory Fábrica para crear fuentes de registro contextuales
 */
@Composable
fun ShellScreen(
    bootstrapService: IBootstrapService,
    singletonContainer: SingletonContainer,
    loadingViewModel: LoadingViewModel,
    application: SinCapApplication,
    context: Context,
    minimizeActivity: () -> Unit,
    logSource: ILogSource,
    logSourceFactory: ILogSourceFactory
) {
    // Primera verificación: comprobar prerrequisitos de la aplicación
    PrerequiermentsScreen(application) {
        // Segunda verificación: solicitar permisos necesarios
        val modelPermissions = mutableListOf(
            PermissionModel(
                permission = mutableListOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CAMERA
                ),
                description = "Ubicación y Cámara"
            ),
            PermissionModel(
                permission = listOf(
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                ),
                description = "Monitoreo de ubicación de fondo"
            )
        )

        // Añadir permiso de notificaciones solo para Android 13 (API 33) o superior
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            modelPermissions.add(
                PermissionModel(
                    permission = listOf(
                        Manifest.permission.POST_NOTIFICATIONS
                    ),
                    description = "Recibir notificaciones"
                )
            )
        }

        // Añadir permiso de servicio en primer plano de ubicación para Android 14 (API 34) o superior
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            modelPermissions.add(
                PermissionModel(
                    permission = listOf(
                        Manifest.permission.FOREGROUND_SERVICE_LOCATION
                    ),
                    description = "Ejecutar servicios de fondo"
                )
            )
        }

        // Background location has its own group after the foreground location group, because
        // Android grants it separately, only once foreground location is held. The notification
        // and foreground-service-location groups are appended only on the API levels checked
        // above.
        PermissionRequestScreen(modelPermissions) {
            // Tercera verificación: inicializar o verificar el estado del servicio bootstrap
            val isLoadedState by bootstrapService.isLoaded.collectAsState()
            // Keyed on Unit, so the foreground service starts once when this content enters
            // composition, even before bootstrap reports loaded. Recomposition does not start it
            // again.
            LaunchedEffect(Unit) {
                application.startForegroundService(logSource)
            }
            // isLoaded is collected as state, so when it turns true this block recomposes and the
            // shell replaces the loading screen.
            if (!isLoadedState) {
                LoadingScreen(loadingViewModel)
            } else {
                // Una vez cargados todos los prerrequisitos, mostrar el contenido principal
                val name = INavigationService::class.java.name
                // The navigation service is looked up by the interface's fully qualified class
                // name. If it was never registered, this throws during composition instead of
                // showing the shell.
                if (!singletonContainer.instances.containsKey(name)) {
                    throw InstanceNotFoundException(
                        "${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $name"
                    )
                }
                // The cast uses the same key that was checked above.
                val preferencesService = singletonContainer.instances[name] as INavigationService
                // Each new state from the navigation service recomposes MainShellCompose with that
                // state.
                val currentState by preferencesService.currentState.collectAsState()
                MainShellCompose(
                    currentState,
                    preferencesService,
                    context,
                    singletonContainer,
                    { minimizeActivity() },
                    logSource,
                    logSourceFactory
                )
            }
        }
    }
}
