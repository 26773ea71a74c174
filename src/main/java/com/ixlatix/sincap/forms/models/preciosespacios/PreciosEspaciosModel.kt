package com.ixlatix.sincap.forms.models.preciosespacios

import com.ixlatix.sincap.forms.models.preciosespacios.planograma.EspacioState
import com.ixlatix.sincap.forms.models.preciosespacios.planograma.FrentesCollection
import com.ixlatix.sincap.forms.models.preciosespacios.planograma.NivelesCollection
import com.ixlatix.sincap.forms.models.preciosespacios.planograma.PlanogramaGrid
import com.ixlatix.sincap.forms.models.preciosespacios.planograma.PlanogramaItem
import com.ixlatix.sincap.forms.models.preciosespacios.planograma.PuertasCollection
import com.ixlatix.sincap.forms.models.values.PreciosEspaciosBaseValue
import com.ixlatix.sincap.forms.models.values.PreciosEspaciosRemoveValue
import com.ixlatix.sincap.forms.models.values.PreciosEspaciosValue
import com.ixlatix.sincap.forms.models.values.PreciosEspaciosWithPlanogramaValue
import com.ixlatix.sincap.forms.storables.preciosespacios.PreciosEspaciosStorable
import com.ixlatix.sincap.services.log.logsource.ILogSource

