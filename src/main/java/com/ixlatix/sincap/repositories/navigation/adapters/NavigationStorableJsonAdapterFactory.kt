/*
 * Registers NavigationStorable with its same-package adapter NavigationStorableJsonAdapter through
 * SingleTypeJsonAdapterFactory, adding no members of its own.
 */
package com.ixlatix.sincap.repositories.navigation.adapters

import com.ixlatix.sincap.repositories.navigation.storable.NavigationStorable
import com.ixlatix.sincap.services.serialization.SingleTypeJsonAdapterFactory

class NavigationStorableJsonAdapterFactory : SingleTypeJsonAdapterFactory(NavigationStorable::class.java, ::NavigationStorableJsonAdapter)
