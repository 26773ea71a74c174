/*
 * Draws a 64dp-tall top bar with an optional clickable leading icon, a one-line title that ends in
 * an ellipsis, and an optional overflow menu. AdvancedTopAppBar holds the menu's open state and
 * passes it down, with a setter, to OverflowMenuAction. That menu opens when its button is tapped
 * and closes on dismiss or after running the chosen item's action.
 */
package com.ixlatix.sincap.ui.components.topappbar

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.ixlatix.sincap.ui.components.texts.BodyLarge
import com.ixlatix.sincap.ui.components.texts.TitleLarge
import com.ixlatix.sincap.ui.theme.SincapTheme

@Composable
fun AdvancedTopAppBar(titleText: String, actionItems: List<ActionItem>? = null, navigationIcon: ImageVector? = null, titleIconClick: (() -> Unit)? = null) {
    Box (Modifier.height(64.dp), contentAlignment = Alignment.TopStart) {
        Surface (color = MaterialTheme.colorScheme.surfaceVariant, shadowElevation = 9.dp) {
            Row (Modifier
                .fillMaxWidth()
                .height(64.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // The leading spacer is added only along with the icon, so the title starts 16dp
                // in either way. A tap on the icon does nothing when titleIconClick is null.
                navigationIcon?.let {
                    Spacer(modifier = Modifier.width(16.dp))
                    Icon(imageVector = it, contentDescription = "Title", modifier = Modifier
                        .height(24.dp)
                        .width(24.dp)
                        .clickable { titleIconClick?.invoke() }, tint = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                Spacer(modifier = Modifier.width(16.dp))
                // A weight with fill set to true gives the title all remaining width, which pushes
                // the menu button to the end of the row.
                TitleLarge(text = titleText, modifier = Modifier.weight(5f, true), overflow = TextOverflow.Ellipsis, maxLines = 1)
                Spacer(modifier = Modifier.width(24.dp))
                // A null list hides the menu button, but an empty list still shows the button with
                // an empty menu.
                actionItems?.let {
                    // This state is remembered inside the let block, so it is dropped when
                    // actionItems becomes null and starts closed again.
                    var expanded by remember { mutableStateOf(false) }
                    OverflowMenuAction(expanded, {expanded = it}, actionItems)
                }
            }
        }
    }
}

/**
 * The caller owns the expanded flag, so this composable only reads it and reports changes.
 */
@Composable
fun OverflowMenuAction(expanded: Boolean, setExpanded: (Boolean) -> Unit, options: List<ActionItem>) {
    IconButton(onClick = {
        setExpanded(true)
    }) {
        Icon(Icons.Filled.MoreVert, contentDescription = "Ver más")
        // Placing the menu inside the button's content anchors it to the button, 4dp below.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { setExpanded(false) },
            offset = DpOffset(0.dp, 4.dp),
        ){
            // sortedBy is stable, so items with equal order keep their list order.
            options.sortedBy { it.order }.forEach { item ->
                DropdownMenuItem(text = { BodyLarge(item.name) }, onClick = {
                    item.action()
                    setExpanded(false)
                }, leadingIcon = {
                    item.icon?.let {
                        Icon(imageVector = it, contentDescription = item.name)
                    }?: item.vector?.let {
                        Icon(painterResource(id = it), contentDescription = item.name)
                    }
                })
            }


        }
    }
}


@Preview
@Composable
fun AdvancedTopAppBarPreview() {
    SincapTheme {
        // Shows only the title, with no navigation icon and no menu.
        AdvancedTopAppBar("Título")
    }
}
