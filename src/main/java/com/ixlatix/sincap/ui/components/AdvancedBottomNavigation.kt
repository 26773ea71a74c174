/*
 * Draws a fixed-height bottom navigation bar with one button for each BottomNavigation item,
 * highlighting the button whose list position equals selectedIndex. The bar holds no selection
 * state of its own. Each button passes its position to the click callback, and the highlight moves
 * only when the caller supplies a new selectedIndex. The preview shows this loop using remembered
 * local state.
 */
package com.ixlatix.sincap.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBox
import androidx.compose.material.icons.filled.AddBox
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.ui.components.texts.LabelMedium
import com.ixlatix.sincap.ui.theme.SincapTheme
import com.ixlatix.sincap.ui.theme.shapes

/**
 * Selection is matched by position alone, so an index outside 0 until bottomActions.size
 * highlights no button, and an empty list draws an empty bar.
 */
@Composable
fun AdvancedBottomNavigation(
    selectedIndex: Int,
    bottomActions: List<BottomNavigation>,
    onButtonNavigationClick: (index:Int) -> Unit
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(80.dp),
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 9.dp
    ) {
        // Inside the 80dp bar, 12dp of top padding and 16dp of bottom padding leave 52dp for the
        // buttons, which SpaceAround spaces evenly.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 0.dp, top = 12.dp, end = 0.dp, bottom = 16.dp),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ){
            // Two equal elements still get different indices, because the index comes from the
            // loop position and not from the element.
            bottomActions.forEachIndexed { index, element ->
                BottomNavigationButtonCompose(selectedIndex == index,onButtonNavigationClick, index, element)
            }
        }
    }
}

@Composable
private fun BottomNavigationButtonCompose(
    selected: Boolean,onButtonNavigationClick: (index:Int) -> Unit, index: Int,
    element: BottomNavigation
) {
    val iconColor =if (selected) MaterialTheme.colorScheme.onSecondaryContainer else  MaterialTheme.colorScheme.onSurfaceVariant
    // An unselected pill takes the bar's own surface colour and so cannot be seen, and only the
    // selected pill shows the secondaryContainer background.
    val activeColorIndicator =if (selected) MaterialTheme.colorScheme.secondaryContainer else  MaterialTheme.colorScheme.surface

    // The whole 80dp-wide button, label included, is the click target, and it reports its index
    // rather than the element.
    Surface(
        modifier = Modifier
            .width(80.dp)
            .clickable {
                onButtonNavigationClick(index)
            },
        shape = shapes.extraLarge
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Surface(
                    modifier = Modifier
                        .width(64.dp)
                        .height(32.dp),
                    shape = shapes.large,
                    color = activeColorIndicator
                ) {
                    // The icon sits in a 64 by 32dp pill with 4dp of padding above and below it.
                    Icon(
                        element.icon,
                        "Title",
                        modifier = Modifier.padding(top = 4.dp, bottom = 4.dp),
                        tint = iconColor
                    )
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
            // The label colour never changes with selection, and only the pill and icon tint mark
            // the active button.
            LabelMedium(text = element.text, color = MaterialTheme.colorScheme.onSurface, textAlign = TextAlign.Center)
        }
    }
}

@Preview
@Composable
fun AdvancedBottomNavigationPreview()
{
    SincapTheme {
        // Remembered state outlives recomposition, so tapping Settings sends 2, the preview stores
        // it, and the bar redraws with the third pill highlighted.
        var selectedIndex by remember {
            mutableStateOf(0)
        }
        val bottomActions = listOf(
            BottomNavigation("Explore", Icons.Default.AddBox) {},
            BottomNavigation("Friend", Icons.Default.AccountBox) {},
            BottomNavigation("Settings", Icons.Default.Settings) {}
        )

        AdvancedBottomNavigation(
            selectedIndex = selectedIndex,
            bottomActions = bottomActions,
            onButtonNavigationClick = {
                selectedIndex = it
            }
        )
    }
}
