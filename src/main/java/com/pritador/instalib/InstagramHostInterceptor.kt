package com.pritador.instalib

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends every request meant for Instagram's hosts to the scheme, host and port that the system
 * property instalib.host names (for example http://127.0.0.1:8089), path and query kept. Unset,
 * nothing changes.
 */
internal object InstagramHostInterceptor : Interceptor {
    /**
     * Only these two hosts are redirected. Requests to any other host go out unchanged even when
     * the property is set.
     */
    private val instagramHosts = setOf("i.instagram.com", "www.instagram.com")

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Read on every request, so setting or clearing the property takes effect without
        // rebuilding the client. A value that does not parse as an http or https url gives null
        // and leaves the request alone.
        val host = System.getProperty("instalib.host")?.toHttpUrlOrNull()
        if (host == null || request.url.host !in instagramHosts) {
            return chain.proceed(request)
        }
        val url = request.url.newBuilder().scheme(host.scheme).host(host.host).port(host.port).build()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
