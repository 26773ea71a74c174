/*
 * Checks whether Google Play services are available before showing the caller's content, and shows
 * an error screen instead when the check fails. A failed check adds one message to a list. Any
 * entry in that list switches to the error view. The error view shows a title, one row per message
 * with a divider, and an instruction to install the prerequisites and restart. A preview renders
 * the same view with one sample message.
 */
package com.ixlatix.sincap.ui.modules.prerequisite.screens

import android.app.Application
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.ixlatix.sincap.ui.components.texts.BodyLarge
import com.ixlatix.sincap.ui.components.texts.BodySmall
import com.ixlatix.sincap.ui.components.texts.TitleLarge

@Composable
fun PrerequiermentsScreen(
    appContext: Application,
    callback: @Composable () -> Unit
) {
    // Any result other than ConnectionResult.SUCCESS counts as a failure, and its raw int code is
    // written into the message.
    val availabilityPlayServices = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext)
    // A fresh list is built on each composition, and only the check above adds to it, so it holds
    // zero or one message.
    val errors = mutableListOf<String>()

    if (availabilityPlayServices != ConnectionResult.SUCCESS) {
        errors.add("isGooglePlayServicesAvailable returns $availabilityPlayServices : ConnectionResult")
    }

    // With no errors the callback composes in place, so the caller's content appears only after
    // the check passes.
    if (errors.isNotEmpty()) {
        PrerequisiteScreenPreview(errors)
    } else {
        callback()
    }
}

/**
 * Shares its name with the public preview but takes a list, so calls are told apart by their
 * arguments.
 */
@Composable
private fun PrerequisiteScreenPreview(
    errors: List<String>

) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp)
    ) {
        TitleLarge("Error en prerequisitos")
        // A full-width, 1 dp line in the theme's outline colour separates the title from the list.
        Spacer(
            Modifier
                .fillMaxWidth()
                .padding(start = 0.dp, end = 0.dp)
                .background(MaterialTheme.colorScheme.outline)
                .height(1.dp)
        )
        LazyColumn(
            modifier = Modifier
                .padding(10.dp)
        ) {
            // Each message becomes its own lazy item: a small text plus an inset divider. With an
            // empty list, only the title and the closing instruction would show.
            errors.forEach {
                item {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 5.dp)
                    ) {
                        BodySmall(it)
                        Spacer(
                            Modifier
                                .fillMaxWidth()
                                .padding(start = 5.dp, top = 5.dp, end = 5.dp)
                                .background(MaterialTheme.colorScheme.outline)
                                .height(1.dp)
                        )
                    }
                }
            }
        }
        BodyLarge("Instale los prerequisitos y reinicie la aplicación")
    }
}

@Preview
@Composable
fun PrerequisiteScreenPreview() {
    // Calls the private overload with the same message format the real check builds, using
    // INVALID_ACCOUNT as the sample code.
    PrerequisiteScreenPreview(listOf("isGooglePlayServicesAvailable returns ${ConnectionResult.INVALID_ACCOUNT} : ConnectionResult"))
}
