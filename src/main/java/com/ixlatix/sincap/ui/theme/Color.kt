package com.ixlatix.sincap.ui.theme

import androidx.compose.ui.graphics.Color

// The app's own colours, the same values as res/values/colors.xml.
val Purple200 = Color(0xFFBB86FC)
val Purple500 = Color(0xFF6200EE)
val Purple700 = Color(0xFF3700B3)
val Teal200 = Color(0xFF03DAC5)
val Teal700 = Color(0xFF018786)
val Black = Color(0xFF000000)
val White = Color(0xFFFFFFFF)

// Cautionary actions and pending states (cancel buttons, pending icons). Dark enough to carry
// white text and to show as a tint on a light surface.
val warning = Color(0xFFB45309)

// Translucent scrim behind full-screen dialogs; also marks a planogram space taken by another
// product (dark text stays readable on it).
val overlay = Color(0x66000000)

// A planogram space with no product: a light grey, apart from the primary (current product) and
// the overlay (another product).
val planogramItemEmpty = Color(0xFFE0E0E0)
