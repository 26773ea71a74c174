/*
 * Lays out action items as one row of buttons sharing the width by weight, then adds a small gap
 * below. Each item's text, optional working text, colors and callback feed one
 * ContainedAdvanceButton.
 */
package com.ixlatix.sincap.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Bottom row of clickable action buttons
@Composable
fun BottomActions(actions: List<BottomActionItem>) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(5.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // N buttons with N-1 spacers between them
        val iterator = actions.iterator();
        while (iterator.hasNext()) {
            val action = iterator.next()
            Surface(
                modifier = Modifier
                    .weight(5f)
            ) {
                // Keyed on the action, so recompositions with the same item reuse the same onClick
                // lambda.
                val callback = remember(action) { { action.callback.invoke() } }
                ContainedAdvanceButton(
                    text = action.text,
                    workingText = action.workingText ?: action.text,
                    backgroundColor = action.backgroundColor,
                    foregroundColor = action.foregroundColor,
                    modifier = Modifier
                        .fillMaxWidth(), onClick = callback
                )
            }
            // Uses equals against the last item, so an earlier item equal to it also gets no
            // spacer.
            if (actions.last() != action) {
                // Weights 5 and 1: three actions make 17 parts, each button getting 5/17 of the
                // inner width.
                Spacer(Modifier.weight(1f))
            }
        }
    }
    Spacer(Modifier.height(2.dp))
}
