/*
 * Builds two Retrofit services over two separate OkHttp clients. One client adds app headers plus
 * the cookie string passed to the constructor; the other sends only the fixed anonymous headers.
 * Both clients add their headers before InstagramHostInterceptor runs, resolve relative paths
 * against the same API base and deliver enqueue callbacks on the Android main thread. All of this
 * wiring happens in init, so both service fields are ready once construction returns.
 */
package com.pritador.instalib

import android.os.Handler
import android.os.Looper
import com.pritador.instalib.api.AnonymousInstaApi
import com.pritador.instalib.api.StatisticsApi
import okhttp3.OkHttpClient
import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

/**
 * cookies is sent verbatim as the Cookie header of every statisticsApi request; nothing here
 * parses or checks it.
 */
class RetrofitClient(private val cookies: String){

    val statisticsApi: StatisticsApi
    val anonymousInstaApi: AnonymousInstaApi

    init {
        val okBuilder = OkHttpClient.Builder()
        // Only this client sets timeouts; the anonymous client below keeps OkHttp's defaults.
        okBuilder.connectTimeout(1, TimeUnit.MINUTES)
        okBuilder.readTimeout(30, TimeUnit.SECONDS)
        okBuilder.writeTimeout(15, TimeUnit.SECONDS)
        okBuilder.addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val original = chain.request()
                val bodyCache: RequestBody? = original.body

                val request = original.newBuilder()
                    .addHeader(
                        "User-Agent",
                        "Instagram 136.0.0.34.124 (Linux; Android 9.0; ANE-LX1 Build/HUAWEIANE-LX1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.109 Mobile Safari/537.36"
                    )
                    .addHeader("Accept", "*/*")
                    .addHeader("authority", "i.instagram.com/")
                    .addHeader("Referer", "https://www.instagram.com/")
                    .addHeader("X-IG-Capabilities", "3brTvwM=")
                    .addHeader("X-IG-App-ID", "YOUR_IG_APP_ID")
                    .addHeader("Accept-Language", "en-GB,en-US;q=0.8,en;q=0.6")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Cookie", cookies)
                    .method(original.method, bodyCache)
                    .build()
                return chain.proceed(request)
            }
        })
        // Application interceptors run in the order they were added, so InstagramHostInterceptor
        // receives the request with the headers above already attached.
        okBuilder.addInterceptor(InstagramHostInterceptor)
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BODY
        // Callbacks run on the main thread, where they hand their answers to LiveData.
        val mainThread = Handler(Looper.getMainLooper())
        val builder = Retrofit.Builder()
        // Only enqueue callbacks go through this executor; execute() still returns on the calling
        // thread.
        builder.callbackExecutor { mainThread.post(it) }
        // Relative paths such as accounts/current_user resolve under this base. Absolute URLs in
        // the interfaces bypass it.
        builder.baseUrl("https://i.instagram.com/api/v1/")
        builder.addConverterFactory(GsonConverterFactory.create())
        builder.addConverterFactory(ScalarsConverterFactory.create())
        builder.client(okBuilder.build())

        statisticsApi = builder.build().create(StatisticsApi::class.java)

        //Without Auth
        val okBuilderWithoutAuth = OkHttpClient.Builder()
        // This client shares mainThread and the host interceptor with the client above but never
        // adds a Cookie header, so anonymousInstaApi requests carry no session.
        okBuilderWithoutAuth.addInterceptor(AnonymousHeadersInterceptor)
        okBuilderWithoutAuth.addInterceptor(InstagramHostInterceptor)

        val builderWithoutAuth = Retrofit.Builder()
        builderWithoutAuth.callbackExecutor { mainThread.post(it) }
        builderWithoutAuth.baseUrl("https://i.instagram.com/api/v1/")
        builderWithoutAuth.addConverterFactory(GsonConverterFactory.create())
        builderWithoutAuth.client(okBuilderWithoutAuth.build())

        anonymousInstaApi = builderWithoutAuth.build().create(AnonymousInstaApi::class.java)
    }

    companion object {
        const val INSTAGRAM_IG_SIG_KEY = "YOUR_IG_SIG_KEY"
        /**
         * Default value of the ig_sig_key_version form field in StatisticsApi's signed POST calls.
         */
        const val INSTAGRAM_SIG_KEY_VERSION = 4
    }

}
