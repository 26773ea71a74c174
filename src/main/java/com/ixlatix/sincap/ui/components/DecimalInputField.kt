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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import com.ixlatix.sincap.ui.components.texts.BodyLarge
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Canonical, reusable decimal input with strict filtering and optional visual decimals overlay.
 *
 * Emits null while the field is blank (empty or sign/dot-only), otherwise a BigDecimal committed value.
 * Example: DecimalInputField("Amount", value, { value = it }, decimals = 2)
 */
@Composable
fun DecimalInputField(
    caption: String,
    value: BigDecimal?,
    onValueChange: (BigDecimal?) -> Unit,
    decimals: Int,
    minValue: BigDecimal? = null,
    maxValue: BigDecimal? = null,
    allowNegative: Boolean = false,
    visualFormat: Boolean = true,
    imeAction: ImeAction = ImeAction.Done,
    onDone: () -> Unit = {},
    ) {
    require(decimals >= 0) { "decimals must be >= 0" }

    val localKeyboardController = LocalSoftwareKeyboardController.current
    val localFocusManager = LocalFocusManager.current
    val focusRequester = remember { FocusRequester() }

    // 1) Internal text state for editing; initialized/synced to external value (canonical, without grouping).
    // The typed text stays while it still reads as the value, so "-0" keeps its sign.
    val editText = remember { mutableStateOf("") }
    var text by remember(value, decimals) {
        editText.also { edit ->
            if (parseBigDecimalOrNull(edit.value, decimals, allowNegative) != value)
                edit.value = value?.let { formatCanonicalToEdit(it, decimals) } ?: ""
        }
    }

    // 2) Visual transformation pads decimals for display; edit-time and canonical text remain unformatted
    val vt = if (visualFormat) decimalVisualTransformation(decimals) else VisualTransformation.None

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement =  Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f, true),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                OutlinedTextField(

                    value = text,
                    onValueChange = { newText ->
                        // Strict filtering for edit buffer
                        val filtered = filterDecimalInput(newText, decimals, allowNegative)
                        // Parse canonical (null when blank or sign/dot-only)
                        val parsed = parseBigDecimalOrNull(filtered, decimals, allowNegative)
                        // Apply min/max clamping; null stays null. A partial value that is not
                        // negative can still reach the min with more digits, so done applies it.
                        val clamped = applyMinMax(parsed, if (parsed != null && parsed.signum() < 0) minValue else null, maxValue)
                        // Update internal edit text if we didn't need to override due to clamp on valid parse
                        if (clamped == parsed || parsed == null) {
                            text = filtered
                        }
                        onValueChange(clamped)
                    },
                modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
                    label = { BodyLarge(caption) },
                    placeholder = { BodyLarge(caption) },
                    visualTransformation = vt,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = imeAction
                    ),
                    keyboardActions = KeyboardActions(
                        onDone = {
                            val parsedNow = parseBigDecimalOrNull(text, decimals, allowNegative)
                            val finalVal = applyMinMax(parsedNow, minValue, maxValue)
                            text = finalVal?.let { formatCanonicalToEdit(it, decimals) } ?: text
                            localKeyboardController?.hide()
                            localFocusManager.clearFocus()
                            onValueChange(finalVal)
                            onDone()
                        },
                        onGo = {
                            val parsedNow = parseBigDecimalOrNull(text, decimals, allowNegative)
                            val finalVal = applyMinMax(parsedNow, minValue, maxValue)
                            text = finalVal?.let { formatCanonicalToEdit(it, decimals) } ?: text
                            localKeyboardController?.hide()
                            localFocusManager.clearFocus()
                            onValueChange(finalVal)
                        },
                    ),
                )
            }
        }

    }
}

fun applyMinMax(value: BigDecimal?, min: BigDecimal?, max: BigDecimal?): BigDecimal? {
    if (value == null) return null
    var v = value
    if (min != null && v < min) v = min
    if (max != null && v > max) v = max
    return v
}

/** Strictly filters an input string for decimal editing with optional sign and bounded decimals. */
fun filterDecimalInput(raw: String, decimals: Int, allowNegative: Boolean): String {
    val sb = buildString {
        raw.forEachIndexed { index, ch ->
            when {
                ch.isDigit() -> append(ch)
                ch == '.' -> append(ch)
                allowNegative && ch == '-' -> append(ch)
            }
        }
    }

    val negative = allowNegative && sb.startsWith('-')
    val s = sb.removePrefix("-")

    // Keep only the parts around the first dot; anything after a second dot is dropped
    val dotParts = s.split('.')
    val noExtraDots = if (dotParts.size > 1) {
        "${dotParts[0]}.${dotParts[1]}"
    } else s

    // Enforce max decimals
    val bounded = if (decimals == 0) {
        noExtraDots.substringBefore('.')
    } else {
        val parts = noExtraDots.split('.')
        if (parts.size == 2) {
            val intPart = parts[0]
            val fracPart = parts[1].take(decimals)
            "$intPart.${fracPart}"
        } else noExtraDots
    }

    return if (negative) "-$bounded" else bounded
}

/** Parse a filtered string to BigDecimal or null when blank or sign/dot-only; rounds toward zero. */
fun parseBigDecimalOrNull(text: String, decimals: Int, allowNegative: Boolean): BigDecimal? {
    if (text.isBlank()) return null
    if (text == "-" && allowNegative) return null
    if (text == "." || text == "-.") return null
    val bd = text.toBigDecimalOrNull() ?: return null
    return bd.setScale(decimals, RoundingMode.DOWN)
}


/** Formats canonical BigDecimal to edit-time string with bounded decimals and no trailing zero padding. */
fun formatCanonicalToEdit(bd: BigDecimal, decimals: Int): String {
    val scaled = bd.setScale(decimals, RoundingMode.DOWN).toPlainString()
    if (decimals == 0) return scaled
    // trim trailing zeros for edit view
    val trimmed = scaled.trimEnd('0').trimEnd('.')
    return if (trimmed.isEmpty()) "0" else trimmed
}

/** Visual transformation padding the decimals for display only. Canonical remains unformatted. */
fun decimalVisualTransformation(decimals: Int): VisualTransformation {
    if (decimals <= 0) return VisualTransformation.None
    return VisualTransformation { text ->
        val src = text.text
        val negative = src.startsWith('-')
        val body = if (negative) src.drop(1) else src
        val parts = body.split('.')
        val intPart = parts[0]
        val fracPart = if (parts.size == 1) "0".repeat(decimals) else parts[1].padEnd(decimals, '0')
        val out = buildString {
            if (negative) append('-')
            append(intPart)
            append('.')
            append(fracPart)
        }
        val mapping = object : OffsetMapping {
            override fun originalToTransformed(offset: Int): Int = offset.coerceAtMost(out.length)
            override fun transformedToOriginal(offset: Int): Int = offset.coerceAtMost(src.length)
        }
        TransformedText(AnnotatedString(out), mapping)
    }
}
