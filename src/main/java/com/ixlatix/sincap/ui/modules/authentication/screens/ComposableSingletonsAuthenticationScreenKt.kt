/*
 * Holds one composable lambda that calls AuthenticationCompose with empty strings, no-op
 * callbacks, nulls and a fixed url.
 */
package com.ixlatix.sincap.ui.modules.authentication.screens

import androidx.compose.runtime.Composable

object ComposableSingletonsAuthenticationScreenKt {

  @JvmStatic
  internal val lambda1: @Composable() () -> Unit = {
    AuthenticationCompose(
      "",
      {  },
      null,
      "",
      {  },
      {  },
      {  },
      null,
      "http://some.url"
    )
  }
}
