/*
 * Binds PreciosEspacioSyncItem to PreciosEspacioSyncItemJsonAdapter through
 * SingleTypeJsonAdapterFactory, with the adapter resolved from this same package.
 */
package com.ixlatix.sincap.forms.models.preciosespacios.sync.adapters

import com.ixlatix.sincap.forms.models.preciosespacios.sync.PreciosEspacioSyncItem
import com.ixlatix.sincap.services.serialization.SingleTypeJsonAdapterFactory

class PreciosEspacioSyncItemJsonAdapterFactory : SingleTypeJsonAdapterFactory(PreciosEspacioSyncItem::class.java, ::PreciosEspacioSyncItemJsonAdapter)
