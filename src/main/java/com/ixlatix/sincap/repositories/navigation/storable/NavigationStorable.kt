/*
 * Snapshot of navigation state: a StateItem backstack plus the current item, which is stored under
 * the JSON key "currentRoute".
 */
package com.ixlatix.sincap.repositories.navigation.storable

import com.ixlatix.sincap.services.state.StateItem
import com.squareup.moshi.Json

data class NavigationStorable(
  @Json(name = "backstack") val backstack: List<StateItem>,
  @Json(name = "currentRoute") val currentState: StateItem,
)
