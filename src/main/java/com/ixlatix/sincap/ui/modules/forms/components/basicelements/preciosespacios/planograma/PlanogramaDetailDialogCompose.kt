/*
 * Shows a full-screen overlay with the brand, product and price of one planogram item, plus a
 * close button. The price is looked up in the model using the item's brand and product ids. The
 * preview builds a form item from a scheme, loads test products and brands into it through an
 * EvaluateResult, then shows the first item of grid (1, 1). The dialog keeps no state of its own,
 * so it closes only when the caller acts on onClose.
 */
package com.ixlatix.sincap.ui.modules.forms.components.basicelements.preciosespacios.planograma

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.forms.models.PreciosEspaciosFormItem
import com.ixlatix.sincap.forms.models.preciosespacios.Marca
import com.ixlatix.sincap.forms.models.preciosespacios.PreciosEspaciosDataSource
import com.ixlatix.sincap.forms.models.preciosespacios.PreciosEspaciosModel
import com.ixlatix.sincap.forms.models.preciosespacios.Producto
import com.ixlatix.sincap.forms.models.preciosespacios.planograma.PlanogramaItem
import com.ixlatix.sincap.forms.utils.FormSchemeHelperDummy
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.LogSource
import com.ixlatix.sincap.ui.components.ContainedAdvanceButton
import com.ixlatix.sincap.ui.components.texts.BodyLarge
import com.ixlatix.sincap.ui.components.texts.TitleLarge
import com.ixlatix.sincap.ui.theme.SincapTheme

import java.math.BigDecimal

/**
 * Builds each line of text directly from the item. A missing brand, product or price shows "N/A"
 * instead of failing.
 */
@Composable
fun PlanogramaDetailDialogCompose(
    item: PlanogramaItem,
    model: PreciosEspaciosModel,
    onClose: () -> Unit
) {
    // Fills the whole screen with the theme background at 95% opacity and centres the card, so the
    // content underneath is mostly hidden.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background.copy(alpha = 0.95f)),
        contentAlignment = Alignment.Center
    ) {
        Card(
            modifier = Modifier
                .padding(20.dp)
        ) {
            // The background is applied before the padding, so the 20dp inset is painted in the
            // same colour as the content.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(color = MaterialTheme.colorScheme.background)
                    .padding(20.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    TitleLarge("Espacio Ocupado por")
                    Spacer(modifier = Modifier
                        .fillMaxWidth()
                        .height(5.dp))
                    // A 1dp-high Spacer with the outline colour as its background draws the
                    // divider under the title.
                    Spacer(modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(MaterialTheme.colorScheme.outline))
                    Spacer(modifier = Modifier
                        .fillMaxWidth()
                        .height(15.dp))

                    BodyLarge("Marca: ${item.marca?.nombre ?: "N/A"}")
                    Spacer(modifier = Modifier
                        .fillMaxWidth()
                        .height(10.dp))
                    BodyLarge("Producto: ${item.producto?.descripcion ?: "N/A"}")
                    Spacer(modifier = Modifier
                        .fillMaxWidth()
                        .height(10.dp))
                    // Price lookup only applies when both brand and product are set
                    val marcaProducto =
                        if (item.marca != null && item.producto != null) {
                            // The non-null checks on the line above are what allow these non-null
                            // assertions here.
                            model.getMarcaProducto(item.marca!!.id, item.producto!!.id)
                        } else {
                            null
                        }
                    // The text shows "N/A" if the brand or product is missing, if the model finds
                    // no matching entry, or if that entry has no precio.
                    BodyLarge("Precio: ${marcaProducto?.precio?.toString() ?: "N/A"}")
                    Spacer(modifier = Modifier
                        .fillMaxWidth()
                        .height(20.dp))

                    // The click only forwards to onClose. Hiding the dialog is left to the caller.
                    ContainedAdvanceButton(
                        Modifier.fillMaxWidth(),
                        "Cerrar",
                        "Cerrando",
                        false,
                        onClick = { onClose() }
                    )
                }
            }
        }
    }
}

@Preview
@Composable
fun PlanogramaDetailDialogComposePreview() {
    // The preview uses the fake log source, both here and in setExpressionResult below.
    val logSource = LogSource.fakeLogSource
    val formItemScheme =
        FormSchemeHelperDummy.createPreciosEspaciosScheme()
    // The cast throws ClassCastException if the scheme's toModel returns a different item type.
    val formItem = formItemScheme.toModel() as PreciosEspaciosFormItem

    // Create test data
    val productos = listOf(
        Producto(1, "Producto 1", BigDecimal("10.0"), BigDecimal("20.0")),
        Producto(2, "Producto 2", BigDecimal("15.0"), BigDecimal("25.0"))
    )
    val marcas = listOf(
        Marca(1, "Marca 1", false, listOf(1, 2)),
        Marca(2, "Marca 2", true, listOf(1))
    )
    
    // The EvaluateResult has no errors and carries the test data source, which setExpressionResult
    // below copies into the form item.
    val evaluateResult = EvaluateResult(
        errors = emptyList(),
        results = Results.createInstanceNoJavascriptEvaluation(
            true, logSource, null, null, null, null, null, 2, 3, 4, false
        ),
        preciosEspaciosDataSource = PreciosEspaciosDataSource(productos, marcas)
    )
    formItem.setExpressionResult(evaluateResult, LogSource.fakeLogSource)
    
    // This throws if setExpressionResult left the form item without a value.
    val model = formItem.value!!
    // first() throws NoSuchElementException if grid (1, 1) has no items, which would break the
    // preview.
    val testItem = model.getPlanogramaGrid(1, 1).getAllItems().first()
    // SincapTheme supplies the MaterialTheme.colorScheme colours that the dialog reads for its
    // background and divider.
    SincapTheme {
        PlanogramaDetailDialogCompose(
            item = testItem,
            model = model,
            onClose = {}
        )
    }
}
