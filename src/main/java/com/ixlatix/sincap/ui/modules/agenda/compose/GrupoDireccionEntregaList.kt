/*
 * Draws a searchable, two-level checklist of delivery address groups with Jetpack Compose.
 * GrupoDireccionEntregaList shows a search field and a lazy list of groups. Each GrupoItem shows a
 * tri-state checkbox, the group description and a collapse toggle, and when expanded it shows one
 * DireccionItem per address. None of these composables keeps its own state: every tap is passed up
 * through a callback, and the screen changes only when the caller supplies new grupos or a new
 * searchQuery. The grupos are shown as given, and no filtering by the query happens here.
 */
package com.ixlatix.sincap.ui.modules.agenda.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TriStateCheckbox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.R
import com.ixlatix.sincap.repositories.agenda.valueobjects.AgendaDireccionEntrega
import com.ixlatix.sincap.repositories.agenda.valueobjects.GrupoDireccionEntrega
import com.ixlatix.sincap.repositories.agenda.valueobjects.TipoSeleccion
import com.ixlatix.sincap.ui.components.AdvancedSpacer
import com.ixlatix.sincap.ui.components.AdvancedTextInput
import com.ixlatix.sincap.ui.components.texts.BodyMedium
import com.ixlatix.sincap.ui.components.texts.TitleMedium
import com.ixlatix.sincap.ui.theme.SincapTheme

@Composable
fun GrupoDireccionEntregaList(
    searchQuery: String,
    grupos: List<GrupoDireccionEntrega>,
    updateSearchQuery: (String) -> Unit,
    onGrupoSelectionChange: (GrupoDireccionEntrega) -> Unit,
    onDireccionSelectionChange: (GrupoDireccionEntrega, AgendaDireccionEntrega) -> Unit,
    onToggleCollapse: (GrupoDireccionEntrega) -> Unit,
) {
    // The controller is read once so that both the Done action and the clear button can hide the
    // keyboard; it can be null, which is why both calls use the safe operator.
    val keyboardController = LocalSoftwareKeyboardController.current
    Column(modifier = Modifier) {

        // The field is fully controlled: it shows searchQuery and sends every edit to
        // updateSearchQuery with a 50-character limit. The clear button sends an empty string and
        // then hides the keyboard.
        AdvancedTextInput(
            currentValue = searchQuery,
            label = "Buscar dirección",
            updateValue = { updateSearchQuery(it) },
            maxLength = 50,
            modifier = Modifier
                .padding(4.dp, 4.dp, 4.dp, 0.dp)
                .fillMaxWidth(),
            imeAction = ImeAction.Done,
            onDone = { keyboardController?.hide() },
            leadingIcon = {
                Icon(
                    imageVector = Icons.Default.Search,
                    contentDescription = null
                )
            },
            trailingIcon = {
                IconButton(onClick = {
                    updateSearchQuery("")
                    keyboardController?.hide()
                }) {
                    Icon(
                        imageVector = Icons.Default.Clear,
                        contentDescription = "Clear text"
                    )
                }
            }
        )
        AdvancedSpacer(false, 6.dp)
        LazyColumn() {
            // Each item's lambdas capture the current grupo, so GrupoItem reports an address
            // change with only the address and the group is added back here; onToggleCollapse is
            // passed through unchanged.
            items(grupos) { grupo ->
                GrupoItem(
                    grupo = grupo,
                    onGrupoSelectionChange = { onGrupoSelectionChange(grupo) },
                    onDireccionSelectionChange = { direccion ->
                        onDireccionSelectionChange(
                            grupo,
                            direccion
                        )
                    },
                    onToggleCollapse = onToggleCollapse
                )
            }
        }
    }
}

@Composable
fun GrupoItem(
    grupo: GrupoDireccionEntrega,
    onGrupoSelectionChange: (GrupoDireccionEntrega) -> Unit,
    onDireccionSelectionChange: (AgendaDireccionEntrega) -> Unit,
    onToggleCollapse: (GrupoDireccionEntrega) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp, 0.dp, 4.dp, 4.dp)
    ) {
        // Because the whole row is clickable, a tap on the title or on the checkbox reports the
        // same group selection change to the caller.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onGrupoSelectionChange(grupo) }
                .padding(start = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The checkbox state comes from the group's selection kind: total shows a check,
            // parcial shows a dash and ninguno shows an empty box.
            TriStateCheckbox(
                state = when (grupo.tipoSeleccion) {
                    TipoSeleccion.total -> ToggleableState.On
                    TipoSeleccion.parcial -> ToggleableState.Indeterminate
                    TipoSeleccion.ninguno -> ToggleableState.Off
                },
                onClick = { onGrupoSelectionChange(grupo) }
            )
            // weight(1f) lets the title take the width that is left, which keeps the collapse
            // button at the end of the row; a long description is cut to one line with an
            // ellipsis.
            TitleMedium(
                text = grupo.descripcion,
                modifier = Modifier
                    .padding(start = 8.dp)
                    .weight(1f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            IconButton(onClick = { onToggleCollapse(grupo) }) {
                // When the group is collapsed the button shows the unfold-more icon labelled
                // "Expand group"; otherwise it shows unfold-less labelled "Collapse group".
                Icon(
                    painter = if (grupo.isCollapsed) painterResource(id = R.drawable.ic_unfold_more) else painterResource(
                        id = R.drawable.ic_unfold_less
                    ),
                    contentDescription = if (grupo.isCollapsed) "Expand group" else "Collapse group"
                )
            }
        }
        // Addresses are drawn with forEach inside a single lazy item, so an expanded group
        // composes all of its addresses at once.
        if (!grupo.isCollapsed) {
            grupo.direccionesEntrega.forEach { direccion ->
                DireccionItem(
                    direccion = direccion,
                    onDireccionSelectionChange = onDireccionSelectionChange
                )
            }
        }
    }
}

/**
 * The 24 dp start padding indents each address past its group row's 8 dp. A row click and a
 * checkbox click both send the same address up, and the check mark follows seleccionado exactly as
 * passed in.
 */
@Composable
fun DireccionItem(
    direccion: AgendaDireccionEntrega,
    onDireccionSelectionChange: (AgendaDireccionEntrega) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onDireccionSelectionChange(direccion) }
            .padding(start = 24.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Checkbox(
            checked = direccion.seleccionado,
            onCheckedChange = { onDireccionSelectionChange(direccion) }
        )
        BodyMedium(
            text = direccion.nombre,
            modifier = Modifier.padding(start = 8.dp),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/**
 * SincapTheme is called with empty content, so rendering this shows no list items.
 */
@Composable
fun GrupoDireccionEntregaListPreview() {
    SincapTheme {
    }
}
