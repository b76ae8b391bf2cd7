// Stand-in for RetrofitUrlManager (me.jessyan.retrofiturlmanager, not served by any registry).
package me.jessyan.retrofiturlmanager

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.ConcurrentHashMap

/**
 * Points requests at other servers at run time. A request with a "Domain-Name" header goes to that
 * domain's URL (the header is removed); other requests go to the global domain when one is set.
 * The scheme, host and port come from the domain URL; a domain URL with a path stands for a base
 * URL of the same depth, so its path segments replace as many leading segments of the request's
 * path.
 */
class RetrofitUrlManager private constructor() {
    private val domains = ConcurrentHashMap<String, HttpUrl>()
    @Volatile
    private var globalDomain: HttpUrl? = null

    private val interceptor = Interceptor { chain -> chain.proceed(rewrite(chain.request())) }

    /** Maps [domainName] to [domainUrl]; null removes the mapping. */
    fun putDomain(domainName: String, domainUrl: String?) {
        if (domainUrl == null) domains.remove(domainName) else domains[domainName] = HttpUrl.get(domainUrl)
    }

    /** Sets (null: clears) the URL of requests that name no domain. */
    fun setGlobalDomain(globalDomain: String?) {
        this.globalDomain = globalDomain?.let { HttpUrl.get(it) }
    }

    /** Adds the rewriting interceptor to [builder]. */
    fun with(builder: OkHttpClient.Builder): OkHttpClient.Builder = builder.addInterceptor(interceptor)

    private fun rewrite(request: Request): Request {
        val name = request.header(DOMAIN_NAME)
        val domain = name?.let { domains[it] } ?: globalDomain
                ?: return request.newBuilder().removeHeader(DOMAIN_NAME).build()
        val url = request.url()
        val prefix = domain.encodedPathSegments().filter { it.isNotEmpty() }
        val path = prefix + url.encodedPathSegments().drop(prefix.size)
        val newUrl = url.newBuilder()
                .scheme(domain.scheme())
                .host(domain.host())
                .port(domain.port())
                .encodedPath("/" + path.joinToString("/"))
                .build()
        return request.newBuilder().removeHeader(DOMAIN_NAME).url(newUrl).build()
    }

    companion object {
        private const val DOMAIN_NAME = "Domain-Name"
        private val instance = RetrofitUrlManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
