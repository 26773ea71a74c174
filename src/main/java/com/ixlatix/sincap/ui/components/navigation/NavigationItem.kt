package com.ixlatix.sincap.ui.components.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import com.ixlatix.sincap.services.state.StateItem

/**
 * Shows content only while the current navigation state is state. Keyed on the route, so moving
 * to another route of the same state (another id) starts the screen afresh.
 */
@Composable
fun NavigationItem(currentSate: StateItem, state: Int, content: @Composable () -> Unit) {
    if (currentSate.state == state) {
        key(currentSate.route) {
            content()
        }
    }
}
