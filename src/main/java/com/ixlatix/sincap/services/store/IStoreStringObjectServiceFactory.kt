/*
 * Builds a typed string-object service for one StoreObjectType from a Moshi adapter and a string
 * client.
 */
package com.ixlatix.sincap.services.store

import com.squareup.moshi.JsonAdapter

interface IStoreStringObjectServiceFactory : IStateControlledObject {
    fun <T> getInstance(type : StoreObjectType, jsonAdapter : JsonAdapter<T>, storeJsonObjectClient: IStoreStringObjectClient) : IStoreStringObjectService<T>
}
