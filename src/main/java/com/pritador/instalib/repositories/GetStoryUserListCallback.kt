package com.pritador.instalib.repositories

import android.util.Log
import androidx.lifecycle.t
import com.pritador.instalib.models.StoryUserListResponseModel
import retrofit2.d_2
import retrofit2.f_2
import retrofit2.s

/**
 * Forwards the response to data unchanged, without any checks on it.
 */
class GetStoryUserListCallback internal constructor(private val data: t<StoryUserListResponseModel>) :
    f_2<StoryUserListResponseModel> {
    override fun onResponse(call: d_2<StoryUserListResponseModel>, response: s<StoryUserListResponseModel>) {
        data.o(response.a())
    }

    /**
     * Logs under "userDetail" as the other callbacks do. data is not updated on failure.
     */
    override fun onFailure(call: d_2<StoryUserListResponseModel>, t: Throwable) {
        Log.d("userDetail", t.localizedMessage)
        t.printStackTrace()
    }
}
