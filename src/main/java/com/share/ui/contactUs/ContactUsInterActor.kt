/*
 * Sends the contact-us form to the server through Retrofit and reports the outcome to the
 * presenter's output callback.
 */
package com.share.ui.contactUs

import com.share.base.MVPBaseInteractorOutput
import com.share.models.BaseResponse
import com.share.network.RetroWeb
import com.share.network.ServiceApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ContactUsInterActor : ContactUsContract.InterActor {

    override fun contactUs(auth: String, title: String, content: String, output: MVPBaseInteractorOutput<BaseResponse>) {
        // Called before enqueue, so the presenter shows progress before any result can arrive.
        output.onServiceRunning()
        RetroWeb.getClient().create(ServiceApi::class.java).contactUs(auth, title, content).enqueue(object : Callback<BaseResponse> {

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {

                // isSuccessful means a 2xx status; other statuses go to onResponseError with their
                // error body, while network or conversion errors arrive in onFailure.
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
