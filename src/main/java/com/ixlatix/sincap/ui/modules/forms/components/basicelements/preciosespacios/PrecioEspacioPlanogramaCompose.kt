/*
 * Shows an editor for one brand and product inside a precios/espacios form: a price field, a door
 * navigator and a grid of that door's planogram cells, with Cancelar and Aceptar buttons. Price,
 * planogram copy, validation flags and the long-pressed cell are held in state remembered per
 * uniqueId. Taps on the grid replace the working planogram with an updated copy, and a long press
 * swaps the whole editor for a detail dialog until it closes. The door index is owned by the
 * caller, and only Aceptar builds a form value and hands it to setValue, after both checks pass.
 */
package com.ixlatix.sincap.ui.modules.forms.components.basicelements.preciosespacios

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.forms.models.PreciosEspaciosFormItem
import com.ixlatix.sincap.forms.models.preciosespacios.Marca
import com.ixlatix.sincap.forms.models.preciosespacios.PreciosEspaciosDataSource
import com.ixlatix.sincap.forms.models.preciosespacios.PreciosEspaciosModel
import com.ixlatix.sincap.forms.models.preciosespacios.Producto
import com.ixlatix.sincap.forms.models.preciosespacios.planograma.EspacioState
import com.ixlatix.sincap.forms.models.preciosespacios.planograma.PlanogramaItem
import com.ixlatix.sincap.forms.utils.FormSchemeHelperDummy
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.LogSource
import com.ixlatix.sincap.ui.components.AdvancedSpacer
import com.ixlatix.sincap.ui.components.ContainedAdvanceButton
import com.ixlatix.sincap.ui.components.DecimalInputField
import com.ixlatix.sincap.ui.components.OutlinedAdvanceButton
import com.ixlatix.sincap.ui.components.texts.BodyMedium
import com.ixlatix.sincap.ui.components.texts.ErrorLabel
import com.ixlatix.sincap.ui.components.texts.LabelSmall
import com.ixlatix.sincap.ui.modules.forms.components.basicelements.preciosespacios.planograma.PlanogramaDetailDialogCompose
import com.ixlatix.sincap.ui.modules.forms.components.basicelements.preciosespacios.planograma.PlanogramaGridCompose
import com.ixlatix.sincap.ui.modules.forms.components.basicelements.preciosespacios.planograma.PlanogramaNavigationHeaderCompose
import com.ixlatix.sincap.ui.modules.forms.valueobjects.UpdateFormItemContainer
import com.ixlatix.sincap.ui.theme.SincapTheme
import com.ixlatix.sincap.utils.BigDecimalUtils

import java.math.BigDecimal

/**
 * The door index is hoisted: currentPuerta is only read here, and the navigator asks the caller to
 * change it through onPuertaChange. A new uniqueId discards the remembered price, planogram copy,
 * flags and open dialog, and seeds them again from model.
 */
