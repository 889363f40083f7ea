/*
 * Fetches the follow-us links with a request that takes no parameters. It signals
 * onServiceRunning, then success for a 2xx reply, error for other codes and failure when no reply
 * comes.
 */
package com.share.ui.followUs

import com.share.base.MVPBaseInteractorOutput
import com.share.models.followUs.FollowUsResponse
import com.share.network.RetroWeb
import com.share.network.ServiceApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FollowUsInterActor : FollowUsContract.InterActor {
    override fun followUs(output: MVPBaseInteractorOutput<FollowUsResponse>) {
        // Called synchronously, so the view shows progress before the request is even queued.
        output.onServiceRunning()
        RetroWeb.getClient().create(ServiceApi::class.java).followUs().enqueue(object : Callback<FollowUsResponse> {
            override fun onResponse(call: Call<FollowUsResponse>, response: Response<FollowUsResponse>) {
                if (response.isSuccessful)
                    output.onResponseSuccess(response)
                else
                    output.onResponseError(response)
            }

            override fun onFailure(call: Call<FollowUsResponse>, t: Throwable) {
                output.onResponseFailure(t)
            }
        })
    }
}
