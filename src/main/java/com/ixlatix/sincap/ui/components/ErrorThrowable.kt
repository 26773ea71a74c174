/*
 * Shows a Throwable as a column of labelled error lines, with a layout picked by the exception's
 * type, and can add a share icon that sends the same details as plain text. ErrorThrowable is the
 * entry point and hands the error to one of three private renderers. Each renderer builds its
 * labels from string resources, then joins the same fields into one string for ShareTextButton.
 * Nothing is stored between calls, so both the labels and the shared text are rebuilt on each
 * recomposition.
 */
package com.ixlatix.sincap.ui.components

import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ixlatix.sincap.R
import com.ixlatix.sincap.services.httpservices.exceptions.HttpException
import com.ixlatix.sincap.services.httpservices.exceptions.HttpWithErrorCodeException
import com.ixlatix.sincap.ui.components.texts.ErrorLabel
import com.ixlatix.sincap.ui.theme.SincapTheme

@Composable
fun ErrorThrowable(error: Throwable?, showShare: Boolean = true) {
    // A null error renders nothing, so a caller can pass an optional error state straight in
    // without checking it first.
    if (error == null) return
    // Branches are tested top to bottom, so an error that matches the first type never reaches the
    // second, and any other Throwable falls through to the generic renderer.
    when(error) {
        is HttpWithErrorCodeException -> { ErrorHttpWithErrorCodeException(error, showShare) }
        is HttpException -> { ErrorHttpException(error, showShare) }
        else -> { ErrorUnknownException(error, showShare) }
    }
}

@Composable
private fun ErrorHttpException(error: HttpException, showShare: Boolean) {
    Column {
        // Each label is the localized caption, one space, then the value; string concatenation
        // turns a null message into the word null rather than failing.
        ErrorLabel(stringResource(R.string.errorthrowable_http_code) + " " + error.httpCode)
        ErrorLabel(stringResource(R.string.errorthrowable_message_id) + " " + error.requestId)
        ErrorLabel(stringResource(R.string.errorthrowable_message) + " " + error.message)
        if(showShare) {
            // The shared text repeats the three displayed lines in the same order, separated by
            // CRLF line breaks; the first line also keeps a trailing space before its break.
            ShareTextButton(
                stringResource(R.string.errorthrowable_http_code) + " " + error.httpCode + " \r\n" +
                stringResource(R.string.errorthrowable_message_id) + " " + error.requestId + "\r\n" +
                stringResource(R.string.errorthrowable_message) + " " + error.message
            )
        }
    }
}

@Composable
private fun ErrorHttpWithErrorCodeException(error: HttpWithErrorCodeException, showShare: Boolean) {
    Column {
        ErrorLabel(stringResource(R.string.errorthrowable_operation) + " " + error.operation)
        ErrorLabel(stringResource(R.string.errorthrowable_http_code) + " " + error.httpCode)
        ErrorLabel(stringResource(R.string.errorthrowable_error_code) + " " + error.errorCode)
        ErrorLabel(stringResource(R.string.errorthrowable_message_id) + " " + error.requestId)
        ErrorLabel(stringResource(R.string.errorthrowable_message) + " " + error.message)
        ErrorLabel(stringResource(R.string.errorthrowable_debug_id) + " " + error.debugId)
        if(showShare) {
            // The shared text lists the same six fields as the screen, but with the debug id
            // placed before the request id rather than last.
            ShareTextButton(
                stringResource(R.string.errorthrowable_operation) + " " + error.operation + " \r\n" +
                stringResource(R.string.errorthrowable_http_code) + " " + error.httpCode + " \r\n" +
                stringResource(R.string.errorthrowable_error_code) + " " + error.errorCode + " \r\n" +
                stringResource(R.string.errorthrowable_debug_id) + " " + error.debugId + " \r\n" +
                stringResource(R.string.errorthrowable_message_id) + " " + error.requestId + "\r\n" +
                stringResource(R.string.errorthrowable_message) + " " + error.message
            )
        }
    }
}

@Composable
private fun ErrorUnknownException(error: Throwable, showShare: Boolean) {
    Column {
        // Only the message is shown on screen; the full stack trace goes into the shared text
        // alone, which keeps the visible error short.
        ErrorLabel(stringResource(R.string.errorthrowable_message) + " " + error.message)
        if(showShare) {
            ShareTextButton(
                stringResource(R.string.errorthrowable_message) + " " + error.message + " \r\n" +
                stringResource(R.string.errorthrowable_stack_trace) + " " + error.stackTraceToString()
            )
        }
    }
}

@Composable
fun ShareTextButton(text: String){
    // The context is read during composition because the click lambda runs later, outside
    // composition, and needs it to start the activity.
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_share_24),
            contentDescription = stringResource(R.string.errorthrowable_share_error_icon_description),
            modifier = Modifier.size(30.dp).clickable {
                // ACTION_SEND with EXTRA_TEXT and the text/plain type lets any app that accepts
                // plain text receive the message.
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_TEXT, text)
                intent.setType("text/plain")
                // Wrapping the intent in a chooser with a null title asks the user to choose a
                // target app each time.
                context.startActivity(Intent.createChooser(intent, null))
            },
            tint = MaterialTheme.colorScheme.primary
        )
    }
}

@Preview
@Composable
fun ErrorThrowableScreenPreview() {
    SincapTheme {

    }
}
