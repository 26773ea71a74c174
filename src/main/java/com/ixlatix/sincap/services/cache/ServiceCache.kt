/*
 * Implements the string-keyed cache over androidx LruCache, keeping at most maxCacheSize entries
 * (5 by default) and dropping the least recently used one when a put exceeds that.
 */
package com.ixlatix.sincap.services.cache

import androidx.collection.LruCache

class ServiceCache<T : Any>(maxCacheSize: Int = 5) : ICache<T> {

    private val cache =
        object : LruCache<String, T>(maxCacheSize) {}


    override fun put(key: String, value: T) {
        cache.put(key, value)
    }

    override fun get(key: String): T? {

        // Returns null when the key is absent; a hit marks the entry as most recently used.
        return cache.get(key)
    }

    override fun remove(key: String) {
        cache.remove(key)
    }

    override fun clear() {
        cache.evictAll()
    }

}
