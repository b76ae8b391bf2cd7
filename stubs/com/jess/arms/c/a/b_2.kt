// Stand-in for the MVPArms framework (not served by any registry): CacheType.
package com.jess.arms.c.a

/** What a cache is for, and how many entries it keeps. */
class b_2 private constructor(val maxSize: Int) {
    companion object {
        /** Per-activity cache. */
        @JvmField
        val d = b_2(80)

        /** The AppComponent's extras. */
        @JvmField
        val EXTRAS = b_2(500)
    }
}