@Composable
fun PrecioEspacioPlanogramaCompose(
    marca: Marca,
    producto: Producto,
    model: PreciosEspaciosModel,
    setValue: (UpdateFormItemContainer) -> Unit,
    uniqueId: String,
    currentPuerta: Int,
    onPuertaChange: (Int) -> Unit,
    onClose: () -> Unit
    ) {


    // Read again on every recomposition, but only used to seed precio the first time for a given
    // uniqueId.
    var marcaProducto = model.getMarcaProducto(marca.id, producto.id)
    var precio by remember(uniqueId) {
        mutableStateOf<BigDecimal>(
            if(marcaProducto != null && marcaProducto.precio.toDouble() != 0.0) {
                marcaProducto.precio
            } else {
                BigDecimalUtils.create(0, 0)
            }
        )
    }

    // Working copy of the planogram grid. Cell edits replace this state with new instances, and
    // the edits reach the form only when Aceptar passes them to setValue.
    var localPlanograma by remember(uniqueId) {
        mutableStateOf(model.getPlanogramaGrid(marca.id, producto.id))
    }

    // Recomputed on each recomposition, so the "Espacios" label follows every reassignment of
    // localPlanograma.
    val size = localPlanograma.getCurrentProductSpaces().size

    // Both flags start true, so no error shows before the first Aceptar. They are recomputed only
    // on Aceptar, so an error label stays visible until the next press even after the input is
    // corrected.
    var precioValid by remember(uniqueId) { mutableStateOf(true) }
    var espaciosValid by remember(uniqueId) { mutableStateOf(true) }

    // A non-null value replaces the whole editor with the detail dialog. Closing the dialog resets
    // it to null and brings the editor back.
    var detailSpaceItem by remember(uniqueId) { mutableStateOf<PlanogramaItem?>(null) }

    // Copied into a local val so the null check smart-casts, which a delegated var property does
    // not allow.
    val currentDetailSpaceItem =  detailSpaceItem
    if(currentDetailSpaceItem != null) {
        PlanogramaDetailDialogCompose(currentDetailSpaceItem, model = model, onClose = {
            detailSpaceItem = null
        })
    } else {
        Column(
            modifier = Modifier.fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Weight 1f gives this column all the height left over, which keeps the button row
            // pinned at the bottom.
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Header info
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    BodyMedium(
                        text = "${marca.nombre} : ${producto.descripcion}",
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        fontWeight = FontWeight.Bold
                    )
                }

                // Precio input
                DecimalInputField(
                    caption = "Precio",
                    value = precio,
                    decimals = 2,
                    minValue = BigDecimalUtils.create(0, 0),
                    maxValue = producto.precioVentaMaximo,
                    onValueChange = {
                        if(it != null) precio = it
                    },
                    imeAction = ImeAction.Done,
                    onDone = { }
                )
                // Set false only by Aceptar, when precio compares below
                // producto.precioVentaMinimo.
                if(!precioValid) {
                    ErrorLabel(
                        text = "El precio debe ser mayor a ${producto.precioVentaMinimo}"
                    )
                }

                AdvancedSpacer(false, 8.dp)
                if(!espaciosValid) {
                    ErrorLabel(
                        text = "Seleccione al menos un espacio"
                    )
                }

                // Counts the entries getCurrentProductSpaces returns from the working copy, not
                // from model.
                LabelSmall(
                    text = "Espacios: $size"
                )

                // Navegador de puertas
                PlanogramaNavigationHeaderCompose(
                    currentPuerta = currentPuerta,
                    totalPuertas = localPlanograma.dimensions.first,
                    onPreviousPuerta = {
                        if (currentPuerta > 0) {
                            // Indexes run from 0 to dimensions.first - 1. With dimensions.first =
                            // 2, previous is ignored at 0 and next is ignored at 1, so the caller
                            // never receives an out-of-range door.
                            onPuertaChange(currentPuerta - 1)
                        }
                    },
                    onNextPuerta = {
                        if (currentPuerta < localPlanograma.dimensions.first - 1) {
                            onPuertaChange(currentPuerta + 1)
                        }
                    }
                )

                AdvancedSpacer(false, 8.dp)

                // Grid del planograma de la puerta actual
                PlanogramaGridCompose(
                    planograma = localPlanograma,
                    index = currentPuerta,
                    onCellClick = { space ->
                        val planogramaItem =
                            localPlanograma.getItem(space.puerta, space.nivel, space.frente)
                        when (planogramaItem.state) {
                            // A tap toggles the cell between EMPTY and CURRENT_PRODUCT. Marking it
                            // stores this marca and producto, while clearing it passes nulls. Each
                            // tap reassigns localPlanograma, which triggers recomposition of the
                            // grid and the space count.
                            EspacioState.EMPTY -> {
                                // Agregar producto actual
                                localPlanograma = localPlanograma.createPlanogramaWithUpdatedPlanogramaItemState(
                                    planograma = localPlanograma,
                                    puerta = space.puerta,
                                    nivel = space.nivel,
                                    frente = space.frente,
                                    newState = EspacioState.CURRENT_PRODUCT,
                                    marca = marca,
                                    producto = producto
                                )
                            }

                            EspacioState.CURRENT_PRODUCT -> {
                                // Eliminar producto actual
                                localPlanograma = localPlanograma.createPlanogramaWithUpdatedPlanogramaItemState(
                                    planograma = localPlanograma,
                                    puerta = space.puerta,
                                    nivel = space.nivel,
                                    frente = space.frente,
                                    newState = EspacioState.EMPTY,
                                    marca = null,
                                    producto = null
                                )
                            }

                            // A cell held by another product cannot be overwritten from this
                            // screen. A long press still opens its details.
                            EspacioState.OTHER_PRODUCT -> {
                                // No hacer nada
                            }
                        }
                    },
                    onCellLongClick = { item ->
                        detailSpaceItem = item
                    }
                )
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Both buttons use weight 5f, so they split the row width evenly.
                Surface(Modifier.weight(5f)) {
                    OutlinedAdvanceButton(
                        modifier = Modifier.fillMaxWidth(), text = "Cancelar", "Cancelando", false, onClick = { onClose() }
                    )
                }

                Surface(Modifier.weight(5f)) {
                    // The local model shadows the parameter and holds the form value built from
                    // the working copy and the current precio. The comparison uses compareTo, so
                    // scale does not matter: with a minimum of 10.0, a price of 10.00 passes. If
                    // either check fails, nothing is saved and the matching error label appears.
                    // The shown code does not call onClose after a successful save.
                    ContainedAdvanceButton(
                        modifier = Modifier.fillMaxWidth(), text = "Aceptar", "Guardando", false, onClick = {
                            val model =
                                localPlanograma.getFormValueFromPlanograma(precio)

                            precioValid = precio >= producto.precioVentaMinimo
                            espaciosValid = model.espacios.isNotEmpty()
                            if (precioValid && espaciosValid) {
                                // Sent only when the price is at or above the minimum and at least
                                // one space is marked. saveState is true for this update.
                                setValue(
                                    UpdateFormItemContainer(
                                        formValue = model,
                                        saveState = true,
                                        false
                                    )
                                )
                            }
                        }
                    )
                }
            }
        }
    }
}

