/*
 * Shows a three-step capture dialog: pick a brand, then one of its products, then edit the price
 * and space data for that pair. The chosen brand and product live in local Compose state, and the
 * dialog's title and body are both derived from which of the two is still null. The list steps
 * write into that state through their selection callbacks. Edits in the final step go back to the
 * caller through setValue, and closing at any step goes through onCloseDialog.
 */
package com.ixlatix.sincap.ui.modules.forms.components.basicelements.preciosespacios

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.PreciosEspaciosFormItem
import com.ixlatix.sincap.forms.models.preciosespacios.Marca
import com.ixlatix.sincap.forms.models.preciosespacios.PreciosEspaciosDataSource
import com.ixlatix.sincap.forms.models.preciosespacios.PreciosEspaciosModel
import com.ixlatix.sincap.forms.models.preciosespacios.Producto
import com.ixlatix.sincap.forms.utils.FormSchemeHelperDummy
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.LogSource
import com.ixlatix.sincap.ui.components.AdvancedBaseDialogContainer
import com.ixlatix.sincap.ui.modules.forms.valueobjects.UpdateFormItemContainer

import java.math.BigDecimal

@Composable
fun CaptureDialogCompose(
    model: PreciosEspaciosModel,
    setValue: (UpdateFormItemContainer) -> Unit,
    marca: Marca?,
    producto: Producto?,
    uniqueId: String,
    puerta: Int,
    onPuertaChange: (Int) -> Unit,
    onCloseDialog: () -> Unit
) {
    // Keyed on uniqueId, so both selections start again from the marca and producto arguments
    // whenever uniqueId changes; between changes, the arguments only set the starting value.
    var selectedMarca by remember(uniqueId) { mutableStateOf(marca) }
    var selectedProducto by remember(uniqueId) { mutableStateOf(producto) }

    // Title and visibility follow the selection: while a brand or product is still missing, the
    // title prompts for it; once both are set, the title is hidden.
    AdvancedBaseDialogContainer(
        title = getTitle(selectedMarca, selectedProducto),
        showTitle = getShowTitle(selectedMarca, selectedProducto)
    ) {
        Column(modifier = Modifier
            .fillMaxHeight()
        ) {
            Column(modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
            ) {
                // Copied into plain vals so the null checks below smart-cast them to non-null for
                // the editors in the final step.
                val currentSelectedMarca = selectedMarca
                val currentSelectedProducto = selectedProducto
                if (currentSelectedMarca == null) {
                    MarcasListCompose(
                        marcas = model.marcas,
                        onMarcaSelected = { selectedMarca = it },
                        onClose = onCloseDialog
                    )
                } else if (currentSelectedProducto == null) {
                    // Only products belonging to the chosen brand's id are offered.
                    ProductosListCompose(
                        productos = model.getProductosByMarca(selectedMarca!!.id),
                        onProductoSelected = { selectedProducto = it },
                        onClose = onCloseDialog
                    )
                } else {
                    // The model decides which editor to show. Only the planogram editor receives
                    // uniqueId and the door number (puerta), and it reports door changes back
                    // through onPuertaChange.
                    if (!model.isPlanogramaEnabled()) {
                        PrecioEspacioNoPlanogramaCompose(
                            marca = currentSelectedMarca,
                            producto = currentSelectedProducto,
                            model = model,
                            setValue = { setValue(it) },
                            onClose = onCloseDialog
                        )
                    } else {
                        PrecioEspacioPlanogramaCompose(
                            marca = currentSelectedMarca,
                            producto = currentSelectedProducto,
                            model = model,
                            setValue = { setValue(it) },
                            uniqueId = uniqueId,
                            currentPuerta = puerta,
                            onPuertaChange = onPuertaChange,
                            onClose = onCloseDialog
                        )
                    }
                }
            }
        }
    }
}

/**
 * Example: brand set and product null gives "Seleccionar producto"; with both set the result is
 * empty, which matches getShowTitle returning false.
 */
fun getTitle(selectedMarca: Marca?, selectedProducto: Producto?): String {
    return if (selectedMarca == null) "Seleccionar marca"
    else if (selectedProducto == null) "Seleccionar producto"
    else ""
}

/**
 * True exactly when getTitle returns a non-empty prompt.
 */
fun getShowTitle(selectedMarca: Marca?, selectedProducto: Producto?): Boolean {
    return selectedMarca == null || selectedProducto == null
}

/**
 * Preview that starts the dialog with no brand or product, so it opens on the brand list.
 */
@Preview
@Composable
fun CaptureDialogComposePreview() {
    val fakeLogSource: ILogSource = LogSource.fakeLogSource
    // The dummy scheme's model must be a PreciosEspaciosFormItem; otherwise the cast on the next
    // line throws and the preview fails.
    val schemeModel: IFormItem = FormSchemeHelperDummy.createPreciosEspaciosScheme().toModel()
    val preciosEspaciosModel = schemeModel as PreciosEspaciosFormItem
    // Two sample products and two brands that reference them by product id; the data source
    // reaches the model through the evaluate result below.
    val ds = PreciosEspaciosDataSource(
        listOf(
            Producto(1, "Producto 1", BigDecimal("10.0"), BigDecimal("20.0")),
            Producto(2, "Producto 2", BigDecimal("15.0"), BigDecimal("25.0"))
        ),
        listOf(
            Marca(1, "Marca 1", false, listOf(1, 2)),
            Marca(2, "Marca 2", true, listOf(1))
        )
    )

    // Configuración de los valores simulados para el preview
    preciosEspaciosModel.setExpressionResult(
        EvaluateResult(
            errors = listOf(),
            results = Results.createInstanceNoJavascriptEvaluation(
                true, fakeLogSource, null, null, null, null, null, 2, 3, 4, false
            ),
            preciosEspaciosDataSource = ds
        ), LogSource.fakeLogSource
    )

    // Se "renderiza" el componente previamente configurado
    CaptureDialogCompose(
        model = preciosEspaciosModel.value!!,
        setValue = { },
        marca = null,
        producto = null,
        uniqueId = "preview-uuid",
        puerta = 1,
        onPuertaChange = { },
        onCloseDialog = { }
    )
}
