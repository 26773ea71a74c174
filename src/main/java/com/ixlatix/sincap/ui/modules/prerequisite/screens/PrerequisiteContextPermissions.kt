/*
 * Builds the permission groups the app requests, each a PermissionModel that pairs Android
 * permission names with a Spanish label. The groups that exist only on newer API levels are added
 * at run time, depending on the device's SDK level.
 */
package com.ixlatix.sincap.ui.modules.prerequisite.screens

import android.Manifest
import android.os.Build

/**
 * The permission groups the app asks for, in the order ShellScreen requests them.
 */
object PrerequisiteContextPermissions {

    /**
     * A new list is built on each call. It has two groups below API 33, three on API 33 and four
     * from API 34 on.
     */
    fun allPermission(): List<PermissionModel> {
        // Background location is its own group after foreground location, because Android grants
        // it only once foreground location is held.
        val permissions = mutableListOf(
            PermissionModel(
                permission = listOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CAMERA
                ),
                description = "Ubicación y Cámara"
            ),
            PermissionModel(
                permission = listOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                description = "Monitoreo de ubicación de fondo"
            )
        )
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices never see
        // this group.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(
                PermissionModel(
                    permission = listOf(Manifest.permission.POST_NOTIFICATIONS),
                    description = "Recibir notificaciones"
                )
            )
        }
        // FOREGROUND_SERVICE_LOCATION exists only from API 34.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            permissions.add(
                PermissionModel(
                    permission = listOf(Manifest.permission.FOREGROUND_SERVICE_LOCATION),
                    description = "Ejecutar servicios de fondo"
                )
            )
        }
        return permissions
    }
}
