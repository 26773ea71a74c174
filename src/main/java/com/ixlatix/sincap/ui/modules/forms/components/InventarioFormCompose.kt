/*
 * Renders an inventory form field made of a search box, a lazy list of the products that match it,
 * and one InventarioItemCompose row per product. Products come from inventarioFormItem.value and
 * are filtered, ignoring case, by description or UPC, then sorted by description on every
 * recomposition. While the field is in composition, a ZebraDataWedgeManager registered under the
 * item's uniqueId writes each scanned barcode into the same filter state, so scanning narrows the
 * list just as typing does. Quantity changes from a row go to setValue as InventarioValue. All
 * state is inside key(uniqueId), so a different form item starts with an empty filter and a fresh
 * scanner registration.
 */
package com.ixlatix.sincap.ui.modules.forms.components

import android.util.Log
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.R
import com.ixlatix.sincap.forms.models.InventarioItem
import com.ixlatix.sincap.forms.models.InventariosFormItem
import com.ixlatix.sincap.forms.models.values.InventarioValue
import com.ixlatix.sincap.forms.utils.FormSchemeHelperDummy
import com.ixlatix.sincap.hardware.barcode.ZebraDataWedgeManager
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.log.logsource.LogSource
import com.ixlatix.sincap.ui.components.AdvancedSpacer
import com.ixlatix.sincap.ui.components.AdvancedTextInput
import com.ixlatix.sincap.ui.components.ErrorThrowable
import com.ixlatix.sincap.ui.components.texts.BodyLarge
import com.ixlatix.sincap.ui.components.texts.BodyMedium
import com.ixlatix.sincap.ui.modules.forms.components.basicelements.FormItemTitle
import com.ixlatix.sincap.ui.modules.forms.components.basicelements.InventarioItemCompose
import com.ixlatix.sincap.ui.modules.forms.valueobjects.UpdateFormItemContainer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow

/**
 * Holds a clear-filter icon and a one-line, ellipsized message for a filter that matches no
 * product, as composable lambdas.
 */
object ComposableSingletonsInventarioFormComposeKt {

    internal val clearFilterIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_close_24),
            contentDescription = stringResource(R.string.shared_borrar_filtro)
        )
    }

    internal val noMatchingProductsText: @Composable LazyItemScope.() -> Unit = {
        BodyMedium(
            "No hay productos que concuerden con el filtro",
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

@Suppress("KotlinConstantConditions")
@Composable
fun InventarioFormCompose(
	inventarioFormItem: InventariosFormItem,
	setValue: (updateFormItemContainer: UpdateFormItemContainer) -> Unit,
	e: Throwable?
) {
	// Local context
	val context = LocalContext.current

	// Estado ligado al id único del elemento
	key(inventarioFormItem.uniqueId) {
		val keyboardController = LocalSoftwareKeyboardController.current
		// The filter is held as a MutableState object, so the text input, the clear button and the
		// scan callback all write the same state. An empty filter matches every product because
		// contains("") is true.
		var filter = remember { mutableStateOf("") }

		// Filtra por descripción o UPC y ordena por descripción
		val inventarioItems = inventarioFormItem.value?.filter { wh ->
			wh.descripcionProducto.contains(filter.value, true)
					|| (wh.upc?.contains(filter.value, true) == true)
		}?.sortedBy { wh -> wh.descripcionProducto }

		// The manager and contextId are remembered, so onDispose unregisters with the same id that
		// was registered.
		val manager = remember { ZebraDataWedgeManager(context) }
		val contextId = remember { inventarioFormItem.uniqueId }

		// Runs once each time this key block enters composition. When uniqueId changes, the old
		// block leaves composition, onDispose unregisters the old id, and the new block registers
		// again.
		DisposableEffect(Unit) {
			manager.registerForScanEvents(contextId) { scanResult ->

				Log.d("InventarioFormCompose", "New barcode ${scanResult.rawValue}")
				// A scan replaces the whole filter rather than appending to it. Example: scanning
				// 7501234 while the filter is "cola" leaves the filter as "7501234".
				filter.value = scanResult.rawValue
			}

			onDispose {
				manager.unregisterScanEvents(contextId)
			}
		}

		Column {
			// Nombre FormPiece
			FormItemTitle(formItem = inventarioFormItem)

			// With no product list at all, only the title and an error are shown, with no search
			// box.
			if (inventarioItems == null) {
				ErrorThrowable(
					error = Throwable("No hay productos"),
					showShare = true
				)
			} else {
				// The input accepts up to 100 characters. The trailing button clears the filter
				// and hides the keyboard in one tap.
				AdvancedTextInput(
					currentValue = filter.value,
					updateValue = { filterValue -> filter.value = filterValue },
					label = "Buscar",
					imeAction = ImeAction.Done,
					modifier = Modifier
						.fillMaxWidth(),
					maxLength = 100,
					onDone = {
						keyboardController?.hide()
					},
					trailingIcon = {
						IconButton(onClick = {
							filter.value = ""
							keyboardController?.hide()
						}) {
							Icon(
								painter = painterResource(id = R.drawable.outline_backspace_24),
								contentDescription = "Limpiar"
							)
						}
					})

				AdvancedSpacer(false, 5.dp)
				// The error passed in by the caller is shown between the search box and the
				// product list.
				ErrorThrowable(
					error = e,
					showShare = true
				)

				BodyMedium(
					text = "Productos:",
					fontWeight = FontWeight.Bold
				)

				AdvancedSpacer(true, 4.dp)

				LazyColumn(
					modifier = Modifier.fillMaxWidth()
				) {
					// An empty result, whether there are no products or the filter matches none,
					// shows a single message row instead.
					if (inventarioItems?.isNotEmpty() == true) {
						// Rows have no key, so they are matched by position when the filter
						// changes the list. Each row's lambda captures its own item; for example,
						// quantity 3 on Producto 2 sends InventarioValue(Producto 2, 3).
						items(items = inventarioItems) { item ->

							val setItem = { qty: Int ->
								setValue(
									UpdateFormItemContainer(
										InventarioValue
											(
											item,
											qty
										),
										saveState = true,
										isLiveControl = false
									)
								)
							}

							InventarioItemCompose(
								item = item,
								setItem
							)
						}
					} else {
						item {
							BodyLarge(text = "No hay ninguna recolección disponible.")
						}
					}
				}
			}
		}
	}
}

@Suppress("KotlinConstantConditions")
@Preview
@Composable
fun InventarioFormComposeComposePreview() {
	// Builds the item from the dummy inventory scheme, then supplies three products through
	// setExpressionResult so the preview list has rows to show.
	val inv = FormSchemeHelperDummy.createInventariosScheme().toModel() as InventariosFormItem
	val logResult = inv.generateEvaluationResultToUse(LogSource.fakeLogSource)
	inv.setExpressionResult(
		EvaluateResult(
			errors = listOf(),
			results = logResult.results,
			inventarioDataSource = listOf(
				InventarioItem(1, 1, "123", 1, 10, 2, 3, 4, "Producto 1"),
				InventarioItem(1, 2, "123", 1, 10, 2, 3, 4, "Producto 2"),
				InventarioItem(1, 3, "123", 1, 10, 2, 3, 4, "Producto 3")
			)
		), logSource = LogSource.fakeLogSource
	)

	InventarioFormCompose(
		inventarioFormItem = inv,
		setValue = {},
		e = null
	)
}
