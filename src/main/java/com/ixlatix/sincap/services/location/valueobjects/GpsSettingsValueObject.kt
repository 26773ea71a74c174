package com.ixlatix.sincap.services.location.valueobjects

import com.ixlatix.sincap.BuildConfig

/**
 * Clase que contiene los ajustes del GPS para realizar su configuración
 */
data class GpsSettingsValueObject(

    /**
     * Indica si la aplicación está habilitada para obtener la posición vía GPS
     * [BuildConfig.IsEnabled] es el parámetro que indica
     * esta funcionalidad desde el gradle
     * */
    val isEnabled: Boolean = BuildConfig.IsEnabled,

    /**
     * Cada cuantos segundos queremos obtener la ubicación
     * */
    val intervalSecs: Int = 30,

    /**
     * Establece el tiempo máximo en que se obtendrá una actualización de posición
     * dentro de una ráfaga de actualizaciones
     * */
    val maxUpdateDelaySecs: Int = 0,

    /**
     * Establece el intervalo mínimo, en segundos, entre actualizaciones de posición
     * */
    val minUpdateIntervalSecs: Int = 30
)
