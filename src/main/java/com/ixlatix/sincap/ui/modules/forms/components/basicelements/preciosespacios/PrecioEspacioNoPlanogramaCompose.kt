/*
 * Shows a form for capturing a price and a space count for one brand and product pair. It seeds
 * its state from the entry the model already holds for that pair. Both values are checked only
 * when Aceptar is pressed: the price against producto.precioVentaMinimo, and the space count must
 * be above zero. When both pass, a PreciosEspaciosValue goes to the caller through setValue.
 * Cancelar only calls onClose. A preview builds a sample scheme and data source so the form can
 * render outside the app.
 */
package com.ixlatix.sincap.ui.modules.forms.components.basicelements.preciosespacios

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import com.ixlatix.sincap.forms.models.values.PreciosEspaciosValue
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
import com.ixlatix.sincap.ui.components.texts.TitleLarge
import com.ixlatix.sincap.ui.modules.forms.valueobjects.UpdateFormItemContainer
import com.ixlatix.sincap.ui.theme.SincapTheme
import com.ixlatix.sincap.utils.BigDecimalUtils

@Composable
fun PrecioEspacioNoPlanogramaCompose(
    marca: Marca,
    producto: Producto,
    model: PreciosEspaciosModel,
    setValue: (UpdateFormItemContainer) -> Unit,
    onClose: () -> Unit
) {
    // A null from getMarcaProducto means this pair has no saved entry yet, so both fields below
    // start at zero.
    val marcaProducto = model.getMarcaProducto(marca.id, producto.id)
    // A stored price of zero is treated as not captured
    val precio = remember {
        mutableStateOf(
            if (marcaProducto == null || marcaProducto.precio.toDouble() == 0.0) {
                BigDecimalUtils.create(0, 0)
            } else {
                marcaProducto.precio
            }
        )
    }
    // The space total is stored as a whole number. It is wrapped as a scale-0 BigDecimal so it can
    // feed a DecimalInputField, and it goes back to Int on accept.
    val espacios = remember {
        mutableStateOf(if (marcaProducto == null) {
            BigDecimalUtils.create(0, 0)
        } else {
            BigDecimalUtils.create(marcaProducto.totalEspacios, 0)
        })
    }
    // Both flags start true so no error label shows on first display. They are recomputed only in
    // the Aceptar handler, not while the user types.
    val precioValid = remember { mutableStateOf(true) }
    val espaciosValid = remember { mutableStateOf(true) }

    // The inner column takes weight 1f, so it fills all height left over after the button row,
    // which keeps the buttons at the bottom.
    Column(modifier = Modifier.fillMaxHeight()) {
        Column(modifier = Modifier
            .fillMaxHeight()
            .weight(1f)) {
            TitleLarge("Capture precio y espacio")
            Spacer(modifier = Modifier
                .fillMaxWidth()
                .height(5.dp))
            Spacer(modifier = Modifier
                .fillMaxWidth()
                .height(5.dp))
            Row(modifier = Modifier) {
                BodyMedium(
                    "${marca.nombre} : ${producto.descripcion}",
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    fontWeight = FontWeight.Bold
                )
            }
            // A null from the field is dropped by the let, so the last valid price stays in state.
            DecimalInputField(
                "Precio",
                precio.value,
                { it?.let { precio.value = it } },
                2,
                BigDecimalUtils.create(0, 0),
                producto.precioVentaMaximo,
                imeAction = ImeAction.Next,
                onDone = {}
            )
            // The check in the accept handler uses >=, so a price equal to the minimum passes. For
            // example, with a minimum of 10.0, a price of 10.00 passes and 9.99 shows this label.
            if (!precioValid.value) {
                ErrorLabel("El precio debe ser mayor a ${producto.precioVentaMinimo}")
            }
            AdvancedSpacer(false, 8.dp)
            DecimalInputField(
                "Espacios",
                espacios.value,
                { it?.let { espacios.value = it } },
                0,
                BigDecimalUtils.create(0, 0),
                BigDecimalUtils.create(9999, 0),
                imeAction = ImeAction.Done,
                onDone = {}
            )
            // The check is strictly greater than zero, so a count of 0 keeps this label visible
            // and blocks saving.
            if (!espaciosValid.value) {
                ErrorLabel("El espacio debe ser mayor a cero")
            }
        }
        Row(modifier = Modifier.fillMaxWidth()) {
            Surface(modifier = Modifier.weight(5f)) {
                OutlinedAdvanceButton(Modifier.fillMaxWidth(), "Cancelar", "Cancelando", false, onClick = {
                    onClose()
                })
            }
            Surface(modifier = Modifier.weight(5f)) {
                // BigDecimal comparison goes through compareTo, which ignores scale, so 10.0 and
                // 10.00 count as equal. Both flags are set before the if, so a failed save also
                // shows the matching error labels.
                ContainedAdvanceButton(Modifier.fillMaxWidth(), "Aceptar", "Guardando", false, onClick = {
                    precioValid.value = precio.value >= producto.precioVentaMinimo
                    espaciosValid.value = espacios.value > BigDecimalUtils.create(0)

                    if (precioValid.value && espaciosValid.value) {
                        // setValue is called only when both checks pass. The fields stay open
                        // afterwards, because this handler never calls onClose. toInt drops any
                        // fraction from the space count.
                        setValue(
                            UpdateFormItemContainer(
                                PreciosEspaciosValue(
                                    marcaId = marca.id,
                                    productoId = producto.id,
                                    precio = precio.value,
                                    espaciosCount = espacios.value.toInt()
                                ),
                                true,
                                false
                            )
                        )
                    }
                })
            }
        }

    }
}

/**
 * Builds two sample products and two brands and wraps them in an EvaluateResult. It feeds that
 * result to the form item, then renders the form for the first brand and first product with no-op
 * callbacks.
 */
@Composable
@Preview(showBackground = true, backgroundColor = 0)
fun PrecioEspacioNoPlanogramaComposePreview() {

    val scheme = FormSchemeHelperDummy.createPreciosEspaciosScheme()

    // The cast throws if the dummy scheme does not model a PreciosEspaciosFormItem.
    val formItem = scheme.toModel() as PreciosEspaciosFormItem
    val productos = listOf(  Producto(1,"Producto 1", "10.0".toBigDecimal(), "20.0".toBigDecimal()),Producto(2,"Producto 2", "15.0".toBigDecimal(), "25.0".toBigDecimal()))
    val marcas = listOf(Marca(1, "Marca 1", false,  listOf(1,2)), Marca(2, "Marca 2",  true, listOf(1)))
    val results = EvaluateResult(
        errors = emptyList(),
        results = Results.createInstanceNoJavascriptEvaluation(
            true,
            LogSource.fakeLogSource,
            null,
            null,
            null,
            null,
            null,
            2,
            3,
            4,
            false
        ),
        preciosEspaciosDataSource = PreciosEspaciosDataSource(productos = productos, marcas =  marcas)
    )
    // This must run before formItem.value is read below, since the !! there throws if value is
    // still null.
    formItem.setExpressionResult(results, LogSource.fakeLogSource)

    SincapTheme {
        PrecioEspacioNoPlanogramaCompose(
            marca = marcas.first(),
            producto = productos.first(),
            model = formItem.value!!,
            setValue = {},
            onClose = {}
        )
    }
}
