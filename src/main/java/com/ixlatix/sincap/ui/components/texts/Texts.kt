/*
 * Wraps Material3 Text in one composable per typography role, so screens pick a style by name.
 * Each passes its parameters straight through and takes its style from MaterialTheme.typography,
 * so the theme in scope decides font and size. An explicit fontWeight, color, fontSize or
 * textAlign overrides the matching attribute of that style. The wrappers differ only in which of
 * these parameters they expose.
 */
package com.ixlatix.sincap.ui.components.texts

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

// Texts in the MaterialTheme typography styles. An unspecified color takes the style's color, or
// else the content color of the surface the text sits on.

@Composable
fun HeadlineMedium(text: String, modifier: Modifier = Modifier) {
    Text(text = text, modifier = modifier, style = MaterialTheme.typography.headlineMedium)
}

/**
 * Without maxLines the text wraps and grows, and Clip has no effect. To truncate, pass a maxLines
 * value with TextOverflow.Ellipsis.
 */
@Composable
fun TitleLarge(
    text: String,
    modifier: Modifier = Modifier,
    fontWeight: FontWeight? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
) {
    Text(
        text = text,
        modifier = modifier,
        fontWeight = fontWeight,
        overflow = overflow,
        maxLines = maxLines,
        style = MaterialTheme.typography.titleLarge
    )
}

/**
 * With softWrap false the text stays on one line, and overflow then applies at the right edge.
 */
@Composable
fun TitleMedium(
    text: String,
    modifier: Modifier = Modifier,
    fontWeight: FontWeight? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
) {
    Text(
        text = text,
        modifier = modifier,
        fontWeight = fontWeight,
        overflow = overflow,
        softWrap = softWrap,
        maxLines = maxLines,
        style = MaterialTheme.typography.titleMedium
    )
}

/**
 * Only maxLines can be set, and lines past it are clipped because overflow keeps Text's default.
 */
@Composable
fun BodyLarge(text: String, modifier: Modifier = Modifier, maxLines: Int = Int.MAX_VALUE) {
    Text(
        text = text,
        modifier = modifier,
        maxLines = maxLines,
        style = MaterialTheme.typography.bodyLarge
    )
}

/**
 * A null textAlign leaves the alignment from the bodyMedium style.
 */
@Composable
fun BodyMedium(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontWeight: FontWeight? = null,
    textAlign: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
) {
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontWeight = fontWeight,
        textAlign = textAlign,
        overflow = overflow,
        softWrap = softWrap,
        maxLines = maxLines,
        style = MaterialTheme.typography.bodyMedium
    )
}

/**
 * A minLines above 1 reserves height for that many lines even for short text, which keeps rows
 * aligned.
 */
@Composable
fun BodySmall(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
) {
    Text(
        text = text,
        modifier = modifier,
        color = color,
        overflow = overflow,
        maxLines = maxLines,
        minLines = minLines,
        style = MaterialTheme.typography.bodySmall
    )
}

/**
 * The same as BodySmall with all its defaults.
 */
@Composable
fun TextSmall(text: String, modifier: Modifier = Modifier) {
    BodySmall(text, modifier)
}

@Composable
fun LabelLarge(text: String, modifier: Modifier = Modifier, color: Color = Color.Unspecified) {
    Text(text = text, modifier = modifier, color = color, style = MaterialTheme.typography.labelLarge)
}

@Composable
fun LabelMedium(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    textAlign: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
) {
    Text(
        text = text,
        modifier = modifier,
        color = color,
        textAlign = textAlign,
        overflow = overflow,
        maxLines = maxLines,
        style = MaterialTheme.typography.labelMedium
    )
}

/**
 * An unspecified fontSize keeps the labelSmall size, while a value such as 10.sp replaces it.
 */
@Composable
fun LabelSmall(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    textAlign: TextAlign? = null,
    maxLines: Int = Int.MAX_VALUE,
) {
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        textAlign = textAlign,
        maxLines = maxLines,
        style = MaterialTheme.typography.labelSmall
    )
}

// A message about a failure, in the theme's error color.
@Composable
fun ErrorLabel(text: String, modifier: Modifier = Modifier) {
    // The color parameter overrides bodyMedium's own color, and the other BodyMedium defaults
    // stay.
    BodyMedium(text, modifier, color = MaterialTheme.colorScheme.error)
}
