package com.ixlatix.sincap.ui.modules.forms.components

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import com.ixlatix.sincap.BuildConfig
import com.ixlatix.sincap.forms.models.BarcodeFormItem
import com.ixlatix.sincap.forms.models.values.BarcodeResult
import com.ixlatix.sincap.forms.models.values.BarcodeValue
import com.ixlatix.sincap.hardware.barcode.ZebraDataWedgeManager
import com.ixlatix.sincap.ui.components.AdvanceButton
import com.ixlatix.sincap.ui.components.AdvancedSpacer
import com.ixlatix.sincap.ui.components.ErrorThrowable
import com.ixlatix.sincap.ui.components.texts.BodyMedium
import com.ixlatix.sincap.ui.modules.forms.components.basicelements.BarcodeScannerView
import com.ixlatix.sincap.ui.modules.forms.components.basicelements.FormItemTitle
import com.ixlatix.sincap.ui.modules.forms.valueobjects.UpdateFormItemContainer

/**
 * Composable de formulario para la entrada de códigos de barras.
 * Soporta escaneo vía ZXing, la vista de escáner integrada o DataWedge de Zebra.
 *
 * @param barcodeFormItem Datos del Composable de Formulario con el Valor del Formulario.
 * @param setValue Lambda para actualizar el Composable de Formulario.
 * @param e Error a mostrar, si lo hay.
 */
@Composable
fun BarcodeFormCompose(barcodeFormItem: BarcodeFormItem, setValue: (UpdateFormItemContainer) -> Unit, e: Throwable?) {

  // Plain remember, not rememberSaveable, so an open scanner closes when the activity is
  // recreated.
  var showScanner by remember { mutableStateOf(false) }
  val context = LocalContext.current

  // --- Gestor de DataWedge (Zebra) ---
  // Siempre activo, independiente del modo de escaneo elegido
  key(barcodeFormItem.uniqueId) {
    // Because of key(uniqueId), a new item id discards this manager and its registration and
    // creates fresh ones.
    val zebraManager = remember { ZebraDataWedgeManager(context) }
    // The id is fixed at registration so that onDispose unregisters exactly the id that was
    // registered.
    val compositeId = remember { barcodeFormItem.uniqueId }
    // Registration runs once per key, so scans arrive whether or not the integrated scanner is
    // open; each scan marks the item modified and clears the error flag.
    DisposableEffect(Unit) {
      zebraManager.registerForScanEvents(compositeId) { barcodeResult ->
        setValue.invoke(
          UpdateFormItemContainer(
            formValue = BarcodeValue(barcodeResult),
            saveState = true,
            isLiveControl = false
          )
        )
      }

      // Without this, an item that leaves the composition would keep receiving scans and calling a
      // stale setValue.
      onDispose {
        zebraManager.unregisterScanEvents(compositeId)
      }
    }
  }

  // --- Launcher de Zxing ---
  // Solo se lanza si BuildConfig.UseZxingBarcode está activo
  val zxingLauncher = rememberLauncherForActivityResult(contract = ScanContract()) { result ->
    if (result.contents != null) {
      // A cancelled scan returns null contents and leaves the value untouched; surrounding
      // whitespace is trimmed before storing.
      setValue.invoke(
        UpdateFormItemContainer(
          formValue = BarcodeValue(
            BarcodeResult(
              rawValue = result.contents.trim(),
              format = result.formatName,
              type = "Zxing"
            )
          ),
          saveState = true,
          isLiveControl = false
        )
      )
    }
  }

  Column(modifier = Modifier.fillMaxSize()) {
    if (!showScanner) {
      FormItemTitle(barcodeFormItem)

      Column {
        // Nothing is shown unless the item is marked assigned and also has a value.
        if (barcodeFormItem.valueAssigned) {
          barcodeFormItem.value?.let {
            BodyMedium("Valor: ${it.rawValue}")
            BodyMedium("Formato: ${it.format}")
            BodyMedium("Tipo: ${it.type}")
          }
        }

        // Separador
        AdvancedSpacer(false, 8.dp)

        /**
         * LÓGICA DE BOTÓN:
         * Según BuildConfig.UseZxingBarcode se usa el Launcher de Zxing
         * o la vista de escáner integrada.
         */
        if (BuildConfig.UseZxingBarcode) {
          AdvanceButton(
            text = "Leer código",
            onClick = {
              val options = ScanOptions()
              zxingLauncher.launch(options)
            }
          )
        } else {
          // Vista de escáner integrada
          AdvanceButton(
            text = "Leer código",
            onClick = { showScanner = true }
          )
        }
      }
    } else {
      // Vista de escáner integrada
      BarcodeScannerView(
        onBarcodeScanned = { result ->
          setValue.invoke(
            UpdateFormItemContainer(
              formValue = BarcodeValue(result),
              saveState = true,
              isLiveControl = false
            )
          )
          showScanner = false
        },
        onDismiss = { showScanner = false }
      )
    }
    // This sits outside the if, so the error stays visible while the scanner is open.
    ErrorThrowable(e, true)
  }
}
