/*
 * Publishes the story archive answer to LiveData as Retrofit delivers it, and an answer without a
 * body publishes null. Call failures are only logged under the userDetail tag and leave the
 * LiveData unchanged.
 */
package com.pritador.instalib.repositories

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.pritador.instalib.models.StoryArchiveResponseModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetStoryArchieveCallback internal constructor(private val data: MutableLiveData<StoryArchiveResponseModel>) :
    Callback<StoryArchiveResponseModel> {
    override fun onResponse(call: Call<StoryArchiveResponseModel>, response: Response<StoryArchiveResponseModel>) {
        data.value = response.body()
    }

    override fun onFailure(call: Call<StoryArchiveResponseModel>, t: Throwable) {
        Log.d("userDetail", t.localizedMessage)
        t.printStackTrace()
    }
}
