/*
 * Renders one delivery address as a full-width card of stacked text fields: commercial name,
 * address name, street with number, colonia, municipio and estado. Each field is ellipsized and
 * does not soft-wrap, so it breaks only at explicit line breaks, up to its maxLines. An 8 dp
 * spacer separates neighbouring fields. A preview draws the card inside SincapTheme.
 */
package com.ixlatix.sincap.ui.modules.direccionentregadetail.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.repositories.itinerario.valueobjects.DireccionEntregaValueObject
import com.ixlatix.sincap.repositories.itinerario.valueobjects.DireccionEntregasDummy
import com.ixlatix.sincap.ui.components.AdvancedSpacer
import com.ixlatix.sincap.ui.components.texts.BodyMedium
import com.ixlatix.sincap.ui.components.texts.TitleMedium
import com.ixlatix.sincap.ui.theme.SincapTheme

/**
 * Fields always appear in this fixed order, and there is no spacer after the last field, estado.
 */
@Composable
fun DireccionEntregaCardCompose(
  customer: DireccionEntregaValueObject
) {
  // fillMaxWidth lets the card span its parent's width, while the 8 dp padding insets the text
  // from every edge.
  Surface(modifier = Modifier.fillMaxWidth()) {
    Column(
      modifier = Modifier.padding(8.dp),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {

      TitleMedium(
        text = customer.nombreComercial,
        overflow = TextOverflow.Ellipsis,
        softWrap =  false,
        maxLines = 2
      )

      AdvancedSpacer(false, 8.dp)

      BodyMedium(
        text = customer.nombreDireccionEntrega,
        overflow = TextOverflow.Ellipsis,
        softWrap =  false,
        maxLines = 2
      )

      AdvancedSpacer(false, 8.dp)

      // Street and number are joined with one space, so calle "Juarez" and numero "12" show as
      // "Juarez 12". This field is the only one that allows three lines instead of two.
      BodyMedium(
        text = customer.calle + " " + customer.numero,
        overflow = TextOverflow.Ellipsis,
        softWrap =  false,
        maxLines = 3
      )

      AdvancedSpacer(false, 8.dp)

      BodyMedium(
        text = customer.colonia,
        overflow = TextOverflow.Ellipsis,
        softWrap =  false,
        maxLines = 2
      )

      AdvancedSpacer(false, 8.dp)

      BodyMedium(
        text = customer.municipio,
        overflow = TextOverflow.Ellipsis,
        softWrap =  false,
        maxLines = 2
      )

      AdvancedSpacer(false, 8.dp)

      BodyMedium(
        text = customer.estado,
        overflow = TextOverflow.Ellipsis,
        softWrap =  false,
        maxLines = 2
      )
    }
  }
}

/**
 * Feeds the card the dummy tienda built from createTienda(1), so it can be previewed without a
 * caller.
 */
@Composable
fun DireccionEntregaCardComposePreview() {
  SincapTheme {
    DireccionEntregaCardCompose(DireccionEntregasDummy.createTienda(1))
  }
}
