/*
 * Keeps a prices-and-spaces capture model for one form entry: the products, brands, doors, levels
 * and fronts, plus the prices and spaces captured per product. setExpressionResult must run first,
 * because it builds or rebuilds the model from the evaluated data source and the capped
 * dimensions. setValue then writes captured spaces into that existing model. Visibility depends on
 * the base rules, a non-empty data source and the planogram dimensions. The model is flattened per
 * brand into sync items for upload, and into a storable that also records the evaluated dimensions
 * and errors.
 */
package com.ixlatix.sincap.forms.models

import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.forms.formsscheme.PreciosEspaciosScheme
import com.ixlatix.sincap.forms.models.preciosespacios.PreciosEspaciosDataSource
import com.ixlatix.sincap.forms.models.preciosespacios.PreciosEspaciosModel
import com.ixlatix.sincap.forms.models.preciosespacios.sync.PreciosEspacioSyncItem
import com.ixlatix.sincap.forms.models.values.IFormValue
import com.ixlatix.sincap.forms.models.values.PreciosEspaciosBaseValue
import com.ixlatix.sincap.forms.storables.IFormItemStorable
import com.ixlatix.sincap.forms.storables.PreciosEspaciosFormItemStorable
import com.ixlatix.sincap.repositories.datasources.DataSourcesRepository
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.ILogSource

