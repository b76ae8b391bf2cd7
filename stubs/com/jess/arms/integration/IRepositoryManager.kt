// Stand-in for the MVPArms framework (not served by any registry): IRepositoryManager.
package com.jess.arms.integration

/** Hands out the network services the models use. */
interface IRepositoryManager {
    /** The Retrofit service for [service], made once and then reused. */
    fun <T> obtainRetrofitService(service: Class<T>): T
}
