/*
 * Sends the two phone-verification requests: one resends a code to a mobile number and the other
 * checks a code for it, and both are answered with a BaseResponse. Each signals onServiceRunning
 * before enqueueing. It then reports exactly one of success for 2xx, error for other HTTP codes,
 * or failure.
 */
package com.share.ui.auth.vervication

import com.share.base.MVPBaseInteractorOutput
import com.share.models.BaseResponse
import com.share.network.RetroWeb
import com.share.network.ServiceApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VerifyMobileInterActor : VerifyMobileContract.InterActor {

    /**
     * Only the mobile is sent, and every call queues a new request; nothing here limits repeats.
     */
    override fun resend(mobile: String, output: MVPBaseInteractorOutput<BaseResponse>) {
        output.onServiceRunning()
        RetroWeb.getClient().create(ServiceApi::class.java).resendCode(mobile)
            .enqueue(object : Callback<BaseResponse> {
                override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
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

    override fun verify(mobile: String, code: String, output: MVPBaseInteractorOutput<BaseResponse>) {
        output.onServiceRunning()
        // mobile and code are both Strings passed by position, so their order has to match
        // ServiceApi.verify.
        RetroWeb.getClient().create(ServiceApi::class.java).verify(mobile, code)
            .enqueue(object : Callback<BaseResponse> {
                override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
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
