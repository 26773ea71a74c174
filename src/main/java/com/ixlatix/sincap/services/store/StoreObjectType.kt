package com.ixlatix.sincap.services.store

/**
 * Identifies one stored object by a type name and a path. As a data class, two instances are equal
 * only when both strings match.
 */
data class StoreObjectType(
    val type: String,
    val path: String
) {
    companion object {
        val AuthenticationRepository =
            StoreObjectType(
                type = "AuthenticationRepository",
                path = "AuthenticationRepository"
            )

        val NavigationRepository =
            StoreObjectType(
                type = "NavigationRepository",
                path = "NavigationRepository"
            )

        val InternetSettingsRepository =
            StoreObjectType(
                type = "InternetSettingsRepository",
                path = "InternetSettingsRepository"
            )

        val DataSourcesRepository =
            StoreObjectType(
                type = "DataSourcesRepository",
                path = "DataSourcesRepository"
            )

        val RutaDiaRepository =
            StoreObjectType(
                type = "RutaDiaRepository",
                path = "RutaDiaRepository"
            )

        val LocationRepository =
            StoreObjectType(
                type = "LocationRepository",
                path = "LocationRepository"
            )

        val LocationGroupRepository =
            StoreObjectType(
                type = "LocationGroupRepository",
                path = "LocationGroupRepository"
            )

        val VisitasRepository =
            StoreObjectType(
                type = "VisitasRepository",
                path = "VisitasRepository"
            )

        /**
         * Type and path read "HistoVisitasRepository" rather than the property name, so the stored
         * strings differ from what this constant is called.
         */
        val VisitasHistoricoRepository =
            StoreObjectType(
                type = "HistoVisitasRepository",
                path = "HistoVisitasRepository"
            )

        val FormRepository =
            StoreObjectType(
                type = "FormRepository",
                path = "FormRepository"
            )

        val ImagesFormRepository =
            StoreObjectType(
                type = "ImageFormItem",
                path = "ImageFormItem"
            )

        /**
         * Shares its type with ImagesFormRepository, so only the path tells the two apart and they
         * are not equal.
         */
        val ImagesByteMapRepository =
            StoreObjectType(
                type = "ImageFormItem",
                path = "ImagesByteMapRepository"
            )
    }
}
