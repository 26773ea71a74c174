/*
 * Wraps an outlined text field as a password input whose text is held by the caller, who passes
 * `currentValue` in and receives accepted edits through `updateValue`. Each edit passes through a
 * filter that drops any text containing a symbol character or longer than `maxLength`. A trailing
 * button flips a remembered flag that switches between masked and plain display and picks the
 * matching icon.
 */
package com.ixlatix.sincap.ui.components

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation

import com.ixlatix.sincap.R
import com.ixlatix.sincap.ui.components.texts.BodyLarge

import java.util.regex.Pattern

@Composable
fun AdvancedPasswordInput(
    currentValue: String,
    label: String,
    updateValue: (String) -> Unit,
    maxLength: Int,
    modifier: Modifier = Modifier,
    imeAction: ImeAction = ImeAction.Default,
    onGo: (() -> Unit)? = null,
    onDone: (() -> Unit)? = null,
    enabled: Boolean = true
) {

    // Returns true if any single character falls in the Unicode "Symbol, other" category, which
    // covers most emoji; the pattern is compiled again on each call.
    fun containsEmoji(str: String): Boolean {
        val pattern = Pattern.compile("\\p{So}+", Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(str)

        return matcher.find()
    }

    // Remembered across recompositions so the mask state survives typing; the field starts masked.
    var passwordVisibility by remember { mutableStateOf(false) }
    val icon = if (passwordVisibility) {
        painterResource(R.drawable.ic_design_visibility_black_20)
    } else {
        painterResource(R.drawable.ic_design_visibility_off_black_20)
    }

    val keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = imeAction)
    // Both callbacks are optional, so with a null handler the matching keyboard action does
    // nothing.
    val keyboardActions = KeyboardActions(onDone = { onDone?.invoke() }, onGo = { onGo?.invoke() })
    val visualTransformation =
        if (passwordVisibility) VisualTransformation.None else PasswordVisualTransformation()

    // An edit is accepted or dropped as a whole and never trimmed, so with `maxLength` 8, pasting
    // 10 characters leaves the shown value unchanged.
    val update: (String) -> Unit = {
        if (containsEmoji(it)) {
            // Nothing
        } else {
            // Length counts UTF-16 chars, so one character outside the basic plane uses two of
            // `maxLength`.
            if (it.length <= maxLength) {
                updateValue(it)
            }
        }
    }

    OutlinedTextField(
        value = currentValue,
        onValueChange = update,
        modifier = modifier,
        enabled = enabled,
        label = {
            BodyLarge(text = label)
        },
        placeholder = {
            BodyLarge(text = label)
        },
        trailingIcon = {
            IconButton(onClick = { passwordVisibility = !passwordVisibility }) {
                // The icon was chosen above from the current flag, so it redraws after each
                // toggle.
                Icon(painter = icon, contentDescription = stringResource(R.string.autenticacion_ver_contrasena))
            }
        },
        singleLine = true,
        maxLines = 1,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        visualTransformation = visualTransformation
    )
}
