/*
 * Fetches a user profile by token and id over Retrofit, then routes the outcome to the given
 * output callback.
 */
package com.share.ui.viewProfile

import com.share.base.MVPBaseInteractorOutput
import com.share.models.user.UserResponse
import com.share.network.RetroWeb
import com.share.network.ServiceApi

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ViewProfileInterActor : ViewProfileContract.InterActor {
    override fun getProfile(
        auth: String,
        id: Int,
        output: MVPBaseInteractorOutput<UserResponse>
    ) {
        // Reported before the call is queued, so the caller can show progress ahead of any reply.
        output.onServiceRunning()

        RetroWeb.getClient().create(ServiceApi::class.java).profile(auth, id)
            .enqueue(object : Callback<UserResponse> {
                override fun onResponse(
                    call: Call<UserResponse>,
                    response: Response<UserResponse>
                ) {
                    // A non-2xx HTTP reply goes to onResponseError with the whole response;
                    // onFailure gets network errors and exceptions raised while the request or
                    // reply was handled.
                    if (response.isSuccessful)
                        output.onResponseSuccess(response)
                    else output.onResponseError(response)
                }

                override fun onFailure(call: Call<UserResponse>, t: Throwable) =
                    output.onResponseFailure(t)

            })
    }
}
