package com.ixlatix.sincap.ui.modules.prerequisite.screens

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Alignment.Companion.CenterHorizontally
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.ixlatix.sincap.R
import com.ixlatix.sincap.ui.components.ContainedAdvanceButton
import com.ixlatix.sincap.ui.components.texts.BodyLarge
import com.ixlatix.sincap.ui.components.texts.HeadlineMedium
import com.ixlatix.sincap.ui.theme.SincapTheme

// Función para mostrar la solicitud de permisos
@Composable
fun PermissionRequestScreen(
    permissions: List<PermissionModel>,
    granted: @Composable () -> Unit
) {
    // Llamada a PermissionRequestCompose que maneja los permisos
    PermissionRequestCompose(
        permissions,
        granted
    )
}

/**
 * Solicita un permiso y cuando se obtiene muestra un composable que se le pasa en granted.
 * <p>
 * Si no se obtiene el permiso se pide que se active manualmente desde la configuración.
 */
@Composable
private fun PermissionRequestCompose(
    permissions: List<PermissionModel>,
    granted: @Composable () -> Unit
) {
    // Shared by all entries, so a denial of any single permission shows the settings button
    // instead of the request button.
    var permissionDenied by remember { mutableStateOf(false) }

    // Lista para almacenar el estado de los permisos
    val permissionsTriples =
        ArrayList<Triple<PermissionModel, Boolean, ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>>>()

    var context = LocalContext.current

    // remember and rememberLauncherForActivityResult are called inside this loop, so Compose ties
    // each state and launcher to its position. The permissions list must keep the same size and
    // order across recompositions, or states and launchers attach to the wrong entry. An empty
    // list goes straight to granted().
    permissions.forEach { permission ->
        // Estado del permiso
        var permissionsState by remember {
            // Evaluated only on first composition because it is inside remember. An entry counts
            // as granted only if every string in it is granted; an entry with no strings counts as
            // granted because all() is true on empty.
            mutableStateOf(
                permission.permission.all { fine ->
                    ContextCompat.checkSelfPermission(
                        context,
                        fine
                    ) == PackageManager.PERMISSION_GRANTED
                }
            )
        }

        // Launcher para solicitar permiso
        val launcher = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.RequestMultiplePermissions(),
            onResult = { internalPermissions ->
                permissionsState = internalPermissions.all { it.value }
                if (!permissionsState) {
                    // One false in the result marks the entry as denied and switches the whole
                    // screen to the settings path. An empty result map counts as granted because
                    // all() is true on empty.
                    permissionDenied = true
                }
            }
        )

        // Agregar el permiso a la lista
        permissionsTriples.add(Triple(permission, permissionsState, launcher))
    }

    // Si alguno de los permisos no está concedido
    if (permissionsTriples.any { !it.second }) {
        // Mostrar mensaje de bienvenida y permisos necesarios
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        horizontal = 10.dp,
                        vertical = 40.dp
                    ),
            ) {
                // Mostrar el logo de la app
                Image(
                    painter = painterResource(id = R.drawable.logo),
                    contentDescription = "Logo",
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(100.dp)
                )
                // Columna que contiene el mensaje de bienvenida y los permisos
                Column(
                    modifier = Modifier
                        .padding(horizontal = 0.dp, vertical = 30.dp)
                        .fillMaxWidth()
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = CenterHorizontally,
                    ) {
                        HeadlineMedium("Bienvenido a SINCAP")
                    }
                    // Mensaje indicando que se necesitan permisos
                    BodyLarge("SinCap necesita acceso a:")
                    // Mostrar la lista de permisos que no se han otorgado
                    permissionsTriples.forEach {
                        // Only entries still missing are listed.
                        if (!it.second) {
                            BodyLarge(it.first.description)
                        }
                    }
                }

                // Si no se han negado permisos explícitamente
                if (!permissionDenied) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = CenterHorizontally,
                    ) {
                        // Botón para aprobar el siguiente permiso pendiente
                        val permTriple = permissionsTriples.first { !it.second }
                        // permTriple is the first ungranted entry, and first cannot throw here
                        // because this branch runs only when one exists. The click launches that
                        // same entry, since launchPermissionRequest scans in the same order.
                        ContainedAdvanceButton(
                            text = "Aprobar ${permTriple.first.description}"
                        ) { launchPermissionRequest(permissionsTriples) }
                    }
                } else {
                    // Si se niegan permisos, mostrar opción para ir a la configuración
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = CenterHorizontally,
                    ) {
                        BodyLarge("Se rechazó de forma explicita algún permiso por favor autorice en settings")
                        ContainedAdvanceButton(
                            text = "Permisos denegados, ir a settings"
                        ) {
                            launchSettings(context)
                            // Cleared right after opening settings, so the request button shows
                            // again when the user returns.
                            permissionDenied = false
                        }
                    }
                }
            }
        }
    } else {
        // Si todos los permisos fueron concedidos, ejecutar la función granted
        granted()
    }
}

// Función para abrir las configuraciones de la app si los permisos fueron denegados
fun launchSettings(context: Context) {
    // Opens this app's own details page in system settings.
    val intent = Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.fromParts("package", context.packageName, null)
    )
    // NEW_TASK is needed because the context may not be an Activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and the
    // recents list.
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
    context.startActivity(intent)
}

// Función para lanzar la solicitud de permisos al usuario
fun launchPermissionRequest(
    permissionTriple: List<Triple<PermissionModel, Boolean, ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>>>
) {
    // Only the first ungranted entry is launched, then the function returns, so one system dialog
    // is shown per click. The next entry waits for the next click after recomposition.
    permissionTriple.forEach {
        if (!it.second) {
            it.third.launch(it.first.permission.toTypedArray())
            return
        }
    }
}

// Vista previa del composable
@Preview(showBackground = true)
@Composable
fun PermissionRequestScreenPreview() {
    SincapTheme {
        PermissionRequestScreen(
            permissions = PrerequisiteContextPermissions.allPermission(),
            {}
        )
    }
}
