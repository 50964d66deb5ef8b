/*
 * Publishes the story user list answer to LiveData; a non-success answer has no body, so observers
 * get null. Call failures are only logged and leave the last value in place.
 */
package com.pritador.instalib.repositories

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.pritador.instalib.models.StoryUserListResponseModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetStoryUserListCallback internal constructor(private val data: MutableLiveData<StoryUserListResponseModel>) :
    Callback<StoryUserListResponseModel> {
    override fun onResponse(call: Call<StoryUserListResponseModel>, response: Response<StoryUserListResponseModel>) {
        data.value = response.body()
    }

    override fun onFailure(call: Call<StoryUserListResponseModel>, t: Throwable) {
        Log.d("userDetail", t.localizedMessage)
        t.printStackTrace()
    }
}
