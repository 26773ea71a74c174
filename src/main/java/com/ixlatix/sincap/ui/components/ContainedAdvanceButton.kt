package com.ixlatix.sincap.ui.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ixlatix.sincap.ui.theme.SincapTheme

/**
 * ContainedAdvanceButton                                                                        <br>
 * Button with background and adaptive text color to show the text.                              <br>
 *                                                                                               <br>
 * N.B. A contained AdvanceButton is one with a contrasted background color.                     <br>
 *                                                                                               <br>
 * @see [AdvanceButton]                                                                       <br>
 * @param modifier Modifier<br>
 * @param text string content in normal state<br>
 * @param workingText string content in loading state<br>
 * @param loading when true shows loading circle<br>
 * @param badge number for a small floating badge at top of the button<br>
 * @param backgroundColor null for primary color scheme<br>
 * @param foregroundColor null for surface color scheme<br>
 * @param icon drawable shown before the text, none when null<br>
 * @param onClick callback when finger press<br>
 */
@Composable
fun ContainedAdvanceButton(
  modifier: Modifier = Modifier,
  text: String = "Button",
  workingText: String = "loading ...",
  loading: Boolean = false,
  badge: Int? = null,
  backgroundColor: Color? = null,
  foregroundColor: Color? = null,
  @DrawableRes icon: Int? = null,
  onClick: () -> Unit
) {
  // Delegate to AdvanceButton with contrasting theme colors as defaults
  val button = @Composable {
    AdvanceButton(
      modifier = modifier,
      text = text,
      workingText = workingText,
      working = loading,
      icon = icon,
      containerColor = backgroundColor ?: MaterialTheme.colorScheme.primary,
      contentColor = foregroundColor ?: MaterialTheme.colorScheme.surface,
      onClick = onClick
    )
  }
  // The badge sits over the button's top end corner.
  if (badge == null) {
    button()
  } else {
    BadgedBox(badge = { Badge { Text(badge.toString()) } }) { button() }
  }
}

/*
  Name: ContainedAdvanceButtonScreenPreview  
  Description: Preview for ContainedAdvanceButton  
 */
@Preview(showBackground = true)
@Composable
fun ContainedAdvanceButtonScreenPreview() {
  // The theme wrapper lets the null color defaults resolve to the app's primary and surface colors
  // instead of the plain Material ones.
  SincapTheme {
    Column {
      // Spacers keep the preview buttons visually apart.
      Spacer(modifier = Modifier.height(10.dp))
      // Idle state with a badge, showing the normal text and the number 13.
      ContainedAdvanceButton(
        modifier = Modifier,
        text = "Clear",
        workingText = "Clearing...",
        loading = false,
        badge = 13
      ) {}
      Spacer(modifier = Modifier.height(10.dp))
      // Loading state, where the working text and the light gray loading color are used.
      ContainedAdvanceButton(
        modifier = Modifier,
        text = "Process",
        workingText = "Processing...",
        loading = true,
        badge = null
      ) {}
      Spacer(modifier = Modifier.height(10.dp))
      // Only the required arguments plus full width, so the default colors and badge-free idle
      // look show.
      ContainedAdvanceButton(
        modifier = Modifier.fillMaxWidth(),
        text = "Share",
        workingText = "Sending..."
      ) {}
    }
  }
}
