package com.ixlatix.sincap.repositories.rutadia

import com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.PreciosEspaciosDataSourceResponse
import com.ixlatix.sincap.services.httpservices.dtos.datasources.select.SelectDataSourceResponse
import com.ixlatix.sincap.services.log.logsource.ILogSource

class RutaDiaRepository(
) {
    @Throws(Exception::class)
    suspend fun cargarRutaDia(progressCallback: (String) -> Unit, logger: ILogSource) {
        progressCallback("Obteniendo Ruta Día")
        val rutaDiaResponse = serviceClient.getRutaDia(logger)

        progressCallback("Validando datos Ruta Día")
        rutaDiaResponse.validate()

        progressCallback("Obteniendo fuentes de datos a sincronizar")
        val dataSourcesSchemesToSync = getDataSourcesToSync(rutaDiaResponse, logger)

        // 1) cargar todas las fuentes
        val selectDataSources = mutableMapOf<String, SelectDataSourceResponse>()
        val preciosEspaciosDataSources =
            mutableMapOf<String, PreciosEspaciosDataSourceResponse>()

        dataSourcesSchemesToSync.selects.forEach { (condicionPagoId, selectDataSource) ->
            progressCallback("Obteniendo fuente de datos para select $condicionPagoId")
            val select = serviceClient.getSelectDataSource(selectDataSource, logger)
            // Keyed by condicionPagoId; a repeated key replaces the earlier entry.
            selectDataSources[condicionPagoId] = select
        }

        dataSourcesSchemesToSync.preciosEspacios.forEach { (condicionPagoId, preciosEspaciosDataSource) ->
            progressCallback("Obteniendo fuente de datos para precios y espacios $condicionPagoId")
            val preciosEspacios = serviceClient.getPreciosEspaciosDatasource(preciosEspaciosDataSource, logger)
            progressCallback("Validando precios y espacios $condicionPagoId")
            // Each precios-espacios response is validated against its own scheme before it is
            // kept, so one bad response aborts the whole load.
            validatePreciosEspacios(preciosEspaciosDataSource, preciosEspacios)

            preciosEspaciosDataSources[condicionPagoId] = preciosEspacios
        }

        // Inventario is optional; without a scheme this stays null and null is passed on to
        // setDataSources.
        val inventarioDataSource = dataSourcesSchemesToSync.inventario?.let { inventarioDs ->
            progressCallback("Obteniendo fuente de datos para inventarios")
            val inventario = serviceClient.getInventarioDataSource(inventarioDs, logger)
            validateInventario("inventario", inventario)

            inventario
        }

        // 2) validaciones
        progressCallback("Validando consistencia entre direcciones de entrega y formularios")
        validateFormSchemesProvidedAssignedToDireccionesEntrega(rutaDiaResponse)
        progressCallback("Validando definición de formularios")
        // Validation progress messages go to the same callback as the load steps.
        validateFormScheme(rutaDiaResponse, logger) { message -> progressCallback(message) }

        // 3) guardar fuentes de datos
        progressCallback("Guardando fuentes de datos")
        // Persisting starts only here, after every fetch and validation has passed, so an
        // exception from any earlier step leaves nothing saved.
        dataSourcesRepository.setDataSources(
            selectDataSources,
            preciosEspaciosDataSources,
            inventarioDataSource,
            logger
        )

        // 4) asignar el día
        progressCallback("Asignando inicio de día")
        // The day is assigned only after its data sources are saved.
        setRutaDia(rutaDiaResponse, logger)

        // 5) guardar estado
        progressCallback("Guardando estado")
        saveState(logger)

        // 6) start services
        progressCallback("Iniciando servicios")
        startServices(logger)
    }
}
