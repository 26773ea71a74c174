/*
 * Lays out the body of a delivery address detail view. A column fills the available space with 20
 * dp padding and holds the card from DireccionEntregaCardCompose, followed by a 15 dp spacer. A
 * preview renders it in SincapTheme using dummy tienda 1.
 */
package com.ixlatix.sincap.ui.modules.direccionentregadetail.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.repositories.itinerario.valueobjects.DireccionEntregaValueObject
import com.ixlatix.sincap.repositories.itinerario.valueobjects.DireccionEntregasDummy
import com.ixlatix.sincap.ui.theme.SincapTheme

@Composable
fun DireccionEntregaInfoCompose(
  customer: DireccionEntregaValueObject
) {

  // Padding is applied after fillMaxSize, so it insets the content within the full area instead of
  // shrinking the column.
  Column(
    modifier = Modifier
      .fillMaxSize()
      .padding(20.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {

    DireccionEntregaCardCompose(customer = customer)

    // With Arrangement.Top, this spacer only adds 15 dp below the card and does not move the card.
    Spacer(modifier = Modifier.height(15.dp))
  }
}

@Composable
fun DireccionEntregaInfoComposePreview() {
  SincapTheme {
    DireccionEntregaInfoCompose(DireccionEntregasDummy.createTienda(1))
  }
}
