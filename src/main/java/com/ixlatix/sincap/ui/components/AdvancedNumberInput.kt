/*
 * A Compose number field holds a BigDecimal and checks each edit against a regex. The regex is
 * built from `decimals` and from whether `minValue` is negative. Accepted text goes up through
 * `onValueChange`, and the caller owns the value, so the field changes only when the caller passes
 * the new value back. Below the field come an error view and optional labels for decimals, minimum
 * and maximum. The preview keeps the value in saveable state to close that loop.
 */
package com.ixlatix.sincap.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview

import com.ixlatix.sincap.ui.components.texts.BodyLarge
import com.ixlatix.sincap.ui.components.texts.LabelMedium
import com.ixlatix.sincap.ui.theme.SincapTheme
import com.ixlatix.sincap.utils.BigDecimalUtils

import timber.log.Timber

import java.math.BigDecimal

/**
 * `minValue` only decides whether a leading minus sign may be typed. `maxValue` is only displayed,
 * in the detail labels.
 */
@Composable
fun  AdvancedNumberInput(
    caption: String,
    value: BigDecimal,
    decimals: Int,
    minValue:BigDecimal,
    maxValue:BigDecimal,
    onValueChange : (BigDecimal) -> Unit,
    error : Throwable?,
    imeAction: ImeAction = ImeAction.Default,
    onGo: (() -> Unit)? = null,
    onDone: (() -> Unit)? = null,
    showDetails: Boolean = true
) {

    val controller = LocalSoftwareKeyboardController.current

    // The regex is rebuilt only when `minValue` or `decimals` changes. It allows up to seven
    // integer digits, plus a dot and up to `decimals` fraction digits. For example, with 2
    // decimals and a minimum of -1000 it accepts "-12.5" and rejects "12.345" and "12345678".
    val regex = remember(minValue, decimals) {
        when {
            minValue < BigDecimal.ZERO -> {
                val pattern = when {
                    // With zero decimals no dot is allowed, so the number keyboard chosen below
                    // matches what the pattern accepts.
                    decimals == 0 -> "^-?\\d{0,7}$"
                    else -> "^-?\\d{0,7}(\\.\\d{0,$decimals})?$"
                }
                pattern.toRegex()
            }
            else -> {
                val pattern = when {
                    decimals == 0 -> "^\\d{0,7}$"
                    else -> "^\\d{0,7}(\\.\\d{0,$decimals})?$"
                }
                pattern.toRegex()
            }
        }
    }

    Column( modifier = Modifier
        .fillMaxWidth(),
    ) {
        Row(modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier
                .fillMaxWidth()
                .weight(1f, true)) {
                // The text comes from the value's string form at each recomposition, so any edit
                // that is not reported snaps back to the previous value.
                val tempString = "$value"
                OutlinedTextField(
                    value = tempString,
                    modifier = Modifier.fillMaxWidth(),
                    label = { BodyLarge(caption) },
                    placeholder ={ BodyLarge(caption) },
                    onValueChange = {
                        var temp = it

                        if(temp == ""){
                            // A cleared field reports zero at the given scale.
                            onValueChange( BigDecimalUtils.create(0, decimals))
                        }

                        if(value.toString() == "0" && temp.length > 1){
                            // This runs when the current value prints as "0" and the edit
                            // lengthened the text. Typing after the zero turns "05" into "5", and
                            // typing before it turns "50" into "5", so no leading zero stays.
                            if( temp.startsWith("0") ) {
                                temp = temp.substring(1)
                            }else{
                                temp = temp.substring(0, 1)
                            }
                        }

                        if (regex.matches(temp)) {
                            // Text that fails the pattern, such as a second dot or too many
                            // fraction digits, is dropped without reporting anything.
                            onValueChange( BigDecimalUtils.create(temp, decimals))
                        }
                    },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = if(decimals > 0) KeyboardType.Decimal else KeyboardType.Number,
                        imeAction = imeAction
                    ),
                    keyboardActions = KeyboardActions(
                        onDone = {
                            controller?.hide()
                            onDone?.invoke()
                        },
                        onGo = {
                            controller?.hide()
                            onGo?.invoke()
                        }
                    ),
                    singleLine = true,
                    maxLines = 1
                )
            }
        }

        ErrorThrowable(error, true)

        // When details are hidden, the error view is the only thing drawn under the field.
        if(showDetails) {
            LabelMedium(text = "Decimales $decimals")
            LabelMedium(text = "Valor mínimo $minValue")
            LabelMedium(text = "Valor máximo $maxValue")
        }
    }
}

@Preview(device = "spec:width=411dp,height=891dp")
@Composable
fun AdvancedNumberInputPreview(){
    // The preview starts at zero with scale 2, matching the 2 decimals passed below.
    var value by rememberSaveable { mutableStateOf(BigDecimalUtils.create(0, 2)) }
    // The preview starts with an error set, so the error view is visible in it.
    var error by rememberSaveable { mutableStateOf<Throwable?>( Throwable("Error en el input"))}

    SincapTheme {
        AdvancedNumberInput("Prueba",
            value,
            2,
            BigDecimalUtils.create(-1000),
            BigDecimalUtils.create(1000),
            {
                // Writing the value back is what lets the preview field show accepted input.
                value = it
                Timber.d("value -> $value")
            }, error = error,
            onDone = {

            }, showDetails = false
        )
    }
}
