/*
 * Sends the delete-story request through Retrofit and reports the outcome to the given output.
 * onServiceRunning fires before the request is queued.
 */
package com.share.ui.main.playStory

import com.share.base.MVPBaseInteractorOutput
import com.share.models.BaseResponse
import com.share.network.RetroWeb
import com.share.network.ServiceApi

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PlayStoryInterActor : PlayStoryContract.InterActor {
    override fun deleteStory(
        auth: String,
        storyId: Int,
        output: MVPBaseInteractorOutput<BaseResponse>
    ) {
        output.onServiceRunning()
        // enqueue runs the call asynchronously, so deleteStory returns before any output callback
        // runs.
        RetroWeb.getClient().create(ServiceApi::class.java).deleteStory(auth, storyId)
            .enqueue(object : Callback<BaseResponse> {
                override fun onResponse(
                    call: Call<BaseResponse>,
                    response: Response<BaseResponse>
                ) {
                    // A successful HTTP status goes to onResponseSuccess and any other status to
                    // onResponseError. Failures with no HTTP response at all arrive in onFailure
                    // below.
                    if (response.isSuccessful)
                        output.onResponseSuccess(response)
                    else
                        output.onResponseError(response)
                }

                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    output.onResponseFailure(t)
                }

            })
    }
}