class PreciosEspaciosModel(
    val productos: List<Producto>,
    val marcas: List<Marca>,
    private val planogramaEnabled: Boolean,
    private val puertas: Int,
    private val niveles: Int,
    private val frentes: Int
) {

    // Internal optimization maps
    private val productosMap: Map<Int, Producto> = productos.associateBy { it.id }
    private val marcaProductoMap: MutableMap<Pair<Int, Int>, MarcaProducto> = mutableMapOf() // (marcaId, productoId) -> MarcaProducto
    /**
     * Reverse index of marcaProductoMap. Every space in an entry's espacios must map back to that
     * entry's key, and both maps are always updated together.
     */
    private val espacioUsageMap: MutableMap<Espacio, Pair<Int, Int>> = mutableMapOf() // Espacio -> (marcaId, productoId)


    fun setProductoEspacios(value: PreciosEspaciosBaseValue) {
        when (value) {
            is PreciosEspaciosValue -> setProductoEspacios(value)
            is PreciosEspaciosWithPlanogramaValue -> setProductoEspacios(value)
            is PreciosEspaciosRemoveValue -> removeProductoEspacio(value)
        }
    }

    private fun removeProductoEspacio(productoEspacio: PreciosEspaciosRemoveValue) {
        // Unlike the set paths, this does not look at planogramaEnabled. It drops the entry and
        // frees whatever spaces it held, and it does nothing if the pair was never set.
        val removed = marcaProductoMap.remove(productoEspacio.marcaId to productoEspacio.productoId)
        removed?.espacios?.forEach { espacio ->
            espacioUsageMap.remove(espacio)
        }
    }

    private fun setProductoEspacios(productoEspacio: PreciosEspaciosValue) {
        // Each mode accepts only its own value type. A mismatch throws IllegalStateException
        // before the model is touched.
        check(!planogramaEnabled) { "Planograma is enabled, must use setProductoWithPlanograma instead" }

        //create the new item
        val marca = getMarca(productoEspacio.marcaId)
        val producto = getProducto(productoEspacio.productoId)
        validateProductoAvailabilityForMarca(marca, producto.id)

        //remove any existing (this takes care of removing the current product)
        removeProductoFromMarca(productoEspacio.marcaId, productoEspacio.productoId)

        // Add new MarcaProducto
        val marcaProducto = MarcaProducto(
            marca = marca,
            producto = producto,
            precio = productoEspacio.precio,
            espacios = emptyList(),
            totalEspaciosCount = productoEspacio.espaciosCount
        )
        // This replaces any entry for the pair. espaciosCount is kept as given, and no space is
        // reserved.
        marcaProductoMap[productoEspacio.marcaId to productoEspacio.productoId] = marcaProducto
    }

    // Set a product with planograma mode (list of espacios)
    private fun setProductoEspacios(productoEspacio: PreciosEspaciosWithPlanogramaValue) {
        check(planogramaEnabled) { "Configuración sin planograma no se puede asignar valor con planograma" }

        //create the new item
        val marca = getMarca(productoEspacio.marcaId)
        val producto = getProducto(productoEspacio.productoId)
        validateProductoAvailabilityForMarca(marca, producto.id)

        // Validate all espacios are within boundaries
        productoEspacio.espacios.forEach { espacio ->
            validateEspacioBoundaries(espacio)
        }

        // Validate that none of the espacios are already taken by other marca/producto combinations
        productoEspacio.espacios.forEach { espacio ->
            val (existingMarcaId, existingProductoId) = espacioUsageMap[espacio] ?: return@forEach
            // A space already held by the same marca/producto is allowed, so resubmitting an entry
            // with overlapping spaces succeeds. Every check runs before anything is removed, so a
            // rejected value leaves both maps untouched.
            if (existingMarcaId != productoEspacio.marcaId || existingProductoId != productoEspacio.productoId) {
                throw IllegalStateException("Space $espacio is already taken by marca $existingMarcaId, producto $existingProductoId")
            }
        }

        //remove any existing entry (and its space references) before setting the new one
        removeProductoFromMarca(productoEspacio.marcaId, productoEspacio.productoId)

        //update spaces usage map
        productoEspacio.espacios.forEach { espacio ->
            espacioUsageMap[espacio] = productoEspacio.marcaId to productoEspacio.productoId
        }

        //add new item
        val marcaProducto = MarcaProducto(
            marca = marca,
            producto = producto,
            precio = productoEspacio.precio,
            espacios = productoEspacio.espacios,
            totalEspaciosCount = null
        )
        // espaciosCount is null in planograma mode because the spaces are listed explicitly in
        // espacios.
        marcaProductoMap[productoEspacio.marcaId to productoEspacio.productoId] = marcaProducto
    }

    /**
     * Validates that the marca is allowed to sell the specified product.
     * If marca has no productos set, it can sell all products.
     * Otherwise, it can only sell products specified in its productos set.
     */
    private fun validateProductoAvailabilityForMarca(marca: Marca, productoId: Int) {
        when {
            // An empty productos set means the marca may sell every producto. isAnchor plays no
            // part in this check.
            marca.productos.isEmpty() || marca.productos.contains(productoId) -> {}
            else -> throw IllegalArgumentException(
                "Producto with ID $productoId is not available for marca ${marca.nombre} (ID: ${marca.id})"
            )
        }
    }

    // Validate that a space is within the defined boundaries
    private fun validateEspacioBoundaries(espacio: Espacio) {
        // Coordinates are 1-based and inclusive. With puertas = 0 the range is empty, so every
        // space is rejected.
        require(espacio.puerta in 1..puertas) {
            "Puerta ${espacio.puerta} is out of boundaries. Valid range: 1 to $puertas"
        }
        require(espacio.nivel in 1..niveles) {
            "Nivel ${espacio.nivel} is out of boundaries. Valid range: 1 to $niveles"
        }
        require(espacio.frente in 1..frentes) {
            "Frente ${espacio.frente} is out of boundaries. Valid range: 1 to $frentes"
        }
    }

    /**
     * mutableMapOf keeps insertion order. Re-setting a pair removes it and inserts it again, which
     * moves it to the end of this list.
     */
    fun getProductosConPrecioEspacioForMarca(marcaId: Int): List<MarcaProducto> =
        marcaProductoMap.filter { it.key.first  == marcaId }.values.toList()

    /**
     * Gets the products available for a specific marca.
     * If marca is anchor, returns all products in the model.
     * If marca is not anchor, returns only the products specified in its productos set.
     */
    fun getProductosByMarca(marcaId: Int): List<Producto> {
        val marca = getMarca(marcaId)
        return when {
            // Anchor marcas get the full productos list whatever their own productos set holds.
            marca.isAnchor -> productos.toList()
            else -> marca.productos.map { productoId ->
                productosMap[productoId] ?: throw IllegalStateException(
                    "Producto with ID $productoId referenced by marca ${marca.nombre} (ID: ${marca.id}) not found in productos map"
                )
            }
        }
    }

    // Get a specific combination of MarcaProducto
    fun getMarcaProducto(marcaId: Int, productoId: Int): MarcaProducto? = marcaProductoMap[marcaId to productoId]

    /**
     * This is a linear scan, and if ids repeat, the first match wins. productosMap, built with
     * associateBy, keeps the last producto for a repeated id instead.
     */
    private fun getMarca(marcaId: Int): Marca =
        marcas.firstOrNull { it.id == marcaId } ?: throw IllegalArgumentException("Marca with id $marcaId not found")

    private fun getProducto(productoId: Int): Producto =
        productosMap[productoId] ?: throw IllegalArgumentException("Producto with id $productoId not found")

    //removes a product from a brand, along with its space references when planograma is enabled
    private fun removeProductoFromMarca(marcaId: Int, productoId: Int) {
        val key = marcaId to productoId

        // Remove spaces from usage map
        val existing = marcaProductoMap[key]
        // Only planograma mode records spaces in espacioUsageMap. Non-planograma entries are
        // stored with an empty espacios list, so there is nothing to release for them.
        if (existing != null && planogramaEnabled) {
            existing.espacios.forEach { espacio ->
                espacioUsageMap.remove(espacio)
            }
        }

        // Remove from marca-producto map
        marcaProductoMap.remove(key)
    }

    fun isPlanogramaEnabled(): Boolean = planogramaEnabled

    // Convert the model to a storable
    fun toStorable(): PreciosEspaciosStorable = PreciosEspaciosStorable(
        marcas = marcas.map { it.toStorable() },
        productos = productos.map { it.toStorable() },
        planogramaEnabled = isPlanogramaEnabled(),
        marcaProductos = marcas.flatMap { marca ->
            getProductosConPrecioEspacioForMarca(marca.id).map { it.toStorable() }
        },
        puertas = puertas,
        niveles = niveles,
        frentes = frentes
    )

    /**
     * Returns a 3D planograma grid for the given marca and producto.
     * Creates the structure: PuertasCollection(puertas) -> NivelesCollection(niveles) -> FrentesCollection(frentes) -> PlanogramaItems
     */
    fun getPlanogramaGrid(marcaId: Int, productoId: Int): PlanogramaGrid {
        val puertasCollection = mutableListOf<NivelesCollection>()

        // Create puertas (highest abstraction level)
        for (puerta in 1..puertas) {
            val nivelesCollection = mutableListOf<FrentesCollection>()

            // Create niveles within each puerta (top to bottom)
            for (nivel in niveles downTo 1) {
                val frentesCollection = mutableListOf<PlanogramaItem>()

                // Create frentes within each nivel
                for (frente in 1..frentes) {
                    val espacio = Espacio(puerta, nivel, frente)

                    val usage = espacioUsageMap[espacio]
                    val state = when (usage) {
                        null -> EspacioState.EMPTY
                        // Matching on a Pair relies on Pair equality. A space held by this exact
                        // marca/producto shows as CURRENT_PRODUCT, and a space held by any other
                        // pair, even one sharing the marca, shows as OTHER_PRODUCT.
                        marcaId to productoId -> EspacioState.CURRENT_PRODUCT
                        else -> EspacioState.OTHER_PRODUCT
                    }

                    frentesCollection.add(
                        PlanogramaItem(
                            espacio = espacio,
                            state = state,
                            marca = usage?.let { getMarca(it.first) },
                            producto = usage?.let { getProducto(it.second) }
                        )
                    )
                }
                nivelesCollection.add(FrentesCollection(frentesCollection, nivel, puerta))
            }
            puertasCollection.add(NivelesCollection(nivelesCollection, puerta))
        }

        return PlanogramaGrid(
            puertas = PuertasCollection(puertasCollection),
            marcaId = marcaId,
            productoId = productoId,
            dimensions = Triple(puertas, niveles, frentes)
        )
    }

    fun getFlattenedPlanograma(marcaId: Int, productoId: Int): List<PlanogramaItem> =
        getPlanogramaGrid(marcaId, productoId).getAllItems()

    // Get planograma dimensions
    fun getPlanogramaDimensions(): Triple<Int, Int, Int> =
        Triple(puertas, niveles, frentes)

    // Check if there are any espacios captured in the model
    fun hasEspaciosCapturados(): Boolean = marcaProductoMap.isNotEmpty()

    companion object {

        /**
         * Creates a new model while preserving existing marca-producto relationships where valid.
         */
        fun createWithPreservedData(
            existingModel: PreciosEspaciosModel,
            newProductos: List<Producto>,
            newMarcas: List<Marca>,
            newPlanogramaEnabled: Boolean,
            newPuertas: Int,
            newNiveles: Int,
            newFrentes: Int,
            logger: ILogSource
        ): PreciosEspaciosModel {
            logger.debug("Creating new PreciosEspaciosModel while preserving existing data")

            // Create new model with updated configuration
            val newModel = PreciosEspaciosModel(
                productos = newProductos,
                marcas = newMarcas,
                planogramaEnabled = newPlanogramaEnabled,
                puertas = newPuertas,
                niveles = newNiveles,
                frentes = newFrentes
            )

            // Get marcas and productos from new model for validation
            val newMarcasMap = newMarcas.associateBy { it.id }
            val newProductosMap = newProductos.associateBy { it.id }

            // Iterate through marca-producto relationships from old model

            existingModel.marcas.forEach { existingMarca ->
                existingModel.getProductosConPrecioEspacioForMarca(existingMarca.id).forEach { marcaProducto ->
                    val marcaId = existingMarca.id
                    val productoId = marcaProducto.producto.id

                    // Check if marca still exists
                    val newMarca = newMarcasMap[marcaId]
                    // Pairs whose marca or producto is gone from the new configuration are skipped
                    // without raising an error.
                    if (newMarca == null) {
                        logger.debug("Marca $marcaId no longer exists, skipping")
                        return@forEach
                    }

                    // Check if producto still exists
                    if (newProductosMap[productoId] == null) {
                        logger.debug("Producto $productoId no longer exists, skipping")
                        return@forEach
                    }

                    // Check if producto is still available for this marca
                    if (!newMarca.isAnchor && newMarca.productos.isNotEmpty() && !newMarca.productos.contains(productoId)) {
                        logger.debug("Producto $productoId no longer available for marca $marcaId, skipping")
                        return@forEach
                    }

                    // A failure for one pair is logged and that pair is skipped. The remaining
                    // pairs are still copied, so the new model can hold fewer entries than the old
                    // one.
                    try {
                        // Switching modes changes what survives. A non-planograma entry has no
                        // espacios, so it is dropped when planograma becomes enabled. A planograma
                        // entry keeps its precio and count when planograma is disabled.
                        if (newPlanogramaEnabled) {
                            // Planograma mode: preserve espacios that are still valid
                            val validEspacios = marcaProducto.espacios.filter { espacio ->
                                espacio.puerta in 1..newPuertas &&
                                        espacio.nivel in 1..newNiveles &&
                                        espacio.frente in 1..newFrentes
                            }

                            // If every old space falls outside the new grid, the whole entry is
                            // dropped, precio included. For example, shrinking puertas from 3 to 2
                            // drops an entry that only used puerta 3.
                            if (validEspacios.isNotEmpty()) {
                                // Debug: Log what espacios are being preserved
                                logger.debug("Preserving ${validEspacios.size} valid espacios for marca $marcaId, producto $productoId")
                                newModel.setProductoEspacios(
                                    PreciosEspaciosWithPlanogramaValue(
                                        marcaId = marcaId,
                                        productoId = productoId,
                                        precio = marcaProducto.precio,
                                        espacios = validEspacios
                                    )
                                )
                            } else {
                                logger.debug("No valid espacios found for marca $marcaId, producto $productoId within new boundaries")
                            }
                        } else {
                            // Non-planograma mode: preserve precio and count (both from old model)
                            logger.debug("Preserving precio and espacios count for marca $marcaId, producto $productoId")
                            newModel.setProductoEspacios(
                                PreciosEspaciosValue(
                                    marcaId = marcaId,
                                    productoId = productoId,
                                    precio = marcaProducto.precio,
                                    espaciosCount = marcaProducto.totalEspacios // Use count from old model
                                )
                            )
                        }
                    } catch (e: Exception) {
                        logger.error("Failed to preserve data for marca $marcaId, producto $productoId: ${e.message}")
                    }
                }
            }

            return newModel
        }
    }
}
