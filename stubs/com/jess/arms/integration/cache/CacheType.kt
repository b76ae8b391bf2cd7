// Stand-in for the MVPArms framework (not served by any registry): CacheType.
package com.jess.arms.integration.cache

/** What a cache is for, and how many entries it keeps. */
class CacheType private constructor(val maxSize: Int) {
    companion object {
        /** Per-activity cache. */
        @JvmField
        val ACTIVITY_CACHE = CacheType(80)

        /** The AppComponent's extras. */
        @JvmField
        val EXTRAS = CacheType(500)
    }
}
