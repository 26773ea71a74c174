/*
 * A single-line outlined text field that keeps its own editing copy of the text and hands it to
 * the caller only when the keyboard visibility listener reports a change from visible to hidden.
 * Edits longer than maxLength or containing "other symbol" characters are dropped. Whenever the
 * caller's value differs from the local copy, the caller's value replaces it. The Done and Go
 * actions run the caller's callback and then ask the keyboard to hide.
 */
package com.ixlatix.sincap.ui.modules.forms.components.basicelements

import android.util.Log
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview
import com.ixlatix.sincap.ui.components.KeyboardVisibilityListener
import com.ixlatix.sincap.ui.components.texts.BodyLarge
import com.ixlatix.sincap.ui.theme.SincapTheme
import java.util.regex.Pattern

@Composable
fun AdvanceTextInputWithCache(
    value: String,
    label: String,
    onValueChange: (String) -> Unit,
    maxLength: Int,
    modifier: Modifier = Modifier,
    imeAction: ImeAction = ImeAction.Default,
    onGo: (() -> Unit)? = null,
    onDone: (() -> Unit)? = null,
    enabled: Boolean = true
) {
    // Matches "other symbol" characters, used to reject emoji input
    val pattern = remember{ Pattern.compile("\\p{So}+", Pattern.CASE_INSENSITIVE) }
    // No remember key is given, so value seeds this state only on first composition; later changes
    // arrive through the effect below.
    val tempValue = remember{ mutableStateOf(TextFieldValue(value)) }

    LaunchedEffect(value){
        if(value != tempValue.value.text){
            // Puts the cursor at the end, so the value "abc" gets the selection 3..3.
            tempValue.value = TextFieldValue(value,TextRange(value.length))
        }
    }

    // The edited text is only pushed to the caller when the keyboard is hidden
    val commitValue = remember(value,onValueChange) {{
        // Keyed on value and onValueChange so the latest callback is used; the listener below is
        // re-created whenever this lambda changes.
        Log.d("AdvanceTextInputWithCache","commit value call tempValue ${tempValue.value.text}  current Value $value")
        onValueChange(tempValue.value.text)
    }}

    val focused = remember{ mutableStateOf(false) }

    val visibilityChangeListener = remember(commitValue) {{ visible: Boolean ->
        Log.i("AdvanceTextInputWithCache","visibility Change Visible $visible")
        // focused holds the last visibility this listener received, so a commit happens only on a
        // visible-to-hidden change and not on repeated hidden reports.
        if(!visible && focused.value) commitValue()
        focused.value = visible
    }}
    KeyboardVisibilityListener(onKeyboardVisibilityChanged = visibilityChangeListener)


    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    val keyboardOptions = KeyboardOptions(
        keyboardType = KeyboardType.Text,
        imeAction = imeAction
    )
    val keyboardActions = KeyboardActions(
        onDone = remember(onDone,keyboardController){{
            onDone?.let {it()}
            keyboardController?.hide()
        }},
        onGo = remember(onGo,keyboardController){{
            onGo?.let {it()}
            keyboardController?.hide()
        }},
        onNext = {focusManager.moveFocus(FocusDirection.Next)},
        onPrevious = {focusManager.moveFocus(FocusDirection.Previous)},
    )
    OutlinedTextField(
        modifier = modifier,
        value = tempValue.value,
        onValueChange = {newText ->
            if(newText.text.length<=maxLength && !containsEmoji(pattern,newText.text)) tempValue.value = newText
        },
        enabled = enabled,
        readOnly = false,
        label = { BodyLarge(text = label)},
        placeholder = {BodyLarge(text = label)},
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = true,
        maxLines = 1,
    )
}
/**
 * A null input is matched as empty, which finds nothing and returns false.
 */
private fun containsEmoji(pattern: Pattern, input: String?): Boolean = pattern.matcher(input?:"").find()

@Preview
@Composable
fun AdvanceTextInputWithCachePreview() {
    SincapTheme {
    }
}
