// Stand-in for the MVPArms framework (not served by any registry): the cache.
package com.jess.arms.integration.cache

/** A size-bounded cache. */
interface Cache<K, V> {
    /** Puts [value] under [key]; returns the value it replaced. */
    fun put(key: K, value: V): V?

    /** Makes caches by type. */
    fun interface Factory {
        fun build(type: CacheType): Cache<Any, Any>
    }
}

/** Least-recently-used cache that holds at most [maxSize] entries. */
class LruCache<K, V>(private val maxSize: Int) : Cache<K, V> {
    private val map = object : LinkedHashMap<K, V>(16, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?) = size > maxSize
    }

    @Synchronized
    override fun put(key: K, value: V): V? = map.put(key, value)
}
