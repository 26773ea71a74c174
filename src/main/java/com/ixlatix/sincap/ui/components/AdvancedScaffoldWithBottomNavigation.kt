/*
 * Builds a screen shell from a top app bar, a content pane and a bottom navigation bar, with an
 * optional working dialog over them. The active tab index is local remembered state seeded from
 * initialActiveIndex. The pane composes only the BottomNavigation entry at that index. Tapping a
 * bottom bar item writes the new index, and the recomposition swaps the pane's content.
 */
package com.ixlatix.sincap.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ixlatix.sincap.ui.components.topappbar.ActionItem
import com.ixlatix.sincap.ui.components.topappbar.AdvancedTopAppBar
import com.ixlatix.sincap.ui.theme.SincapTheme

@Composable
fun AdvancedScaffoldWithBottomNavigation(
    actions: List<ActionItem>? = null,
    bottomActions: List<BottomNavigation>,
    title: String,
    showBackIcon: Boolean,
    showHomeIcon: Boolean = false,
    onNavigationClick: (() -> Unit)? = null,
    showWorkingDialog: Boolean = false,
    workingMessage: String = "",
    initialActiveIndex: Int = 0
) {

    // remember has no key, so changes to initialActiveIndex after the first composition do not
    // change the active tab.
    var activeActionIndex by remember { mutableStateOf( initialActiveIndex ) }

    // Resets an index past the end, for example index 5 with three entries, to 0. With an empty
    // list, size-1 is -1, so the index is set to 0 and the pane stays empty. A negative index is
    // not reset.
    if ( activeActionIndex > bottomActions.size-1 ) {
        activeActionIndex = 0
    }

    // The back icon wins when both flags are true.
    val navigationIcon: ImageVector? = if ( showBackIcon ) {
        Icons.AutoMirrored.Filled.ArrowBack
    } else if ( showHomeIcon ) {
        Icons.Default.Home
    } else {
        null
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The click callback runs only when the back icon is shown, so tapping the home icon
            // does nothing here.
            AdvancedTopAppBar(title, actions, navigationIcon, {    if ( showBackIcon && onNavigationClick != null ) onNavigationClick() })
            // This is the only weighted child, so it takes all leftover height and leaves the
            // bottom bar at its natural height.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(5f, true)
                    .padding(5.dp)
                    .background(MaterialTheme.colorScheme.background),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Entries that are not at the active index are not composed at all, so their
                // remembered state leaves the composition when the tab changes.
                bottomActions.forEachIndexed { index, bottomNavigation ->
                    if (index == activeActionIndex) {
                        bottomNavigation.compose()
                    }
                }
            }
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                AdvancedBottomNavigation(
                    selectedIndex = activeActionIndex,
                    bottomActions = bottomActions,
                    onButtonNavigationClick = { index -> activeActionIndex = index }
                )
            }
        }
        // The dialog comes after the Column inside the Box, so it is drawn on top of the whole
        // screen.
        if ( showWorkingDialog ) {
            SimpleWorkingDialog("Espere por favor", workingMessage)
        }
    }
}

@Preview(showBackground = true)
@Composable
fun AdvancedScaffoldWithBottomNavigationPreview() {
    SincapTheme {

    }
}
