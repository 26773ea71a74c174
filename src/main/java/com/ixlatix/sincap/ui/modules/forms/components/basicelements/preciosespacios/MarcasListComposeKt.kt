/*
 * Shows a searchable, alphabetically sorted list of Marca items with a cancel button below it. The
 * search text is held in remembered state, so each keystroke causes recomposition. On each pass
 * the list is filtered by name, ignoring case, and then sorted. The lazy list then shows either
 * one clickable row per match, which passes the tapped Marca to onMarcaSelected, or a red message
 * when nothing matches. Closing and selecting are left to the caller's callbacks.
 */
package com.ixlatix.sincap.ui.modules.forms.components.basicelements.preciosespacios

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.forms.models.preciosespacios.Marca
import com.ixlatix.sincap.ui.components.AdvancedSpacer
import com.ixlatix.sincap.ui.components.AdvancedTextInput
import com.ixlatix.sincap.ui.components.OutlinedAdvanceButton
import com.ixlatix.sincap.ui.components.texts.BodyMedium

@Composable
fun MarcasListCompose(
    marcas: List<Marca>,
    onMarcaSelected: (Marca) -> Unit,
    onClose: () -> Unit
) {

    // The filter starts empty, and contains("") is true for every name, so all marcas show at
    // first.
    var filter by remember {
        mutableStateOf("")
    }
    // This can be null when no keyboard controller is available, which is why onDone uses a safe
    // call.
    val controller = LocalSoftwareKeyboardController.current
    Column(
        modifier = Modifier.fillMaxHeight()
    ) {
        // This is recomputed on every recomposition and is not remembered. Case is ignored when
        // matching, so "MARCA" matches both "Marca 1" and "Marca 2", while "ca 2" matches only
        // "Marca 2". The sort by nombre is plain string order.
        val marcasSorted = marcas.filter { it.nombre.contains(filter, true)}.sortedBy { it.nombre }
        // weight(1f) gives the search area all the height left over after the cancel row.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f)
        ) {
            // Each edit writes to filter, which re-filters the list; Done only hides the keyboard
            // and selects nothing.
            AdvancedTextInput(
                currentValue = filter,
                label = "Buscar",
                updateValue = { filter = it },
                100,
                modifier = Modifier.fillMaxWidth(),
                imeAction = ImeAction.Done,
                onDone = {
                    controller?.hide()
                }
            )
            BodyMedium(
                text = "Marcas:",
                fontWeight = FontWeight.Bold
            )
            AdvancedSpacer(
                divider = true,
                dividerHeight = 4.dp
            )
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
            ) {
                // An empty input list and a filter with no matches both fall through to the single
                // message item.
                if (marcasSorted.isNotEmpty()) {
                    // Rows are addressed by index, so the Marca at a given index changes whenever
                    // the filter changes.
                    items(marcasSorted.size) { index ->
                        val marca = marcasSorted[index]
                        MarcaItemCompose(
                            marca = marca,
                            onMarcaClick = {
                                onMarcaSelected(marca)
                            }
                        )
                    }
                } else {
                    item {
                        BodyMedium(
                            modifier = Modifier,
                            text = "No se han encontrado marcas",
                            color = Color.Red,
                            textAlign = TextAlign.Start,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
        // This row sits outside the weighted column, so the cancel button stays at the bottom.
        Row(
            modifier = Modifier.fillMaxWidth(),
        ) {
            Surface(
                modifier = Modifier.weight(5f),
            ) {
                // This button only calls onClose and leaves the filter and the selection
                // untouched.
                OutlinedAdvanceButton(
                    modifier = Modifier.fillMaxWidth(),
                    text = "Cancelar",
                    loadingText = "Cancelando",
                    isLoading = false,
                    onClick = {
                        onClose()
                    }
                )
            }
        }
    }
}

@Preview("portrait", group = "Marcas")
@Composable
fun MarcasListComposeComposePreview() {
    // Two sample entries, one with isAnchor true, feed the preview grouped under "Marcas".
    val marcas = listOf<Marca>(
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
    MarcasListCompose(
        marcas = marcas,
        onMarcaSelected = {},
        onClose = {}
    )
}
