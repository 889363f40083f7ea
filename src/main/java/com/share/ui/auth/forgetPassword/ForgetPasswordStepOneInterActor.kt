/*
 * Runs the two forgot-password requests through a ServiceApi built from RetroWeb's client. Each
 * method calls output.onServiceRunning synchronously, then enqueues the call. In the callback, a
 * 2xx response goes to onResponseSuccess and any other HTTP status goes to onResponseError. When
 * no response arrives, the throwable goes to onResponseFailure.
 */
package com.share.ui.auth.forgetPassword

import com.share.base.MVPBaseInteractorOutput
import com.share.models.BaseResponse
import com.share.network.RetroWeb
import com.share.network.ServiceApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgetPasswordStepOneInterActor : ForgetPasswordStepOneContract.InterActor {
    override fun forgetPassword(mobile: String, output: MVPBaseInteractorOutput<BaseResponse>) {

        // Called before enqueue, so progress shows before any callback can fire.
        output.onServiceRunning()

        RetroWeb.getClient()
            .create(ServiceApi::class.java)
            .forgetPassword(mobile)
            .enqueue(object : Callback<BaseResponse> {
                override fun onResponse(
                    call: Call<BaseResponse>,
                    response: Response<BaseResponse>
                ) {
                    // isSuccessful means a status from 200 to 299, so a 404 or 500 is routed to
                    // onResponseError with its error body.
                    if (response.isSuccessful)
                        output.onResponseSuccess(response)
                    else
                        output.onResponseError(response)
                }

                // Reached when no HTTP response is received, for example on a timeout or an
                // unreachable host.
                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    output.onResponseFailure(t)
                }

            })
    }

    override fun resetPassword(
        mobile: String,
        code: String,
        password: String,
        confirmPassword: String,
        output: MVPBaseInteractorOutput<BaseResponse>
    ) {
        output.onServiceRunning()

        // Only three values go to the API; confirmPassword is dropped at this point.
        RetroWeb.getClient()
            .create(ServiceApi::class.java)
            .resetPassword(mobile, code, password)
            .enqueue(object : Callback<BaseResponse> {
                override fun onResponse(
                    call: Call<BaseResponse>,
                    response: Response<BaseResponse>
                ) {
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
