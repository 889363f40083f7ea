/*
 * Fetches the public share list through Retrofit's ServiceApi, passing the type, the optional
 * coordinates and the page straight through. It calls onServiceRunning first, then reports success
 * for a 2xx reply, error for any other HTTP reply, or failure when no response arrives.
 */
package com.share.ui.main.fragments.share

import com.share.base.MVPBaseInteractorOutput
import com.share.models.main.share.ShareResponse
import com.share.network.RetroWeb
import com.share.network.ServiceApi
import retrofit2.Call
import retrofit2.Response

class ShareInterActor : ShareContract.InterActor {

    override fun getPublicShare(
        auth: String,
        type: String,
        lat: Double?,
        lng: Double?,
        page: Int?,
        output: MVPBaseInteractorOutput<ShareResponse>
    ) {

        output.onServiceRunning()
        // A ServiceApi proxy is created from RetroWeb's client on each call.
        RetroWeb.getClient().create(ServiceApi::class.java).getPublicShare(
            auth,
            type,
            lat,
            lng,
            page
        ).enqueue(object : retrofit2.Callback<ShareResponse> {

            override fun onResponse(call: Call<ShareResponse>, response: Response<ShareResponse>) {
                // A non-2xx status is still a response, so it goes to onResponseError rather than
                // onFailure.
                if (response.isSuccessful) {
                    output.onResponseSuccess(response)
                } else {
                    output.onResponseError(response)
                }
            }

            override fun onFailure(call: Call<ShareResponse>, t: Throwable) {
                output.onResponseFailure(t)
            }

        })
    }

}
