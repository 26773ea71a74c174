/*
 * A Compose button that shows an optional icon, a text label and, while working is true, a small
 * spinner, with the label swapped for workingText. AdvanceButton puts an 8dp spacer above a
 * bordered Surface that is 40dp high. The caller's modifier is applied to that Surface, so the
 * caller's padding and click area act on the button itself. Inside the Surface, a Row centres the
 * content and animates any size change. The preview renders the default button inside SincapTheme.
 */
package com.ixlatix.sincap.ui.components

import androidx.annotation.DrawableRes
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ixlatix.sincap.ui.components.texts.LabelLarge
import com.ixlatix.sincap.ui.theme.SincapTheme
import com.ixlatix.sincap.ui.theme.shapes

@Composable
fun AdvanceButton(
    modifier: Modifier = Modifier,
    text: String = "Button",
    workingText: String = "loading ...",
    working: Boolean = false,
    @DrawableRes icon: Int? = null,
    shape: Shape = shapes.extraLarge,
    borderColor: Color = Color.LightGray,
    containerColor: Color = MaterialTheme.colorScheme.primary,
    contentColor: Color = MaterialTheme.colorScheme.onPrimary,
    onClick: () -> Unit,
) {
    // The Column gets a fresh Modifier, so nothing from the caller's modifier is applied to this
    // wrapper.
    Column(
        modifier = Modifier,
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        // This spacer is always added, so every use takes 8dp more vertical space than the 40dp
        // Surface.
        Spacer(modifier = Modifier.height(8.dp))
        Surface(
            modifier = modifier
                .clickable {
                    // Clicks are not disabled while working, so onClick fires in both states.
                    onClick()
                }
                .height(40.dp),
            shape = shape,
            color = containerColor,
            border = BorderStroke(1.dp, borderColor),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center,
                modifier = Modifier
                    .padding(
                        start = 16.dp,
                        end = 24.dp,
                        top = 0.dp,
                        bottom = 0.dp
                    )
                    .animateContentSize(tween(300, easing = LinearOutSlowInEasing))
            ) {
                // With an icon, the row starts with an 18dp icon followed by the 8dp gap below.
                if (icon != null) {
                    Icon(
                        painter = painterResource(icon),
                        contentDescription = "Button Icon",
                        modifier = Modifier.size(18.dp),
                        tint = contentColor
                    )
                } else {
                    // Without an icon, this spacer and the next one give a 16dp lead, which keeps
                    // the label inset from the 16dp start padding.
                    Spacer(modifier = Modifier.width(8.dp))
                }
                Spacer(modifier = Modifier.width(8.dp))
                LabelLarge(
                    if (working) workingText else text,
                    color = contentColor
                )
                // Showing the spinner widens the row by a 16dp gap plus a 16dp indicator, and
                // animateContentSize eases that change over 300ms.
                if (working) {
                    Spacer(modifier = Modifier.width(16.dp))
                    CircularProgressIndicator(
                        modifier = Modifier
                            .height(16.dp)
                            .width(16.dp),
                        color = contentColor,
                        strokeWidth = 2.dp
                    )
                }
            }
        }
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF1A1A1A)
@Composable
fun AdvanceButtonScreenPreview() {
    SincapTheme {
        // The preview passes only modifier and onClick, so it shows the default "Button" label
        // with no icon and no spinner.
        AdvanceButton(
            modifier = Modifier.padding(top = 8.dp, start = 24.dp, end = 24.dp),
            onClick = {}
        )
    }
}
