package com.rj.huangli.constant

import com.app.http.SimpleCallback
import com.rj.huangli.http.api.ApiServiceHolder

/**
 * Tells the server which feature the user opened (actionType 1 fortune, 2 lucky day, 3 dream
 * detail), through the UserTagCollect request; the answer is not used.
 */
object ApiRequester {

    fun sendRequest(actionType: Int) {
        ApiServiceHolder.getApiService().reportUserAction(actionType.toString()).enqueue(object : SimpleCallback<Any>() {})
    }
}
