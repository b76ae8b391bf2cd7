// Stand-in for the MVPArms framework (not served by any registry): IRepositoryManager.
package com.jess.arms.c

/** Hands out the network services the models use. */
interface g {
    /** The Retrofit service for [service], made once and then reused. */
    fun <T> a(service: Class<T>): T
}
