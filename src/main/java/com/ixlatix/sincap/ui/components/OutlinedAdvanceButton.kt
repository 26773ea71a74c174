/*
 * Provides an outlined variant of AdvanceButton by forwarding every argument and fixing the
 * colours: a light grey border, the theme's surface colour as container and its primary colour for
 * content.
 */
package com.ixlatix.sincap.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.PreviewLightDark
import com.ixlatix.sincap.ui.theme.SincapTheme

@Composable
fun OutlinedAdvanceButton(
    modifier: Modifier = Modifier,
    text:String="Button",
    loadingText: String = "loading ...",
    isLoading: Boolean = false,
    iconRes:Int?=null,
    onClick: () -> Unit
) {
    // Parameters are renamed on the way through: isLoading becomes working, loadingText becomes
    // workingText and iconRes becomes icon.
    AdvanceButton(
        modifier = modifier,
        text = text,
        workingText = loadingText,
        working = isLoading,
        icon = iconRes,
        onClick = onClick,
        borderColor = Color.LightGray,
        containerColor = MaterialTheme.colorScheme.surface,
        contentColor = MaterialTheme.colorScheme.primary
    )
}

@PreviewLightDark
@Composable
fun OutlinedAdvanceButtonScreenPreview()= SincapTheme{
    OutlinedAdvanceButton(Modifier, "EMAIL &PASSWORORD", "LOGGING IN") {

    }
}
