/*
 * Shows a searchable, alphabetically sorted list of products, with a cancel button pinned below
 * it. The search text is kept in remembered state. Each change to it recomposes the screen, which
 * filters the caller's list by a case-insensitive match on the description and sorts it again.
 * Tapping a row passes that product to onProductoSelected, and the cancel button calls onClose. No
 * selection is stored here, so the caller decides what happens after either callback.
 */
package com.ixlatix.sincap.ui.modules.forms.components.basicelements.preciosespacios

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.forms.models.preciosespacios.Producto
import com.ixlatix.sincap.ui.components.AdvancedSpacer
import com.ixlatix.sincap.ui.components.AdvancedTextInput
import com.ixlatix.sincap.ui.components.OutlinedAdvanceButton
import com.ixlatix.sincap.ui.components.texts.BodyMedium

import java.math.BigDecimal

@Composable
fun ProductosListCompose(productos: List<Producto>, onProductoSelected: (Producto) -> Unit, onClose: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The controller may be null, which is why onDone hides the keyboard through a safe call.
        val customKeyboardController = LocalSoftwareKeyboardController.current
        // The search text survives recomposition but is reset whenever this composable leaves the
        // composition.
        var filter by remember { mutableStateOf("") }

        // Rebuilt on every recomposition without caching. For example, the filter "UCTO 2" keeps
        // only "Producto 2" because case is ignored. Sorting compares plain strings, so "Producto
        // 10" comes before "Producto 2".
        val productosAMostrar = productos
            .filter { it.descripcion.contains(filter, ignoreCase = true) }
            .sortedBy { it.descripcion }

        // The weight lets this column take all the height left over, which keeps the cancel row at
        // the bottom of the screen.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // Each keystroke writes straight into the filter state, and that triggers the
            // re-filtering above.
            AdvancedTextInput(
                currentValue = filter,
                label = "Buscar",
                updateValue = { newValue -> filter = newValue },
                maxLength = 100,
                modifier = Modifier.fillMaxWidth(),
                imeAction = ImeAction.Done,
                onDone = {
                    customKeyboardController?.hide()
                },
                readOnly = false
            )
            BodyMedium(text = "Productos:", fontWeight = FontWeight.Bold)
            AdvancedSpacer(true, 4.dp)

            // The weight makes the list fill the space under the search field and label, and it
            // scrolls on its own.
            LazyColumn(
                modifier = Modifier.fillMaxWidth().weight(1f),
            ) {

                if ((productosAMostrar.isNotEmpty())) {
                    // Although the parameter is named marca, it holds a Producto, and each row's
                    // click passes back exactly that item.
                    items(productosAMostrar) { marca ->
                        ProductoItemCompose(marca) {
                            onProductoSelected.invoke(marca)
                        }
                    }

                    // The total row is added after the products, so it scrolls along with the
                    // list.
                    item {
                        BodyMedium(
                            text = "Total productos: ${productosAMostrar.size}",
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                } else {
                    // Shown when no description contains the filter text, and also when the list
                    // passed in is empty.
                    item {
                        BodyMedium(
                            text = "No se encontraron productos",
                        )
                    }
                }
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The Surface is the only child of the row, so its weight gives it the full width.
            Surface(
                modifier = Modifier.weight(5f)
            ) {
                OutlinedAdvanceButton(
                    modifier = Modifier.fillMaxWidth(),
                    text = "Cancelar",
                    loadingText = "Cancelando",
                    isLoading = false,
                    onClick = { onClose() }
                )
            }
        }
    }
}

@ExtendedPreview
@Composable
fun ProductosListComposePreview() {
    // Renders the list with two fixed products and callbacks that do nothing.
    ProductosListCompose(
        listOf(
            Producto(1,"Producto 1", BigDecimal("10.0"), BigDecimal("20.0")),
            Producto(2,"Producto 2", BigDecimal("15.0"), BigDecimal("25.0"))
        ), {}, {}
    )
}
