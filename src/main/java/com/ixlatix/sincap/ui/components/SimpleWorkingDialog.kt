/*
 * Builds a dialog body that reports work in progress. AdvancedBaseDialogContainer supplies the
 * titled frame, and the content lambda stacks the subtitle, a thin spacer surface and a centred
 * progress spinner in that order.
 */
package com.ixlatix.sincap.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import com.ixlatix.sincap.ui.components.texts.BodyLarge
import com.ixlatix.sincap.ui.theme.SincapTheme

@Composable
fun SimpleWorkingDialog(title: String, subTitle: String) {
    AdvancedBaseDialogContainer(
        title = title
    ) {
        // The subtitle is capped at four lines, so its height stays bounded however long the
        // message is.
        BodyLarge(subTitle, maxLines = 4)
        // This empty 5 dp surface only adds vertical space between the text and the spinner.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .height(5.dp),
        ) {

        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // No progress value is passed, so the spinner is indeterminate. It is 50 dp square
            // with a thin 2 dp stroke.
            CircularProgressIndicator(
                modifier = Modifier
                    .height(50.dp)
                    .width(50.dp), strokeWidth = 2.dp
            )
        }
    }
}

@PreviewLightDark
@Composable
fun SimpleWorkingDialogPreview() = SincapTheme {
    SimpleWorkingDialog(
        title = "WORKING ON IT",
        subTitle = "reticulating splines pleace wait..."
    )
}
