/*
 * Sends the messages request through Retrofit and reports to the given output, first
 * onServiceRunning and then one of success, error or failure.
 */
package com.share.ui.main.fragments.messages

import com.share.base.MVPBaseInteractorOutput
import com.share.models.main.messages.MessagesResponse
import com.share.network.RetroWeb
import com.share.network.ServiceApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MessagesInterActor : MessagesContract.InterActor{

    override fun getMessages(auth: String, output: MVPBaseInteractorOutput<MessagesResponse>) {
        // Reported before enqueueing so progress shows before any response can arrive.
        output.onServiceRunning()
        RetroWeb.getClient().create(ServiceApi::class.java).getMessages(auth).enqueue(object : Callback<MessagesResponse>{
            override fun onResponse(call: Call<MessagesResponse>, response: Response<MessagesResponse>) {
                // A non-2xx status is a received response and goes to onResponseError; connection
                // or conversion problems reach onFailure instead.
                if (response.isSuccessful){
                    output.onResponseSuccess(response)
                }else{
                    output.onResponseError(response)
                }
            }

            override fun onFailure(call: Call<MessagesResponse>, t: Throwable) {
                output.onResponseFailure(t)
            }
        })
    }

}
