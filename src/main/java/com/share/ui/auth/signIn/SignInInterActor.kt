/*
 * Performs the sign-in call with Retrofit and routes the outcome to the given output.
 * onServiceRunning fires first, then exactly one of success, error or failure fires once the
 * asynchronous call completes.
 */
package com.share.ui.auth.signIn

import com.share.base.MVPBaseInteractorOutput
import com.share.models.user.UserResponse
import com.share.network.RetroWeb
import com.share.network.ServiceApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignInInterActor : SignInContract.InterActor {
    override fun signIn(deviceType: String, deviceToken: String, identifier: String ,password: String, output: MVPBaseInteractorOutput<UserResponse>) {
        output.onServiceRunning()
        // A new ServiceApi is created from the shared client on each call.
        val call = RetroWeb.getClient().create(ServiceApi::class.java).signIn(deviceType, deviceToken, identifier, password)
        call.enqueue(object : Callback<UserResponse> {
            override fun onResponse(call: Call<UserResponse>, response: Response<UserResponse>) {
                // Any non-2xx HTTP status goes to onResponseError; only transport errors or
                // exceptions reach onFailure.
                if (response.isSuccessful)
                    output.onResponseSuccess(response)
                else
                    output.onResponseError(response)
            }

            override fun onFailure(call: Call<UserResponse>, t: Throwable) {
                output.onResponseFailure(t)
            }
        })
    }
}
