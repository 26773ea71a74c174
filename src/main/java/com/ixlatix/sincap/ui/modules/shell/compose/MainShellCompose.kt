package com.ixlatix.sincap.ui.modules.shell.compose

import android.content.Context

import androidx.activity.compose.BackHandler
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

import com.ixlatix.sincap.services.bootstrap.SingletonContainer
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.navigation.INavigationService
import com.ixlatix.sincap.services.state.StateItem
import com.ixlatix.sincap.ui.components.navigation.GlobalNavigationHost

/**
 * Componente principal que actúa como el contenedor principal de la aplicación. Gestiona la navegación entre diferentes
 * secciones y controla los eventos del sistema como el botón de retroceso.
 *
 * @param currentState El estado actual de navegación que determina qué pantalla mostrar
 * @param navigationService Servicio que gestiona la navegación entre estados
 * @param context El contexto de la aplicación para acceder a recursos del sistema
 * @param singletonContainer Contenedor de instancias singleton para la navegación
 * @param minimizeActivity Callback para minimizar la actividad cuando se presiona atrás en estado home
 * @param logSource Fuente de registro para esta composición
 * @param logSourceFactory Fábrica para crear fuentes de registro contextuales
 */
@Composable
fun MainShellCompose(
    currentState: StateItem,
    navigationService: INavigationService,
    context: Context,
    singletonContainer: SingletonContainer,
    minimizeActivity: () -> Unit,
    logSource: ILogSource,
    logSourceFactory: ILogSourceFactory
) {
    // Usa una superficie para aplicar el color de fondo del tema a toda la aplicación
    Surface(color = MaterialTheme.colorScheme.background) {
        // Implementación del anfitrión de navegación que administra las pantallas basadas en el estado actual
        GlobalNavigationHost(
            navigationService,
            singletonContainer,
            currentState,
            context,
            logSource,
            logSourceFactory
        )
    }

    // Manejo del botón atrás físico para la navegación
    BackHandler(enabled = true) {
        // Se usa el logSourceFactory pasado para crear un contexto relacionado con este Handler
        val handlerLogSource = logSourceFactory.createLogSource("BackHandler")
        // minimizeActivity takes no argument, so the nonRoot flag that navigatingBack passes is
        // dropped here.
        navigatingBack(navigationService, { minimizeActivity() }, handlerLogSource)
    }
}

/**
 * Función de navegación cuando se presiona atrás, administra la transición entre estados.
 *
 * @param navigationService Servicio que gestiona la navegación entre estados
 * @param moveTaskToBack Callback para minimizar la actividad
 * @param logSource Fuente de registro para esta función
 */
fun navigatingBack(
    navigationService: INavigationService,
    moveTaskToBack: (nonRoot: Boolean) -> Unit,
    logSource: ILogSource
) {
    logSource.information("[MainShellCompose] Presionó el botón (ANDROID) de regresar")

    // A false result from goBackState is taken to mean there is no earlier state to return to.
    // Only then is the app sent to the background instead of navigating.
    if (!navigationService.goBackState(logSource)) {
        logSource.information("[MainShellCompose] Presionó el botón (ANDROID) de regresar, estado actual en home solicitando minimizar la aplicación")
        // true asks for the task to move back even when this activity is not the task root, as in
        // Activity.moveTaskToBack(nonRoot).
        moveTaskToBack(true)
    }
}
