package com.ixlatix.sincap.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * A dialog holding an AdvancedCard. It takes no dismiss callback: back press and outside taps do
 * nothing, so callers close it by no longer composing it (or through buttons in content).
 */
@Composable
fun AdvancedBaseDialogContainer(
    title: String,
    showTitle: Boolean = true,
    content: @Composable () -> Unit
) {
    Dialog(onDismissRequest = {}, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 3.dp, end = 3.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            AdvancedCard(title = title, showTitle = showTitle, content = content)
        }
    }
}