@Preview
@Composable
fun PrecioEspacioPlanogramaComposePreview() {

    // Preview only: a fake log source, and a dummy precios/espacios scheme converted into a form
    // item.
    val logSource = LogSource.fakeLogSource

    var item = FormSchemeHelperDummy.createPreciosEspaciosScheme().toModel() as PreciosEspaciosFormItem

    val productos = listOf(
        Producto(1, "Producto 1", BigDecimal("10.0"), BigDecimal("20.0")),
        Producto(2, "Producto 2", BigDecimal("15.0"), BigDecimal("25.0"))
    )

    val marcas = listOf(
        Marca(1, "Marca 1", false, listOf(1, 2)),
        Marca(2, "Marca 2", true, listOf(1))
    )

    // The expression result sets 2 puertas, 3 niveles and 4 frentes, plus a two-product, two-brand
    // data source. item.value!! below throws if this leaves the item without a value.
    item.setExpressionResult(
        EvaluateResult(
            errors = emptyList(),
            results = Results.createInstanceNoJavascriptEvaluation(
                isVisible = true,
                logSource = logSource,
                preciosEspaciosPuertas = 2,
                preciosEspaciosNiveles = 3,
                preciosEspaciosFrentes = 4,
                preciosEspaciosPlanograma = false
            ),
            preciosEspaciosDataSource = PreciosEspaciosDataSource(
                productos = productos,
                marcas = marcas
            )
        ), LogSource.fakeLogSource)

    // The callbacks are empty, so the door arrows in the preview never move away from
    // currentPuerta = 1, the second door index.
    SincapTheme {
        PrecioEspacioPlanogramaCompose(
            marca = marcas.first(),
            producto = productos.first(),
            model = item.value!!,
            setValue = {  },
            uniqueId = "12",
            currentPuerta = 1,
            onPuertaChange = {  },
            onClose = {  }
        )
    }
}
