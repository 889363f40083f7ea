/*
 * Sends the posts request with Retrofit and reports back through the given output.
 * onServiceRunning fires before the call is queued, and then Retrofit delivers exactly one of
 * onResponse or onFailure.
 */
package com.share.ui.main.myPosts

import com.share.base.MVPBaseInteractorOutput
import com.share.models.main.share.ShareResponse
import com.share.network.RetroWeb
import com.share.network.ServiceApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyPostsInterActor : MyPostsContract.InterActor {
    override fun myPosts(
        auth: String,
        userId: Int,
        output: MVPBaseInteractorOutput<ShareResponse>
    ) {
        output.onServiceRunning()
        // A new ServiceApi proxy is created on every call.
        val apiInterface = RetroWeb.getClient().create(ServiceApi::class.java)
        apiInterface.myPosts(
            auth, userId
        )
            .enqueue(object : Callback<ShareResponse> {
                override fun onFailure(call: Call<ShareResponse>, t: Throwable) {
                    output.onResponseFailure(t)
                }

                override fun onResponse(
                    call: Call<ShareResponse>,
                    response: Response<ShareResponse>
                ) {
                    // isSuccessful means an HTTP 2xx status. Any other status, such as 404, goes
                    // to onResponseError with the raw response, so the caller can read its error
                    // body.
                    if (response.isSuccessful) {
                        output.onResponseSuccess(response)
                    } else {
                        output.onResponseError(response)
                    }
                }

            })
    }
}
