package com.ixlatix.sincap.services.stringprovider

import com.ixlatix.sincap.services.store.IStateControlledObject

/**
 * Resolves string resources by id.
 */
interface IStringResourceProvider : IStateControlledObject {

    /**
     * Gets a string resource
     *
     *
     * @param stringResourceId The identifying numeric value of the string, usual specified as R.string....
     *
     * @return The string value of the resource
     */
    fun getString(stringResourceId: Int): String
}
