package com.rj.huangli.constant

import com.app.http.Call
import com.app.http.Callback
import com.rj.huangli.http.api.ApiServiceHolder

/**
 * Tells the server which feature the user opened (the UserTagCollect action type: 1 fortune,
 * 2 lucky-day result, 3 dream detail). Fire and forget: the answer and any failure are ignored.
 */
object ApiRequester {
    fun sendRequest(actionType: Int) {
        // The type is sent as a decimal string, for example 2 becomes "2". Nothing is retried on
        // failure.
        ApiServiceHolder.getApiService().reportUserAction(actionType.toString()).enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>?, response: Any?) {}
            override fun onFailure(call: Call<Any>?, throwable: Throwable?) {}
        })
    }
}
