/*
 * Wraps content in MaterialTheme with one fixed light colour scheme, built from the Color.kt
 * palette, and the shapes from Shape.kt. There is no dark scheme and no dynamic colour, so every
 * device gets the same look.
 */
package com.ixlatix.sincap.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// The app is light only (Theme.SinCap derives from Theme.Material.Light).
private val LightColors = lightColorScheme(
    primary = Purple500,
    onPrimary = White,
    primaryContainer = Purple200,
    onPrimaryContainer = Black,
    inversePrimary = Purple200,
    secondary = Teal700,
    onSecondary = White,
    secondaryContainer = Teal200,
    onSecondaryContainer = Black,
    tertiary = Purple700,
    onTertiary = White,
    error = Color(0xFFB3261E),
    onError = White,
    background = White,
    onBackground = Color(0xFF1C1B1F),
    surface = White,
    onSurface = Color(0xFF1C1B1F),
)

@Composable
fun SincapTheme(content: @Composable () -> Unit) {
    // Typography is not passed, so MaterialTheme's default type scale applies.
    MaterialTheme(
        colorScheme = LightColors,
        shapes = shapes,
        content = content
    )
}
