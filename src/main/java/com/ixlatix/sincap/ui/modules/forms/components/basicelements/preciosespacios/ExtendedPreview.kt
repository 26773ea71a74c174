package com.ixlatix.sincap.ui.modules.forms.components.basicelements.preciosespacios

import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview

/**
 * Multi-preview annotation: the annotated composable is drawn on a phone and on a tablet.
 */
@Preview(name = "Phone", device = Devices.PIXEL_4, showBackground = true)
@Preview(name = "Tablet", device = Devices.PIXEL_C, showBackground = true)
annotation class ExtendedPreview
