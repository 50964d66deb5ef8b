/*
 * Declares the two calls made through RetrofitClient's cookie-free client. Both use absolute URLs,
 * so the API base URL plays no part.
 */
package com.pritador.instalib.api

import com.pritador.instalib.models.AnonymousUserInfoResponseModel
import com.pritador.instalib.models.UserTopSearchResponseModel
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface AnonymousInstaApi {

    @GET("https://www.instagram.com/web/search/topsearch/?context=blended&rank_token=0.4030228165228227&include_reel=true")
    fun userWebSearch(@Query("query") userName: String): Call<UserTopSearchResponseModel>

    /**
     * Retrofit URL-encodes userName before inserting it as a path segment.
     */
    @GET("https://www.instagram.com/{user_name}/?__a=1")
    fun getUserInfo(@Path("user_name") userName: String): Call<AnonymousUserInfoResponseModel>
}
