/*
 * Adds a fixed set of client headers to each request it sees and otherwise passes the request on
 * as it was. RetrofitClient installs it on its cookie-free client, ahead of
 * InstagramHostInterceptor.
 */
package com.pritador.instalib

import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.Response

internal object AnonymousHeadersInterceptor: Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val bodyCache: RequestBody? = original.body

        // addHeader appends rather than replaces, so a header the request already has is sent
        // twice. OkHttp later replaces this JSON Content-Type with the body's own type whenever a
        // body declares one.
        val request = original.newBuilder()
            .addHeader(
                "User-Agent",
                "Instagram 136.0.0.34.124 (Linux; Android 8.0; ANE-LX1 Build/HUAWEIANE-LX1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.109 Mobile Safari/537.36"
            )
            .addHeader("Accept", "*/*")
            .addHeader("authority", "i.instagram.com/")
            .addHeader("Referer", "https://www.instagram.com/")
            .addHeader("x-ig-capabilities", "3w==")
            .addHeader("Accept-Language", "en-GB,en-US;q=0.8,en;q=0.6")
            .addHeader("Content-Type", "application/json")
            .method(original.method, bodyCache)
            .build()
        return chain.proceed(request)
    }
}
