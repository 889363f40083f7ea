/*
 * Builds the Retrofit call for the about text or for the terms, then hands both to one enqueue
 * helper. The helper reports the start of the call and its single outcome to the presenter's
 * output.
 */
package com.share.ui.aboutApp

import com.share.base.MVPBaseInteractorOutput
import com.share.models.aboutApp.AboutAppResponse
import com.share.network.RetroWeb
import com.share.network.ServiceApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AboutAppInterActor : AboutAppContract.InterActor {

    override fun aboutApp(output: MVPBaseInteractorOutput<AboutAppResponse>) {
        enqueue(RetroWeb.getClient().create(ServiceApi::class.java).about(), output)
    }

    override fun terms(output: MVPBaseInteractorOutput<AboutAppResponse>) {
        enqueue(RetroWeb.getClient().create(ServiceApi::class.java).terms(), output)
    }

    private fun enqueue(call: Call<AboutAppResponse>, output: MVPBaseInteractorOutput<AboutAppResponse>) {
        // onServiceRunning fires before the request is queued, so progress can show before any
        // reply arrives.
        output.onServiceRunning()
        call.enqueue(object : Callback<AboutAppResponse> {
            override fun onResponse(call: Call<AboutAppResponse>, response: Response<AboutAppResponse>) {
                // A non-2xx reply goes to onResponseError, not to onResponseFailure; failure means
                // no reply at all.
                if (response.isSuccessful)
                    output.onResponseSuccess(response)
                else
                    output.onResponseError(response)
            }

            override fun onFailure(call: Call<AboutAppResponse>, t: Throwable) {
                output.onResponseFailure(t)
            }
        })
    }
}
