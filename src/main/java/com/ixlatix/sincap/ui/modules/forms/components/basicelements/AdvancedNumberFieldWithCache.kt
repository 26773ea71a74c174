package com.ixlatix.sincap.ui.modules.forms.components.basicelements

import android.util.Log

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview

import com.ixlatix.sincap.ui.components.ErrorThrowable
import com.ixlatix.sincap.ui.components.KeyboardVisibilityListener
import com.ixlatix.sincap.ui.components.texts.BodyLarge
import com.ixlatix.sincap.ui.components.texts.LabelMedium
import com.ixlatix.sincap.ui.theme.SincapTheme
import com.ixlatix.sincap.utils.BigDecimalUtils

import java.math.BigDecimal

/**
 * Number field that keeps the typed text in a local cache and commits it
 * when the keyboard is hidden.
 *
 * @param caption Field label
 * @param value Current numeric value
 * @param decimals Number of decimal places
 * @param minValue Minimum allowed value
 * @param maxValue Maximum allowed value
 * @param onValueChange Callback for value changes
 * @param throwable Optional error to display
 * @param imeAction Keyboard action (Go, Done, etc.)
 * @param onGo Optional callback for "Go" action
 * @param onDone Optional callback for "Done" action
 */

 @Composable
 fun AdvancedNumberFieldWithCache(
     caption: String,
     value: BigDecimal,
     decimals: Int,
     minValue: BigDecimal,
     maxValue: BigDecimal,
     onValueChange: (BigDecimal) -> Unit,
     throwable: Throwable?,
     imeAction: ImeAction = ImeAction.Default,
     onGo: (() -> Unit)? = null,
     onDone: (() -> Unit)? = null
 ) {
 
     // Compute the regex for allowed input based on minValue and decimals.
     val regex = remember(minValue, decimals) {
         // Only the sign depends on minValue; the bounds themselves are not checked here. At most
         // 7 integer digits are allowed, and partial input such as "", "-" or "12." must match so
         // it can be typed. With decimals = 2, "-0.05" matches and "12.345" does not.
         if (minValue < BigDecimal.ZERO) {
             // Allow an optional leading minus sign.
             if (decimals == 0) Regex("^-?\\d{0,7}$") else Regex("^-?\\d{0,7}(\\.\\d{0,$decimals})?$")
         } else {
             if (decimals == 0) Regex("^\\d{0,7}$") else Regex("^\\d{0,7}(\\.\\d{0,$decimals})?$")
         }
     }
 
     /**
      * Internal state for the text field. Using a String avoids problems with intermediate input.
      */
     var currentCaptureValue by remember {
         // This is not keyed on value, so later external changes reach the text only through the
         // LaunchedEffect below.
         mutableStateOf(value.toString())
     }
 
     /**
      * If the external value changes, update our internal text state.
      */
     LaunchedEffect(value) {
         // BigDecimal equality includes scale, so only a zero at exactly the configured scale is
         // shown as "0" rather than "0.00". The plain "0" lets the leading-zero handling in
         // onValueChange replace it as the user types.
         if (value == BigDecimalUtils.create(0).setScale(decimals)) {
             currentCaptureValue = "0"
         } else {
             currentCaptureValue = value.toString()
         }
     }
 
     // This mirrors the last reported keyboard visibility rather than Compose focus.
     var isFocused by remember {
         mutableStateOf(false)
     }
 
     /**
      * Helper that parses the current text input into a BigDecimal with the configured
      * decimals and commits it.
      */
     val commitValue = {
         // Remove any trailing dot(s) that might remain.
         val tempValue = currentCaptureValue.trimEnd('.').let {
             // An empty field or a lone minus sign commits zero. For example, "5." is trimmed to
             // "5".
             if (it.isEmpty() || it == "-") "0" else it
         }
         // Create a BigDecimal from the trimmed value with the configured decimals.
         val finalValue = BigDecimalUtils.create(tempValue, decimals)
 
         Log.d("AdvancedNumberFieldWithCache", "commit value call tempValue $finalValue  current Value $value")
         onValueChange(finalValue)
     }
 
     /**
      * Hiding the keyboard after editing triggers the commit.
      */
 
      KeyboardVisibilityListener { isKeyboardVisible ->
          Log.i("AdvancedNumberFieldWithCache", "visibility Change Visible $isKeyboardVisible")
 
          // The commit happens only on the change from visible to hidden. Repeated hidden reports
          // do not call onValueChange again.
          if (!isKeyboardVisible && isFocused) {
              commitValue()
          }
          // This must run after the check so the check sees the previous visibility.
          isFocused = isKeyboardVisible
      }
 
 
     val currentKeyboardController = LocalSoftwareKeyboardController.current
 
 
     Column(
         modifier = Modifier.fillMaxWidth(),
         verticalArrangement = Arrangement.Top,
         horizontalAlignment = Alignment.Start
     ) {
         Row(
             modifier = Modifier.fillMaxWidth(),
             horizontalArrangement = Arrangement.SpaceBetween,
             verticalAlignment = Alignment.CenterVertically
         ) {
             Column(
                 modifier = Modifier
                     .fillMaxWidth()
                     .weight(1f, true),
                 verticalArrangement = Arrangement.Top,
                 horizontalAlignment = Alignment.Start
             ) {
                 val currentKeyboardOptions = KeyboardOptions(
                     keyboardType = KeyboardType.Number,
                     imeAction = imeAction,
                 )
 
                 // The text is committed before the caller's onDone or onGo runs, so these
                 // callbacks see the new value. Clearing isFocused keeps the visibility listener
                 // from committing the same text again when the keyboard is hidden.
                 val currentKeyboardActions = KeyboardActions(
                     onDone = {
                         if (isFocused) commitValue()
                         isFocused = false
                         onDone?.invoke()
                         currentKeyboardController?.hide()
                     }, onGo = {
                         if (isFocused) commitValue()
                         isFocused = false
                         onGo?.invoke()
                         currentKeyboardController?.hide()
                     })
 
                 OutlinedTextField(
                     value = currentCaptureValue,
                     onValueChange = { newText ->
                         var adjustedInput = newText
                         if ( newText == "") {
                             currentCaptureValue = "0"
                         }
 
                         if (currentCaptureValue == "0" && adjustedInput.length > 1) {
                             // If the field is showing "0", drop the leading zero of the new text,
                             // or keep only its first character otherwise.
                             if (adjustedInput.startsWith("0"))
                                 // With the field showing "0", typing 5 after it gives "05" and
                                 // becomes "5". Typing 5 before it gives "50", which the else
                                 // branch cuts to "5".
                                 adjustedInput = adjustedInput.substring(1)
                             else
                                 adjustedInput = adjustedInput.substring(0, 1)
                         }
 
 
                         // Validate the input using the regex.
                         if (regex.matches(adjustedInput)) {
                             // Text that fails the regex is dropped, so the field keeps its
                             // previous text and the keystroke has no effect.
                             currentCaptureValue = adjustedInput
                         }
                     },
                     modifier = Modifier.fillMaxWidth(),
                     label = { BodyLarge(caption) },
                     placeholder = { BodyLarge(caption) },
                     keyboardOptions = currentKeyboardOptions,
                     keyboardActions = currentKeyboardActions,
                     singleLine = true,
                     maxLines = 1,
                 )
             }
 
         }
 
         ErrorThrowable(error = throwable, true)
 
 
         // These labels are informational; the bounds are not enforced in this composable.
         LabelMedium("Decimales $decimals")
         LabelMedium("Valor mínimo $minValue")
         LabelMedium("Valor máximo $maxValue")
     }
 }
 

 
 @Composable
 @Preview(showBackground = true)
 fun AdvancedNumberFieldWithCachePreview() {
     SincapTheme {
         AdvancedNumberFieldWithCache(
             caption = "Advacned Number Field Preview",
             value = BigDecimalUtils.create(3.14, 2),
             decimals = 2,
             minValue = BigDecimalUtils.create(0.0),
             maxValue = BigDecimalUtils.create(3.14),
             imeAction = ImeAction.Done,
             onDone = {},
             onGo = {},
             throwable = null,
             onValueChange = {}
         )
     }
 }
