/*
 * Makes Moshi use StateItemJsonAdapter, built with the Moshi instance, for StateItem only.
 */
package com.ixlatix.sincap.services.state.adapters

import com.ixlatix.sincap.services.serialization.SingleTypeJsonAdapterFactory
import com.ixlatix.sincap.services.state.StateItem

class StateItemJsonAdapterFactory : SingleTypeJsonAdapterFactory(StateItem::class.java, ::StateItemJsonAdapter)
