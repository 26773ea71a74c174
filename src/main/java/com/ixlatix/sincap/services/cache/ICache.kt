/*
 * Generic string-keyed cache contract: store, look up, remove one entry, or empty it.
 */
package com.ixlatix.sincap.services.cache

interface ICache<T> {


    fun put(key: String, value: T)
    fun get(key: String): T?

    fun remove(key: String)
    fun clear()
}
