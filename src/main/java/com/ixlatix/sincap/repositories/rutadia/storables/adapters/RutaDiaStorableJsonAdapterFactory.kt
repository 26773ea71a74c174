/*
 * Registers RutaDiaStorable with its same-package adapter RutaDiaStorableJsonAdapter through
 * SingleTypeJsonAdapterFactory, adding no members of its own.
 */
package com.ixlatix.sincap.repositories.rutadia.storables.adapters

import com.ixlatix.sincap.repositories.rutadia.storables.RutaDiaStorable
import com.ixlatix.sincap.services.serialization.SingleTypeJsonAdapterFactory

class RutaDiaStorableJsonAdapterFactory : SingleTypeJsonAdapterFactory(RutaDiaStorable::class.java, ::RutaDiaStorableJsonAdapter)
