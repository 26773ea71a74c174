/*
 * Holds fixed composable lambdas that nest into each other. lambda_3 wraps lambda_2 in a Surface,
 * and lambda_2 hands lambda_1 to PermissionRequestScreen.
 */
package com.ixlatix.sincap.ui.modules.prerequisite.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import com.ixlatix.sincap.ui.components.texts.BodyLarge

internal object ComposableSingletonsPermissionRequestScreenKt {
  @JvmField
  val lambda_1: @Composable () -> Unit = {
    BodyLarge(
      text = "Permisos asignados"
    )
  }

  /**
   * Builds a one-entry list whose permission and description are both "GPS", and passes lambda_1
   * as the second argument.
   */
  @JvmField
  val lambda_2: @Composable () -> Unit = {
    PermissionRequestScreen(
      arrayListOf<PermissionModel>(
        PermissionModel(
              permission = arrayListOf("GPS"),
              description = "GPS"
          )
      ),
      lambda_1
    )
  }

  /**
   * Gives lambda_2 the theme's surface colour as its background.
   */
  @JvmField
  val lambda_3: @Composable () -> Unit = {
    Surface(
      color = MaterialTheme.colorScheme.surface,
      content = lambda_2
    )
  }
}
