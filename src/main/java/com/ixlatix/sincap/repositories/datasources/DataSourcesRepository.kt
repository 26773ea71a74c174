/*
 * Keeps the app's select, precios-espacios and inventario data sources in memory, saves them
 * through a store service as one DataSourcesStorable under a fixed key, and restores them at
 * startup. Construction launches loadState in the given scope. setDataSources replaces all three
 * sources and saves them. Both paths set isStateLoaded to true and go through
 * internalSetDataSources, taking mutexForStorable first and then mutex, so a load and a set never
 * interleave. Readers build form models from the held data: select items by hash, inventario items
 * per delivery address, and a filtered product and marca list for precios espacios.
 */
package com.ixlatix.sincap.repositories.datasources

import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.forms.formsscheme.SelectItem
import com.ixlatix.sincap.forms.models.InventarioItem
import com.ixlatix.sincap.forms.models.preciosespacios.Marca
import com.ixlatix.sincap.forms.models.preciosespacios.PreciosEspaciosDataSource
import com.ixlatix.sincap.forms.models.preciosespacios.Producto
import com.ixlatix.sincap.repositories.datasources.storables.DataSourcesStorable
import com.ixlatix.sincap.repositories.itinerario.valueobjects.DireccionEntregaValueObject
import com.ixlatix.sincap.services.httpservices.dtos.datasources.inventario.InventarioDataSourceResponse
import com.ixlatix.sincap.services.httpservices.dtos.datasources.inventario.ProductoInventarioDto
import com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.PreciosEspaciosDataSourceResponse
import com.ixlatix.sincap.services.httpservices.dtos.datasources.select.SelectDataSourceResponse
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.serialization.MoshiFactory
import com.ixlatix.sincap.services.store.IStoreStringObjectClient
import com.ixlatix.sincap.services.store.IStoreStringObjectService
import com.ixlatix.sincap.services.store.IStoreStringObjectServiceFactory
import com.ixlatix.sincap.services.store.StoreObjectType
import com.ixlatix.sincap.utils.mutex.mutexSafeRun
import com.squareup.moshi.JsonAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex

/**
 * The constructor is private, so callers get the shared instance through getInstance or a new one
 * through createInstance.
 */
