/*
 * Wraps a single-line outlined text field whose text is owned by the caller: each edit is only
 * passed to updateValue if it passes a length and symbol filter, and the field keeps showing
 * currentValue until the caller updates it. The keyboard's Done action calls onDone, while both Go
 * and Next call onNext.
 */
package com.ixlatix.sincap.ui.components

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

import com.ixlatix.sincap.ui.components.texts.BodyLarge

import java.util.regex.Pattern

@Composable
fun AdvancedTextInput(
    currentValue: String,
    label: String,
    updateValue: (String) -> Unit,
    maxLength: Int,
    modifier: Modifier = Modifier,
    imeAction: ImeAction = ImeAction.Default,
    onNext: (() -> Unit)? = null,
    onDone: (() -> Unit)? = null,
    enabled: Boolean = true,
    leadingIcon: @Composable (() -> Unit)? = null,
    trailingIcon: @Composable (() -> Unit)? = null,
    readOnly: Boolean = false
    ) {
    // Finds any run of characters in the Unicode "other symbol" category anywhere in the text,
    // which covers most emoji; one such character is enough to reject the whole edit.
    fun containsEmoji(name: String): Boolean {
        val emojiRegex = Pattern.compile("\\p{So}+", Pattern.CASE_INSENSITIVE)
        val matcher = emojiRegex.matcher(name)
        return matcher.find()
    }

    // A rejected edit is dropped whole rather than trimmed, so pasting 12 characters into a field
    // with maxLength 10 leaves the previous value unchanged.
    val onValueChange = { newText: String ->
        // Check max length safety and emojis filter
        if (!containsEmoji(newText) && newText.length <= maxLength) {
            updateValue(newText)
        }
    }

    // The label text also serves as the placeholder, and a keyboard action whose callback is null
    // does nothing.
    OutlinedTextField(
        value = currentValue,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        readOnly = readOnly,
        label = { BodyLarge( text = label) },
        placeholder = { BodyLarge( text = label) },
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        isError = false,
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Password,
            imeAction = imeAction
        ),
        keyboardActions = KeyboardActions(
            onDone = { onDone?.invoke()},
            onGo = { onNext?.invoke()},
            onNext = { onNext?.invoke()}
        ),
        singleLine = true,
        maxLines = 1
    )
}
