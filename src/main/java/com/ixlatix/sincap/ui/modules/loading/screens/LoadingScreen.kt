/*
 * Draws the loading screen from two StateFlows of LoadingViewModel: the current step text and the
 * error. Each is collected as Compose state, so every new value recomposes the column. The logo
 * stays fixed at the top, with a spinner and the step text below it while error is null, or an
 * ErrorThrowable once it is set.
 */
package com.ixlatix.sincap.ui.modules.loading.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.R
import com.ixlatix.sincap.ui.components.ErrorThrowable
import com.ixlatix.sincap.ui.components.texts.BodyLarge
import com.ixlatix.sincap.viewmodels.loading.LoadingViewModel

/**
 * Shown while the bootstrap loads: the step it is on, or the error that stopped it.
 */
@Composable
fun LoadingScreen(loadingViewModel: LoadingViewModel) {
    // collectAsState without an initial value starts from the StateFlow's current value, so the
    // first frame already shows the step the view model is on.
    val currentAction by loadingViewModel.currentAction.collectAsState()
    val error by loadingViewModel.error.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(20.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The app name doubles as the logo's content description for screen readers.
        Image(
            painter = painterResource(id = R.drawable.logo),
            contentDescription = stringResource(id = R.string.app_name),
            modifier = Modifier
                .fillMaxWidth()
                .height(100.dp)
        )
        Spacer(Modifier.height(20.dp))
        // A failed load stops the spinner and shows the error in its place.
        if (error == null) {
            CircularProgressIndicator(modifier = Modifier.size(50.dp), strokeWidth = 2.dp)
            Spacer(Modifier.height(10.dp))
            // currentAction is shown as it comes, with no formatting here.
            BodyLarge(currentAction)
        } else {
            // The spinner and step text stay hidden for as long as error stays non-null.
            ErrorThrowable(error)
        }
    }
}
