/*
 * Rebuilds a PreciosEspaciosFormItem model from its stored snapshot. toModel creates the model
 * from the scheme, replays the stored expression results only when visibility was evaluated, feeds
 * each stored brand/product entry back in as a value when one was assigned, and finally sets the
 * configuration errors.
 */
package com.ixlatix.sincap.forms.storables

import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.formsscheme.PreciosEspaciosScheme
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.PreciosEspaciosFormItem
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.ixlatix.sincap.forms.models.values.PreciosEspaciosValue
import com.ixlatix.sincap.forms.models.values.PreciosEspaciosWithPlanogramaValue
import com.ixlatix.sincap.forms.storables.preciosespacios.PreciosEspaciosDataSourceStorable
import com.ixlatix.sincap.forms.storables.preciosespacios.PreciosEspaciosStorable
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.ILogSource

data class PreciosEspaciosFormItemStorable(
    override val uniqueId: String,
    override val formScheme: IFormItemScheme,
    val dataSourceStorable: PreciosEspaciosDataSourceStorable?,
    val value: PreciosEspaciosStorable?,
    val valueAssigned: Boolean,
    val isVisibleEvaluated: Boolean?,
    val puertasEvaluated: Int?,
    val nivelesEvaluated: Int?,
    val frentesEvaluated: Int?,
    val planogramaEvaluated: Boolean?,
    val expressionResultErrors: List<String>,
    val configurationErrors: List<String>
) : IFormItemStorable {
    /**
     * Declared in the body rather than the constructor, so it is left out of equals, hashCode and
     * copy.
     */
    override val type: SchemaTypes = SchemaTypes.PreciosEspacios
    override fun toModel(logSource: ILogSource): IFormItem {
        val log = logSource.createLogSource(javaClass.simpleName)
        // The cast throws ClassCastException if the stored scheme is not a PreciosEspaciosScheme.
        val model = PreciosEspaciosFormItem(
            uniqueId = uniqueId,
            formScheme = formScheme as PreciosEspaciosScheme
        )

        // A null isVisibleEvaluated means no expression result is replayed at all, even if the
        // other evaluated fields or the errors list are non-null.
        isVisibleEvaluated?.let{
            model.setExpressionResult(
                EvaluateResult(
                    errors = expressionResultErrors,
                    results = Results(
                        isVisible = isVisibleEvaluated,
                        preciosEspaciosPlanograma = planogramaEvaluated,
                        preciosEspaciosFrentes = frentesEvaluated,
                        preciosEspaciosNiveles = nivelesEvaluated,
                        preciosEspaciosPuertas = puertasEvaluated
                    ),
                    preciosEspaciosDataSource = dataSourceStorable?.toModel()
                ),
                log
            )
        }

        // With valueAssigned false the stored value is ignored; with it true but value null or an
        // empty list, setValue is never called.
        if(valueAssigned) {
            // setValue runs once per stored entry, in stored order.
            value?.marcaProductos?.forEach {
                model.setValue(
                    newValue = if (this.value.planogramaEnabled) {
                        PreciosEspaciosWithPlanogramaValue(
                            marcaId = it.marcaId,
                            productoId = it.productoId,
                            precio = it.precio,
                            espacios = it.espacios.map { e -> e.toModel() }
                        )
                    } else {
                        // Entries restored without planograma must carry totalEspaciosCount,
                        // because a null here throws NullPointerException.
                        PreciosEspaciosValue(
                            marcaId = it.marcaId,
                            productoId = it.productoId,
                            precio = it.precio,
                            espaciosCount = it.totalEspaciosCount!!
                        )
                    },
                    logSource = log,
                    progressCallback = {}
                )
            }
        }

        model.setConfigurationErrors(configurationErrors)

        return model
    }
}
