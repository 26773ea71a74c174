/*
 * Holds a prebuilt composable lambda that renders RouteStateCompose with fixed sample data. The
 * constant key and untracked flag let Compose keep a single instance, and the cast exposes it as a
 * plain Composer/Int function.
 */
package com.ixlatix.sincap.ui.modules.rutadiaestatus.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

import com.ixlatix.sincap.services.httpservices.dtos.rutadia.RutaDiaEstatusResponse
import com.ixlatix.sincap.utils.localdate.LocalDateUtils

// Sample route status screen with a fixed response and no origin points
@Suppress("UNCHECKED_CAST")
internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -1363429877,
    tracked = false,
    block = @Composable {
        // The date comes from LocalDateUtils.now() each time this block composes, so the shown
        // date changes with the current day. The long message exercises text wrapping, and the
        // callbacks do nothing.
        RouteStateCompose(
            null,
            null,
            RutaDiaEstatusResponse(
                true,
                false,
                LocalDateUtils.now(),
                "some message mnuy fdslfssd fdsa fdsf dsa fdas fsad fdsa fsadf fdsaf sda"
            ),
            {},
            emptyList(),
            {},
            null
        )
    }
) as Function2<Composer, Int, Unit>
