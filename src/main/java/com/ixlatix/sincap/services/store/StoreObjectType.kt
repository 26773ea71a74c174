/*
 * Defines the named kinds of objects the store keeps. Each kind pairs a type name with a path, and
 * the companion object holds one fixed instance per kind. Callers pick one of these instances
 * rather than building their own. Because this is a data class, two instances count as equal only
 * when both strings match.
 */
package com.ixlatix.sincap.services.store

/**
 * Equality and hashCode come from both type and path, so a separately built instance with the same
 * two strings is interchangeable with a companion value.
 */
data class StoreObjectType(
    val type: String,
    val path: String
) {
    /**
     * These values are created once, when the companion object is first used, and are shared by
     * every caller.
     */
    companion object {
        val authenticationRepository =
            StoreObjectType(
                type = "AuthenticationRepository",
                path = "AuthenticationRepository"
            )

        val navigationRepository =
            StoreObjectType(
                type = "NavigationRepository",
                path = "NavigationRepository"
            )

        val internetSettingsRepository =
            StoreObjectType(
                type = "InternetSettingsRepository",
                path = "InternetSettingsRepository"
            )

        val dataSourcesRepository =
            StoreObjectType(
                type = "DataSourcesRepository",
                path = "DataSourcesRepository"
            )

        val rutaDiaRepository =
            StoreObjectType(
                type = "RutaDiaRepository",
                path = "RutaDiaRepository"
            )

        val locationRepository =
            StoreObjectType(
                type = "LocationRepository",
                path = "LocationRepository"
            )

        val locationGroupRepository =
            StoreObjectType(
                type = "LocationGroupRepository",
                path = "LocationGroupRepository"
            )

        val visitasRepository =
            StoreObjectType(
                type = "VisitasRepository",
                path = "VisitasRepository"
            )

        /**
         * Both strings are "HistoVisitasRepository", which differs from this property's name.
         */
        val visitasHistoricoRepository =
            StoreObjectType(
                type = "HistoVisitasRepository",
                path = "HistoVisitasRepository"
            )

        val formRepository =
            StoreObjectType(
                type = "FormRepository",
                path = "FormRepository"
            )

        /**
         * Unlike the other kinds, both strings here are "ImageFormItem" rather than a name ending
         * in "Repository".
         */
        val imagesFormRepository =
            StoreObjectType(
                type = "ImageFormItem",
                path = "ImageFormItem"
            )

        /**
         * Shares its type with imagesFormRepository, so only the path tells the two apart and they
         * are not equal.
         */
        val imagesByteMapRepository =
            StoreObjectType(
                type = "ImageFormItem",
                path = "ImagesByteMapRepository"
            )
    }
}
