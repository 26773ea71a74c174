/*
 * Builds a full-screen page layout of a top bar, a content area, optional bottom actions and,
 * while loading, a progress dialog drawn over everything. The bar, content and actions are stacked
 * in a column inside a Box. The dialog comes after that column in the same Box, so it renders on
 * top. A preview shows the layout with one edit action and no bottom actions.
 */
package com.ixlatix.sincap.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Home
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ixlatix.sincap.ui.components.topappbar.ActionItem
import com.ixlatix.sincap.ui.components.topappbar.AdvancedTopAppBar
import com.ixlatix.sincap.ui.theme.SincapTheme

@Composable
fun AdvancedScaffold(
    actions: List<ActionItem>? = null,
    bottomActions: List<BottomActionItem>? = null,
    title: String,
    showBack: Boolean,
    showHome: Boolean = false,
    onBack: (() -> Unit)? = null,
    isLoading: Boolean = false,
    loadingMessage: String = "",
    showBottomActions: Boolean = true,
    content: @Composable () -> Unit
) {
    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        // The content column below is weighted, so it takes all the height left over after the bar
        // and the bottom actions. This keeps the actions at the bottom of the screen.
        Column(modifier = Modifier.fillMaxSize()) {
            // Back takes precedence over home when both are set, and neither gives no icon. The
            // click calls onBack only when showBack is true and onBack is non-null, so tapping the
            // home icon does nothing here.
            AdvancedTopAppBar(
                title,
                actions,
                navigationIcon = if (showBack) Icons.AutoMirrored.Filled.ArrowBack else if (showHome) Icons.Filled.Home else null,
                titleIconClick = {
                    if (showBack && onBack != null) {
                        onBack()
                    }
                }
            )
            //Content
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(5f, fill = true)
                    .padding(8.dp)
            ) {
                content()
            }
            //End content
            //Actions
            if ((bottomActions != null) && (bottomActions.isNotEmpty()) && showBottomActions) {
                // The actions appear only when the list is non-null and non-empty and
                // showBottomActions is true.
                Column() {
                    BottomActions(bottomActions)
                }
            }
            //End actions
        }
        // The dialog's title is fixed, and its subtitle defaults to an empty string.
        if (isLoading) {
            SimpleWorkingDialog(
                title = "Espere por favor",
                subTitle = loadingMessage
            )
        }
    }
}

@Preview(
    showBackground = true
)
@Composable
fun AdvancedScaffoldPreview() {
    SincapTheme() {
        // Passing null for bottomActions means the preview has no bottom action row.
        AdvancedScaffold(
            listOf(
                ActionItem(
                    name = "Editar",
                    icon = Icons.Filled.Edit,
                    action = {

                    }
                )
            ),
            null,
            title = "Cuentas de usuario",
            showBack = true,
            showHome = false,
            content = {
                Column() {

                }
            }
        )
    }
}
