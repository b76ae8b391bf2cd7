// Stand-in for the MVPArms framework (not served by any registry): RepositoryManager.
package com.jess.arms.integration

import retrofit2.Retrofit

/** Makes each Retrofit service once from [retrofit] and hands out the same instance after that. */
class RepositoryManager(private val retrofit: () -> Retrofit) : IRepositoryManager {
    private val services = HashMap<Class<*>, Any>()

    override fun <T> obtainRetrofitService(service: Class<T>): T = synchronized(services) {
        service.cast(services.getOrPut(service) { retrofit().create(service) as Any })!!
    }
}
