package com.pritador.instalib.repositories

import android.util.Log
import androidx.lifecycle.t
import com.pritador.instalib.models.StoryArchiveResponseModel
import retrofit2.d_2
import retrofit2.f_2
import retrofit2.s

/**
 * Passes the response through to data without checking or transforming it.
 */
class GetStoryArchieveCallback internal constructor(private val data: t<StoryArchiveResponseModel>) :
    f_2<StoryArchiveResponseModel> {
    override fun onResponse(call: d_2<StoryArchiveResponseModel>, response: s<StoryArchiveResponseModel>) {
        data.o(response.a())
    }

    /**
     * Only logs under the "userDetail" tag. data gets no value, so waiting observers keep their
     * previous state.
     */
    override fun onFailure(call: d_2<StoryArchiveResponseModel>, t: Throwable) {
        Log.d("userDetail", t.localizedMessage)
        t.printStackTrace()
    }
}
