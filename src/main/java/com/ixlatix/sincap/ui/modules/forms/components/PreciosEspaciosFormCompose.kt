/*
 * Renders the precios y espacios form field: an Agregar button, the captures grouped by marca, a
 * capture dialog for adding or editing, and a confirm dialog for deleting.
 * PreciosEspaciosFormCompose keeps all dialog and selection state in remember state.
 * CapturedDataList, MarcaCard and ProductRow only pass tap and long-press events up through
 * onClick and onLongClick. Saving goes through CaptureDialogCompose, whose setValue is wrapped
 * here so the dialog closes before the update is forwarded. Deleting sends a
 * PreciosEspaciosRemoveValue built from the marca and producto ids after confirmation.
 */
package com.ixlatix.sincap.ui.modules.forms.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonSkippableComposable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.forms.models.PreciosEspaciosFormItem
import com.ixlatix.sincap.forms.models.preciosespacios.Marca
import com.ixlatix.sincap.forms.models.preciosespacios.MarcaProducto
import com.ixlatix.sincap.forms.models.preciosespacios.PreciosEspaciosDataSource
import com.ixlatix.sincap.forms.models.preciosespacios.PreciosEspaciosModel
import com.ixlatix.sincap.forms.models.preciosespacios.Producto
import com.ixlatix.sincap.forms.models.values.PreciosEspaciosRemoveValue
import com.ixlatix.sincap.forms.models.values.PreciosEspaciosValue
import com.ixlatix.sincap.forms.utils.FormSchemeHelperDummy
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.LogSource
import com.ixlatix.sincap.ui.components.ConfirmDialog
import com.ixlatix.sincap.ui.components.ErrorThrowable
import com.ixlatix.sincap.ui.components.texts.BodyMedium
import com.ixlatix.sincap.ui.components.texts.TitleMedium
import com.ixlatix.sincap.ui.modules.forms.components.basicelements.FormItemTitle
import com.ixlatix.sincap.ui.modules.forms.components.basicelements.preciosespacios.CaptureDialogCompose
import com.ixlatix.sincap.ui.modules.forms.valueobjects.UpdateFormItemContainer
import com.ixlatix.sincap.ui.theme.SincapTheme

import java.math.BigDecimal
import java.util.UUID
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.res.painterResource
import com.ixlatix.sincap.R

/**
 * Holds an add icon and a padded "no data captured yet" text as composable lambdas for a Row and a
 * Column scope.
 */
object ComposableSingletonsPreciosEspaciosFormComposeKt {

