package com.pritador.instalib.repositories

import android.util.Log
import androidx.lifecycle.t
import retrofit2.d_2
import retrofit2.f_2
import retrofit2.s

/**
 * Passes the response through unchanged to data, with no parsing or validation.
 */
class GetStoryArchieveMediasCallback internal constructor(private val data: t<Any?>) : f_2<Any?> {
    override fun onResponse(call: d_2<Any?>, response: s<Any?>) {
        data.o(response.a())
    }

    /**
     * Logs and returns. data receives nothing on failure.
     */
    override fun onFailure(call: d_2<Any?>, t: Throwable) {
        Log.d("userDetail", t.localizedMessage)
        t.printStackTrace()
    }
}
