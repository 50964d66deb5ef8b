/*
 * Publishes the untyped archive-media body to LiveData, or null when the answer has no body; a
 * failed call is only logged and sends observers nothing.
 */
package com.pritador.instalib.repositories

import android.util.Log
import androidx.lifecycle.MutableLiveData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetStoryArchieveMediasCallback internal constructor(private val data: MutableLiveData<Any?>) : Callback<Any?> {
    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
        data.value = response.body()
    }

    override fun onFailure(call: Call<Any?>, t: Throwable) {
        Log.d("userDetail", t.localizedMessage)
        t.printStackTrace()
    }
}