class PreciosEspaciosFormItem(
    uniqueId: String,
    formScheme: PreciosEspaciosScheme,
) : FormItemBase(
    uniqueId = uniqueId,
    formScheme = formScheme
) {
    override val logSourceName: String = this::class.java.simpleName

    /**
     * These stay null until setExpressionResult stores the capped evaluated values. isVisible
     * reads them, and so does toStorable.
     */
    var puertasEvaluated: Int? = null
    var nivelesEvaluated: Int? = null
    var frentesEvaluated: Int? = null
    var planogramaEvaluated: Boolean? = null

    /**
     * Returns null whenever the item is hidden, even if a model is held. toStorable and
     * valueForSync read currentValue directly instead.
     */
    override val value: PreciosEspaciosModel?
        get() {
            if (!isVisible) {
                return null
            }
            return currentValue
        }

    private var currentValue: PreciosEspaciosModel? = null

    override fun setValue(
        newValue: IFormValue,
        logSource: ILogSource,
        progressCallback: (String) -> Unit
    ) {
        val logSourceFinal = logSource.createLogSource(logSourceName)
        // Any value other than PreciosEspaciosBaseValue is logged and rethrown, so the model is
        // left untouched.
        if (newValue !is PreciosEspaciosBaseValue) {
            val exception = Exceptions.expectedPreciosEspaciosValue(newValue)
            logSourceFinal.error("Error while trying to assign value", exception)
            throw exception
        }

        // Requires that setExpressionResult has already created the model. With no model, the
        // non-null assertion throws before valueAssigned is set.
        currentValue!!.apply {
            setProductoEspacios(newValue)
        }
        valueAssigned = true
    }

    /**
     * The data source storable is rebuilt from the current model's productos and marcas. Both it
     * and the value are null when no model exists yet.
     */
    override fun toStorable(): IFormItemStorable {
        return PreciosEspaciosFormItemStorable(
            uniqueId = uniqueId,
            formScheme = formScheme,
            dataSourceStorable = currentValue?.let {
                PreciosEspaciosDataSource(
                    productos = it.productos,
                    marcas = it.marcas
                ).toStorable()
            },
            value = currentValue?.toStorable(),
            valueAssigned = valueAssigned,
            isVisibleEvaluated = isVisibleEvaluated,
            puertasEvaluated = puertasEvaluated,
            nivelesEvaluated = nivelesEvaluated,
            frentesEvaluated = frentesEvaluated,
            planogramaEvaluated = planogramaEvaluated,
            expressionResultErrors = expressionResultErrors,
            configurationErrors = configurationErrors
        )
    }

    override fun setExpressionResult(evaluateResult: EvaluateResult, logSource: ILogSource) {
        val logSourceFinal = logSource.createLogSource(logSourceName)
        logSourceFinal.debug("setExpressionResult for FormId : $debugId")
        // The base result is applied before the data source check, so the base state is updated
        // even when the check below throws.
        super.setExpressionResult(evaluateResult, logSourceFinal)

        if (evaluateResult.preciosEspaciosDataSource == null) {
            throw Exceptions.preciosEspaciosDataSourceCannotBeNullOrEmpty()
        }

        // Evaluated dimensions are capped to their supported maximums
        val planograma = evaluateResult.results.preciosEspaciosPlanograma!!
        // Each value is non-null asserted and then capped. For example, 250 evaluated doors
        // becomes 100, while 8 levels stays 8.
        val puertas = (evaluateResult.results.preciosEspaciosPuertas!!).coerceAtMost(100)
        val niveles = (evaluateResult.results.preciosEspaciosNiveles!!).coerceAtMost(15)
        val frentes = (evaluateResult.results.preciosEspaciosFrentes!!).coerceAtMost(10)

        // When a model already exists, the factory builds a new one from the new products, brands
        // and dimensions while keeping the captured data. Only the first evaluation constructs a
        // fresh model.
        currentValue = currentValue?.let { existingValue ->
            logSourceFinal.debug("Using factory method to preserve existing captured data")
            PreciosEspaciosModel.createWithPreservedData(
                existingModel = existingValue,
                newProductos = evaluateResult.preciosEspaciosDataSource!!.productos,
                newMarcas = evaluateResult.preciosEspaciosDataSource!!.marcas,
                newPlanogramaEnabled = planograma,
                newPuertas = puertas,
                newNiveles = niveles,
                newFrentes = frentes,
                logger = logSourceFinal
            )
        } ?: run {
            logSourceFinal.debug("Creating new model without existing data")
            PreciosEspaciosModel(
                productos = evaluateResult.preciosEspaciosDataSource!!.productos,
                marcas = evaluateResult.preciosEspaciosDataSource!!.marcas,
                planogramaEnabled = planograma,
                puertas = puertas,
                niveles = niveles,
                frentes = frentes
            )
        }

        // The capped numbers are stored, not the raw ones, so visibility and persistence use the
        // same bounds as the model.
        planogramaEvaluated = planograma
        puertasEvaluated = puertas
        nivelesEvaluated = niveles
        frentesEvaluated = frentes

        valueAssigned = true
    }

    override val isVisible: Boolean
        get() {
            val dataSource = dataSource
            // With planogram enabled, every dimension must be positive; for example, 3 doors, 0
            // levels and 5 fronts hides the item. With planogram disabled, the dimensions are
            // ignored. Null means nothing has been evaluated yet, so the item stays hidden.
            val planogramaVisible = when (planogramaEvaluated) {
                true -> (puertasEvaluated ?: 0) > 0 && (nivelesEvaluated
                    ?: 0) > 0 && (frentesEvaluated ?: 0) > 0

                false -> true
                null -> false
            }

            // Before the first evaluation, the data source falls back to empty lists, so this also
            // keeps the item hidden until products and brands arrive.
            return super.isVisible &&
                    dataSource.productos.isNotEmpty() &&
                    dataSource.marcas.isNotEmpty() &&
                    planogramaVisible
        }

    /**
     * JavaScript evaluation is needed as soon as any one of the five expression flags is set on
     * the scheme.
     */
    override fun requireJavascriptExpressionEvaluation(): Boolean {
        return (formScheme as PreciosEspaciosScheme).isVisibleExpression ||
                formScheme.puertasExpression ||
                formScheme.nivelesExpression ||
                formScheme.frentesExpression ||
                formScheme.planogramaExpression
    }

    /**
     * Builds a result from the scheme's static values, used when no expression requires
     * JavaScript. The empty list is passed as the first argument of EvaluateResult.
     */
    override fun generateEvaluationResultToUse(logSource: ILogSource): EvaluateResult {
        val results = Results.createInstanceNoJavascriptEvaluation(
            isVisible = (formScheme as PreciosEspaciosScheme).isVisible,
            logSource = logSource,
            preciosEspaciosPuertas = formScheme.puertas,
            preciosEspaciosNiveles = formScheme.niveles,
            preciosEspaciosFrentes = formScheme.frentes,
            preciosEspaciosPlanograma = formScheme.planograma
        )

        return EvaluateResult(emptyList(), results)
    }

    /**
     * When this item has not been evaluated as visible, the legend comes from the next item in the
     * chain. If there is no next item, it falls back to the fixed text.
     */
    override val legendForRepeater: String
        get() = if (isVisibleEvaluated == true) {
            "PreciosYEspacios"
        } else {
            next?.legendForRepeater ?: "No hay items visibles"
        }

    /**
     * A new data source object is built on each read. It is empty when no model exists, which
     * isVisible relies on.
     */
    private val dataSource: PreciosEspaciosDataSource
        get() {
            return currentValue?.let { PreciosEspaciosDataSource(it.productos, it.marcas) }
                ?: PreciosEspaciosDataSource(
                    productos = emptyList(),
                    marcas = emptyList()
                )
        }

    /**
     * Produces one entry for each product returned for each brand, in brand order. Spaces are sent
     * as door, level and front triples only when planogram is enabled; otherwise an empty list is
     * sent.
     */
    override val valueForSync: List<PreciosEspacioSyncItem>
        get() {
            if (!isVisible) {
                return emptyList()
            }

            val model = currentValue ?: return emptyList()
            val syncItems = mutableListOf<PreciosEspacioSyncItem>()

            model.marcas.forEach { marca ->
                model.getProductosConPrecioEspacioForMarca(marca.id).forEach { productoConPrecioEspacio ->
                    val espaciosForSync = if (planogramaEvaluated == true) {
                        productoConPrecioEspacio.espacios.map { espacio ->
                            listOf(espacio.puerta, espacio.nivel, espacio.frente)
                        }
                    } else {
                        null
                    }

                    // Anchor brands are stored with an offset that is removed before syncing
                    val syncItem = PreciosEspacioSyncItem(
                        idMarca = if (marca.isAnchor) marca.id - DataSourcesRepository.initialValueForMarcaAnchor else marca.id,
                        idProducto = productoConPrecioEspacio.producto.id,
                        isAnchor = marca.isAnchor,
                        precio = productoConPrecioEspacio.precio,
                        totalEspacios = productoConPrecioEspacio.totalEspacios,
                        espacios = espaciosForSync ?: listOf()
                    )
                    // The isAnchor flag travels with the adjusted id, so the receiver can still
                    // tell anchor brands from ordinary ones.
                    syncItems.add(syncItem)
                }
            }
            return syncItems
        }

    /**
     * The parser receives only a fixed marker string while the item is visible, and null when it
     * is hidden.
     */
    override val valueForParser: Any?
        get() {
            if (!isVisible) {
                return null
            }
            return "preciosEspacios"
        }

    override fun includeValueIfNotVisible(): Boolean = true

    override fun validate(logSource: ILogSource) {
    }
}
