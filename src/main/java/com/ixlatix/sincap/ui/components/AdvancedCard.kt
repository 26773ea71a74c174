/*
 * Wraps caller-supplied composable content in a full-width card whose inner column has 20 dp
 * padding, and optionally heads it with a large title and a thin divider. The content lambda runs
 * inside that column, after the title block. The preview shows the card inside the app theme with
 * sample heading and body text.
 */
package com.ixlatix.sincap.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ixlatix.sincap.ui.components.texts.TextSmall
import com.ixlatix.sincap.ui.components.texts.TitleLarge
import com.ixlatix.sincap.ui.components.texts.TitleMedium
import com.ixlatix.sincap.ui.theme.SincapTheme

@Composable
fun AdvancedCard(
    title: String,
    showTitle: Boolean = true,
    content: @Composable () -> Unit
) {
    // The bottom padding comes first in the chain, so it is outer space that separates stacked
    // cards, not part of the card's drawn area.
    Card(
        modifier = Modifier
            .padding(bottom = 50.dp)
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.background)
    ) {
        Column(
            modifier = Modifier
                .background(MaterialTheme.colorScheme.background)
                .fillMaxWidth()
                .padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // When showTitle is false, the title string is never shown, so callers can pass any
            // value for it.
            if (showTitle) {
                TitleLarge(title)
                AdvancedSpacer(
                    dividerHeight = 1.dp,
                    topSpacing = 5.dp,
                    bottomSpacing = 5.dp
                )
            }
            // Content is laid out below the optional title in the same column, so its children
            // stack from the top and align to the start edge.
            content.invoke()
        }
    }
}

@Preview(
    name = "Loading Accounts Preview",
    showBackground = true,
    showSystemUi = true
)
@Composable
fun AdvancedCardPreview() {
    SincapTheme {
        AdvancedCard(title = "PreviewTitle") {
            TitleMedium(text = "text")
            TextSmall(
                text = "Credit Card Body Message"
            )
        }
    }
}