    internal val addItemIcon: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.baseline_add_24),
            contentDescription = "Add Item"
        )
    }

    internal val noCapturedDataText: @Composable ColumnScope.() -> Unit = {
        Text(
            "No hay datos capturados aún",
            modifier = Modifier.padding(16.dp),
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

@Composable
fun PreciosEspaciosFormCompose(
    preciosEspaciosFormItem: PreciosEspaciosFormItem,
    setValue: (updateFormItemContainer: UpdateFormItemContainer) -> Unit,
    e: Throwable?
) {
    // Read on every composition. A null value replaces the button, list and dialogs with an error
    // message.
    val value = preciosEspaciosFormItem.value
    Column(
        modifier = Modifier.fillMaxHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        FormItemTitle(preciosEspaciosFormItem)
        
        val showDialog = remember { mutableStateOf(false) }
        // A new UUID is set on every opening, for both add and edit, so each opening hands
        // CaptureDialogCompose a different uniqueId.
        val dialogUniqueId = remember { mutableStateOf("") }
        // Keyed on the item's uniqueId, so the door number resets to 0 when another form item is
        // shown. For the same item it is kept between openings and updated through onPuertaChange.
        val currentPuerta = remember(preciosEspaciosFormItem.uniqueId) { mutableStateOf(0) }
        // Null means the dialog adds a new capture; a MarcaProducto means it edits that marca and
        // producto.
        val marcaProductoSelected = remember { mutableStateOf<MarcaProducto?>(null) }
        // The delete dialog appears only when this is non-null and showConfirmDeleteDialog is
        // true. Both are set together on long press and cleared together in the dialog callback.
        val marcaProductoSelectedForDelete = remember { mutableStateOf<MarcaProducto?>(null) }
        val showConfirmDeleteDialog = remember { mutableStateOf(false) }
        
        // Throwable is used only to carry the message into ErrorThrowable; nothing throws it.
        if (value == null) {
            ErrorThrowable(error = Throwable("No hay datos de precios y espacios"), true)
        } else {
            // Botón para añadir nuevo registro
            Button(
                onClick = {
                    marcaProductoSelected.value = null
                    dialogUniqueId.value = UUID.randomUUID().toString()
                    showDialog.value = true
                }
            ) {
                // Each press clears the selection before opening, so the dialog always starts in
                // add mode.
                Text(text = "Agregar")
            }
            
            // The error passed in by the caller is shown between the button and the list.
            ErrorThrowable(error = e)
            
            // Mostrar las marcas y sus productos capturados
            CapturedDataList(
                model = value,
                onClick = { marcaProducto ->
                    // Al hacer clic simple en un producto, abrir el diálogo para editar la captura
                    marcaProductoSelected.value = marcaProducto
                    dialogUniqueId.value = UUID.randomUUID().toString()
                    showDialog.value = true
                },
                onLongClick = { marcaProducto ->
                    // Al hacer clic largo, mostrar opción para eliminar
                    marcaProductoSelectedForDelete.value = marcaProducto
                    showConfirmDeleteDialog.value = true
                }
            )
            
            // Diálogo para añadir/editar precios por espacio
            if (showDialog.value) {
                // Snapshots the selection once per composition, so marca and producto come from
                // the same MarcaProducto.
                val marcaProductoValue = marcaProductoSelected.value
                // The wrapped setValue closes the dialog and clears the selection before
                // forwarding the update. onCloseDialog only hides the dialog; the selection left
                // behind is overwritten by whichever button opens it next.
                CaptureDialogCompose(
                    model = value,
                    setValue = { updateFormItem ->
                        showDialog.value = false
                        marcaProductoSelected.value = null
                        setValue(updateFormItem)
                    },
                    marca = marcaProductoValue?.marca,
                    producto = marcaProductoValue?.producto,
                    uniqueId = dialogUniqueId.value,
                    puerta = currentPuerta.value,
                    onPuertaChange = { puerta -> currentPuerta.value = puerta },
                    onCloseDialog = { showDialog.value = false }
                )
            }
            
            // Diálogo de confirmación para eliminar
            marcaProductoSelectedForDelete.value?.let { marcaProductoValue ->
                if (showConfirmDeleteDialog.value) {
                    // The subtitle counts the entries in espacios, while ProductRow shows
                    // totalEspacios. Cancelling or confirming clears both delete states, so the
                    // dialog closes either way.
                    ConfirmDialog(
                        title = "Borrar captura",
                        subTitle = "Marca: ${marcaProductoValue.marca.nombre} Producto: ${marcaProductoValue.producto.descripcion}, Precio ${marcaProductoValue.precio} Espacios: ${marcaProductoValue.espacios.size}",
                        callback = { isConfirmed ->
                            if (isConfirmed) {
                                // Eliminar el registro completo de precios y espacios
                                setValue(
                                    UpdateFormItemContainer(
                                        PreciosEspaciosRemoveValue(
                                            marcaProductoValue.marca.id,
                                            marcaProductoValue.producto.id
                                        ),
                                        saveState = true,
                                        isLiveControl = false
                                    )
                                )
                            }
                            marcaProductoSelectedForDelete.value = null
                            showConfirmDeleteDialog.value = false
                        }
                    )
                }
            }
        }
    }
}

/**
 * Groups the captured products by marca, leaving out marcas without any capture. The model is
 * changed in place by each capture, so this list is never skipped as unchanged.
 */
@Composable
@NonSkippableComposable
private fun CapturedDataList(
    model: PreciosEspaciosModel,
    onClick: (MarcaProducto) -> Unit,
    onLongClick: (MarcaProducto) -> Unit
) {
    // Obtener las marcas con sus productos y precios
    val marcaProductos = model.marcas.associateWith { marca ->
        model.getProductosConPrecioEspacioForMarca(marca.id)
    }.filter { it.value.isNotEmpty() }
    
    // Empty when no marca has any captured product, because the filter above drops marcas with an
    // empty list.
    if (marcaProductos.isEmpty()) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp)
        ) {
            BodyMedium(text = "Sin capturas", modifier = Modifier.padding(16.dp))
        }
    } else {
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Marcas are ordered by nombre. Items have no key, so cards are matched by position
            // when the set of marcas with captures changes.
            items(marcaProductos.toList().sortedBy { it.first.nombre }) { (marca, productos) ->
                MarcaCard(
                    marca = marca,
                    marcaProductos = productos,
                    onClick = { onClick(it) },
                    onLongClick = { onLongClick(it) }
                )
            }
        }
    }
}

/**
 * Lays out one marca as a title followed by its products sorted by descripcion, all in a plain
 * Column inside the parent LazyColumn item.
 */