class DataSourcesRepository private constructor(
    private val storeStringObjectServiceFactory: IStoreStringObjectServiceFactory,
    private val storeJsonObjectClient: IStoreStringObjectClient,
    private val coroutineScope: CoroutineScope,
    private val logSourceFactory: ILogSourceFactory,
) : IDataSourcesRepository {
    private val logSourceName = "DataSourcesRepository"
    /**
     * Storage key for the whole saved state; loadState and saveState both use it.
     */
    private val key = "DataSourcesRepository"
    /**
     * Stays false until loadState or setDataSources has finished filling the data sources, and is
     * never set back to false.
     */
    private val _isStateLoaded = MutableStateFlow(false)

    /**
     * Replaced as a whole by internalSetDataSources. When it is null, getInventarioDataSource
     * returns an empty list.
     */
    internal var inventarioDataSource: InventarioDataSourceResponse? = null
    // Productos del inventario indexados por id
    private var productosMap: Map<Int, ProductoInventarioDto>? = null

    /**
     * Keyed by select hash and guarded with synchronized on the map itself, because its readers
     * are plain non-suspending functions.
     */
    internal val selectDataSource = mutableMapOf<String, SelectDataSourceResponse>()
    /**
     * Keyed as "PreciosEspacios" followed by the marca id, which is how
     * getPreciosEspaciosDataSource looks entries up.
     */
    internal val preciosEspaciosDataSource = mutableMapOf<String, PreciosEspaciosDataSourceResponse>()

    /**
     * Held for the whole replacement in internalSetDataSources, so two replacements never overlap.
     */
    private val mutex = Mutex()
    /**
     * Serializes loadState against setDataSources; both take it before mutex.
     */
    private val mutexForStorable = Mutex()
    private val storeStringObjectService: IStoreStringObjectService<DataSourcesStorable>

    init {
        // The store service is created before loadState is launched, because loadState uses it.
        storeStringObjectService =
            storeStringObjectServiceFactory.getInstance(StoreObjectType.dataSourcesRepository, getJsonAdapter(), storeJsonObjectClient)
        val logSource = logSourceFactory.createLogSource(logSourceName)
        // Loading runs asynchronously, so right after construction the maps may still be empty;
        // callers can wait on isStateLoaded.
        coroutineScope.launch { loadState(logSource) }
    }

    override val isStateLoaded: StateFlow<Boolean>
        get() = _isStateLoaded

    override suspend fun setDataSources(
        selectResponses: Map<String, SelectDataSourceResponse>,
        preciosEspaciosResponses: Map<String, PreciosEspaciosDataSourceResponse>,
        inventario: InventarioDataSourceResponse?,
        logSource: ILogSource
    ) {
        val source = logSource.createLogSource(logSourceName)
        // If this runs before the startup load, the flag it sets makes loadState skip, so stored
        // data never overwrites the data passed here.
        mutexForStorable.mutexSafeRun(logSource = source) {
            // Passing true makes internalSetDataSources save the new values.
            internalSetDataSources(selectResponses, preciosEspaciosResponses, inventario, true, source)
            _isStateLoaded.value = true
        }
    }

    override fun getSelectByHash(hash: String, logSource: ILogSource): List<SelectItem> {
        synchronized(selectDataSource) {
            // An unknown hash is treated as an error, not as an empty list.
            if (!selectDataSource.containsKey(hash)) {
                throw Exceptions.noSelectCommandForId(hash)
            }
            return this.selectDataSource[hash]!!.selectItems
        }
    }

    override fun getInventarioDataSource(
        idDireccionEntrega: Int,
        logSource: ILogSource
    ): List<InventarioItem> {
        // Returns an empty list when there is no inventario or no entry for this
        // idDireccionEntrega; an entry whose inventario is null also gives an empty list below.
        val inventarioForDireccion =
            inventarioDataSource?.inventarioDireccionEntrega?.find { it.idDireccionEntrega == idDireccionEntrega }
                ?: return emptyList()

        // Product details come from productosMap. A product id missing there gives a null upc and
        // the fixed fallback description. cantidad starts at 0 for every item.
        return inventarioForDireccion.inventario?.map { item ->
            InventarioItem(
                idDireccionEntrega = idDireccionEntrega,
                idProducto = item.idProducto,
                upc = productosMap?.get(item.idProducto)?.upc,
                cantidadExistente = item.cantidadExistente,
                cantidadTransito = item.cantidadTrancito,
                cantidadCentroDistribucion = item.cantidadCentroDistribucion,
                cantidadOrdenes = item.cantidadOrdenes,
                cantidad = 0,
                descripcionProducto = productosMap?.get(item.idProducto)?.descripcion
                    ?: "Error al obtener descripcion producto",
            )
        }?.toList() ?: emptyList()
    }

    override fun getPreciosEspaciosDataSource(
        idMarca: Int,
        direccionEntrega: DireccionEntregaValueObject,
        logSource: ILogSource
    ): PreciosEspaciosDataSource {
        val source = logSource.createLogSource(logSourceName)
        source.debug("Getting precios espacios data source for marca $idMarca")
        // Shadows the storage key field; for idMarca 12 the lookup key is "PreciosEspacios12".
        val key = "PreciosEspacios$idMarca"
        // Only the map read is synchronized. A missing entry logs a warning and returns empty
        // products and marcas.
        val data = synchronized(preciosEspaciosDataSource) { preciosEspaciosDataSource[key] } ?: run {
            source.warning("No precios espacios data found for marca $idMarca")
            return PreciosEspaciosDataSource(emptyList(), emptyList())
        }

        val marcas = mutableListOf<Marca>()
        val productos = mutableListOf<Producto>()

        // When idCanal equals 4, products are filtered by the address's format. Every other
        // channel filters products by channel and uses only marcas flagged comercial.
        if (direccionEntrega.idCanal == 4) {
            source.debug("Using FORMATOS MARCA COMPETENCIA (Auto Servicio)")

            val idFormato = direccionEntrega.idFormato
            // Set of product ids allowed for this format. The products, the anchor marca and each
            // competitor's product list are all limited to it.
            val productosPermitidos = data.formatosProductos
                .filter { it.idFormato == idFormato }
                .map { it.idProducto }
                .toHashSet()

            productos.addAll(
                data.productos
                    .filter { it.id in productosPermitidos }
                    .map { Producto(it.id, it.descripcion, it.precioVentaMinimo, it.precioVentaMaximo) }
            )

            // The anchor marca's id is offset by initialValueForMarcaAnchor, so marca id 7 becomes
            // 100007. It carries the full allowed product set.
            marcas.add(
                Marca(
                    id = data.marca.id + initialValueForMarcaAnchor,
                    nombre = data.marca.nombre,
                    isAnchor = true,
                    productos = productosPermitidos.toList()
                )
            )

            val formatosMarcaCompetencia = data.formatosMarcaCompetencia
                .filter { it.idFormato == idFormato }

            // Competitor marcas listed for the format but absent from marcasCompetencia are
            // dropped. The order follows formatosMarcaCompetencia.
            val marcasFiltradas = formatosMarcaCompetencia.mapNotNull { fmc ->
                data.marcasCompetencia.find { it.id == fmc.idMarcaCompetencia }
            }

            // Each competitor marca keeps only the products linked to it that are also in the
            // allowed set, so its list may be empty.
            marcasFiltradas.forEach { marcaCompetencia ->
                val productosPermitidosParaMarca = data.productosMarcaCompetencia
                    .filter { it.idMarcaCompetencia == marcaCompetencia.id && it.idProducto in productosPermitidos }
                    .map { it.idProducto }

                marcas.add(
                    Marca(
                        marcaCompetencia.id,
                        marcaCompetencia.nombre,
                        false,
                        productosPermitidosParaMarca
                    )
                )
            }
        } else {
            source.debug("Using MARCAS COMPETENCIA where comercial = true")

            val idCanal = direccionEntrega.idCanal
            // Works like the format branch, but the allowed products come from productosCanales
            // for the address's idCanal.
            val productosPermitidos = data.productosCanales
                .filter { it.idCanal == idCanal }
                .map { it.idProducto }
                .toHashSet()

            productos.addAll(
                data.productos
                    .filter { it.id in productosPermitidos }
                    .map { Producto(it.id, it.descripcion, it.precioVentaMinimo, it.precioVentaMaximo) }
            )

            marcas.add(
                Marca(
                    id = data.marca.id + initialValueForMarcaAnchor,
                    nombre = data.marca.nombre,
                    isAnchor = true,
                    productos = productosPermitidos.toList()
                )
            )

            // Competitor marcas here are chosen by the comercial flag alone, not by channel, and
            // keep their order in marcasCompetencia.
            val marcasComerciales = data.marcasCompetencia.filter { it.comercial }
            marcasComerciales.forEach { marca ->
                val productosPermitidosParaMarca = data.productosMarcaCompetencia
                    .filter { it.idMarcaCompetencia == marca.id && it.idProducto in productosPermitidos }
                    .map { it.idProducto }

                marcas.add(
                    Marca(
                        marca.id,
                        marca.nombre,
                        false,
                        productosPermitidosParaMarca
                    )
                )
            }
        }

        source.debug("Created PreciosEspaciosModel with ${productos.size} productos and ${marcas.size} marcas")
        return PreciosEspaciosDataSource(productos, marcas)
    }

    private fun getJsonAdapter(): JsonAdapter<DataSourcesStorable> {
        // The adapter comes from the Moshi instance that MoshiFactory builds for
        // DataSourcesStorable.
        return MoshiFactory.getMoshiForDataSourceStorable().adapter(DataSourcesStorable::class.java)
    }

    private suspend fun loadState(logger: ILogSource) {
        mutexForStorable.mutexSafeRun(logSource = logger) {
            // Skips loading when setDataSources already filled the state while this coroutine
            // waited for the mutex.
            if (isStateLoaded.value) {
                return@mutexSafeRun
            }

            logger.information("Loading state from storable or default values")

            // When nothing is stored, starts from empty maps and no inventario, and still marks
            // the state as loaded.
            val state = storeStringObjectService.loadState(key, logger)
                ?: DataSourcesStorable(mutableMapOf(), mutableMapOf(), null)
            setValues(state, logger)

            _isStateLoaded.value = true
        }
    }

    private suspend fun setValues(state: DataSourcesStorable, logger: ILogSource) {
        logger.debug("Cargando datasources desde el storable")
        // Passing false avoids writing back the data that was just read.
        internalSetDataSources(
            selectDataSource = state.selectDataSource,
            preciosEspaciosDataSource = state.preciosEspaciosDataSource,
            inventarioDataSource = state.inventarioDataSource,
            shouldSaveState = false,
            logger = logger
        )
    }

    /**
     * Writes the current maps and inventario as one DataSourcesStorable under key.
     * internalSetDataSources calls it while holding mutex.
     */
    internal suspend fun saveState(logger: ILogSource) {
        storeStringObjectService.saveState(
            key,
            DataSourcesStorable(selectDataSource, preciosEspaciosDataSource, inventarioDataSource),
            logger
        )
    }

    private suspend fun internalSetDataSources(
        selectDataSource: Map<String, SelectDataSourceResponse>,
        preciosEspaciosDataSource: Map<String, PreciosEspaciosDataSourceResponse>,
        inventarioDataSource: InventarioDataSourceResponse?,
        shouldSaveState: Boolean,
        logger: ILogSource
    ) {
        mutex.mutexSafeRun(logSource = logger) {
            logger.information("Setting select data source")
            // Clear followed by putAll replaces the contents in place, so readers and saveState
            // keep using the same map objects. The lock keeps readers from seeing a half-filled
            // map.
            synchronized(this.selectDataSource) {
                this.selectDataSource.clear()
                this.selectDataSource.putAll(selectDataSource)
            }

            logger.information("Setting precios espacios data source")
            synchronized(this.preciosEspaciosDataSource) {
                this.preciosEspaciosDataSource.clear()
                this.preciosEspaciosDataSource.putAll(preciosEspaciosDataSource)
            }

            logger.information("Setting inventario")
            this.inventarioDataSource = inventarioDataSource
            // Indexes products by id for getInventarioDataSource. The result is null when
            // inventario or its productos is null, and with duplicate ids the last product wins.
            this.productosMap = inventarioDataSource?.productos?.associateBy { it.id }

            // Saving happens inside mutex, after all three sources are set.
            if (shouldSaveState) {
                saveState(logger)
            }
        }
    }

    companion object {
        /**
         * Offset added to the anchor marca id in getPreciosEspaciosDataSource.
         */
        val initialValueForMarcaAnchor = 100000

        /**
         * Volatile, so the unsynchronized first read in getInstance sees an instance published by
         * another thread.
         */
        @Volatile
        private var instance: DataSourcesRepository? = null

        fun getInstance(
            storeStringObjectServiceFactory: IStoreStringObjectServiceFactory,
            storeJsonObjectClient: IStoreStringObjectClient,
            coroutineScope: CoroutineScope,
            logSourceFactory: ILogSourceFactory,
        ): DataSourcesRepository {
            // Double-checked locking: the second null check inside synchronized ensures that only
            // one instance is created. Only the arguments of the first successful call are used.
            return instance ?: synchronized(this) {
                instance ?: createInstance(
                    storeStringObjectServiceFactory,
                    storeJsonObjectClient,
                    coroutineScope,
                    logSourceFactory
                ).also { instance = it }
            }
        }

        /**
         * Builds a new repository on every call, outside the singleton, and each one launches its
         * own loadState.
         */
        internal fun createInstance(
            storeStringObjectServiceFactory: IStoreStringObjectServiceFactory,
            storeJsonObjectClient: IStoreStringObjectClient,
            coroutineScope: CoroutineScope,
            logSourceFactory: ILogSourceFactory,
        ): DataSourcesRepository {
            return DataSourcesRepository(
                storeStringObjectServiceFactory,
                storeJsonObjectClient,
                coroutineScope,
                logSourceFactory
            )
        }
    }
}
