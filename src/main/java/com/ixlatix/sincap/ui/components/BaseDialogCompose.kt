/*
 * Shows caller-supplied content in a modal dialog, as a card headed by a large title and a thin
 * divider line. Any dismiss request calls cancel, and the caller decides whether to stop showing
 * the dialog.
 */
package com.ixlatix.sincap.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.ixlatix.sincap.ui.components.texts.TitleLarge
import com.ixlatix.sincap.ui.theme.SincapTheme

@Composable
fun BaseDialogCompose(title: String, cancel: () -> Unit, content: @Composable () -> Unit) {
  // Turning off the platform default width lets the dialog span the whole window, so only the 3dp
  // side padding narrows the card.
  Dialog(onDismissRequest = cancel, properties = DialogProperties(usePlatformDefaultWidth = false)) {
    Column(
        Modifier.fillMaxSize().padding(start = 3.dp, top = 0.dp, end = 3.dp, bottom = 0.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      // The 50dp bottom padding lifts the card a little above the exact vertical centre set by the
      // outer column.
      Card(Modifier.padding(bottom = 50.dp)) {
        Box(
            modifier =
                Modifier.background(MaterialTheme.colorScheme.background)
                    .fillMaxWidth()
                    .padding(20.dp),
            contentAlignment = Alignment.TopStart,
        ) {
          Column(
              verticalArrangement = Arrangement.Top,
              horizontalAlignment = Alignment.Start,
          ) {
            TitleLarge(title)
            // The 5dp gaps above and below the 1dp outline-coloured spacer set the divider apart
            // from the title and the content.
            Spacer(Modifier.fillMaxWidth().height(5.dp))
            // Divider line between the title and the content
            Spacer(
                Modifier.fillMaxWidth().height(1.dp).background(MaterialTheme.colorScheme.outline)
            )
            Spacer(Modifier.fillMaxWidth().height(5.dp))
            // The content is laid out from the top-start corner, inside the box's 20dp padding.
            content()
          }
        }
      }
    }
  }
}

@Preview
@Composable
fun BaseDialogComposePreview() {
  SincapTheme {
  }
}