@Composable
@OptIn(ExperimentalFoundationApi::class)
private fun MarcaCard(
    marca: Marca,
    marcaProductos: List<MarcaProducto>,
    onClick: (MarcaProducto) -> Unit,
    onLongClick: (MarcaProducto) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(0.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Título de la marca
        TitleMedium(text = marca.nombre)
        
        Spacer(Modifier.height(8.dp))
        
        // Lista de productos con sus precios
        marcaProductos.sortedBy { it.producto.descripcion }.forEach { marcaProducto ->
            ProductRow(
                producto = marcaProducto,
                onClick = { onClick(marcaProducto) },
                onLongClick = { onLongClick(marcaProducto) }
            )
            Spacer(Modifier.height(4.dp))
        }
    }
}

/**
 * Draws one captured product as a row of description, price and espacios count. A tap reports edit
 * through onClick and a long press reports delete through onLongClick.
 */
@Composable
@OptIn(ExperimentalFoundationApi::class)
private fun ProductRow(
    producto: MarcaProducto,
    onClick: () -> Unit,
    onLongClick: () -> Unit
) {
    // The description takes the remaining width and is ellipsized, so the fixed 80 dp price and 40
    // dp count columns stay aligned from row to row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp)
            .combinedClickable(
                onClick = { onClick() },
                onLongClick = { onLongClick() }
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Nombre del producto
        BodyMedium(
            text = producto.producto.descripcion,
            modifier = Modifier.weight(1f),
            overflow = TextOverflow.Ellipsis
        )
        
        // Precio
        BodyMedium(
            text = "$${producto.precio}",
            modifier = Modifier.width(80.dp).padding(end = 8.dp),
            textAlign = TextAlign.End
        )
        
        // Indicador de espacios capturados
        BodyMedium(text = "${producto.totalEspacios}", modifier = Modifier.width(40.dp), textAlign = TextAlign.End)
    }
}

/**
 * Builds a form item from the dummy scheme, supplies two products and two marcas through
 * setExpressionResult, then adds three captures, so the preview shows both cards with sorted rows.
 */
@Composable
@Preview
fun PreciosEspaciosFormComposePreview() {
    // Crear el formulario usando el helper centralizado
    val schemeDto = FormSchemeHelperDummy.createPreciosEspaciosScheme()
    val formItem = schemeDto.toModel() as PreciosEspaciosFormItem
    val fakeLogSource = LogSource.fakeLogSource
    
    // Crear productos de prueba
    val productos = listOf(
        Producto(
            id = 1,
            descripcion = "Producto 1",
            precioVentaMinimo = BigDecimal("10.0"),
            precioVentaMaximo = BigDecimal("20.0")
        ),
        Producto(
            id = 2,
            descripcion = "Producto 2",
            precioVentaMinimo = BigDecimal("15.0"),
            precioVentaMaximo = BigDecimal("25.0")
        )
    )
    
    // Crear marcas de prueba
    val marcas = listOf(
        Marca(
            id = 1,
            nombre = "Marca 1",
            isAnchor = false,
            productos = listOf(1, 2)
        ),
        Marca(
            id = 2,
            nombre = "Marca 2",
            isAnchor = true,
            productos = listOf(1)
        )
    )
    // Set expression result/datasource to initialize modelo
    formItem.setExpressionResult(
        EvaluateResult(
            emptyList(),
            results = Results.createInstanceNoJavascriptEvaluation(
                true, fakeLogSource, null, null, null, null, null, 2, 3, 4, false
            ),
            preciosEspaciosDataSource = PreciosEspaciosDataSource(productos, marcas)
        ),
        LogSource.fakeLogSource
    )
    
    // Añadir algunos precios y espacios capturados
    formItem.value?.apply {
        // Marca 1 - Producto 1
        setProductoEspacios(PreciosEspaciosValue(1, 1, BigDecimal("8.50"), 22))
        // The price is shown through BigDecimal's string form, so 18.75 appears as $18.75 in
        // ProductRow.
        setProductoEspacios(PreciosEspaciosValue(1, 2, BigDecimal("18.75"), 3))
        // Marca 2 - Producto 1
        setProductoEspacios(PreciosEspaciosValue(2, 1, BigDecimal("15.25"), 7))
    }
    
    // The field is wrapped in SincapTheme so the MaterialTheme typography and colors used by the
    // text components match the app.
    SincapTheme {
        PreciosEspaciosFormCompose(
            preciosEspaciosFormItem = formItem,
            setValue = { },
            e = null
        )
    }
}
