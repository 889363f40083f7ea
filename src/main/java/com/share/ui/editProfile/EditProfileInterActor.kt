/*
 * Runs the three edit-profile requests on Retrofit and reports each one through the given output
 * in the same order. onServiceRunning comes first, then exactly one of success, error or failure
 * when the queued call completes. Each call creates a fresh ServiceApi from RetroWeb's client. The
 * class has no fields, so nothing is shared between calls and requests can overlap.
 */
package com.share.ui.editProfile

import com.share.base.MVPBaseInteractorOutput
import com.share.models.BaseResponse
import com.share.models.user.UserResponse
import com.share.network.RetroWeb
import com.share.network.ServiceApi

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditProfileInterActor : EditProfileContract.InterActor {

    override fun updateProfile(
        auth: String, userName: String?, fullName: String?,
        email: String?, output: MVPBaseInteractorOutput<UserResponse>
    ) {
        // onServiceRunning fires synchronously before enqueue, so progress shows before any
        // network callback can run.
        output.onServiceRunning()
        RetroWeb.getClient().create(ServiceApi::class.java)
            .updateProfile(auth, "PUT", userName, fullName, email)
            .enqueue(object : Callback<UserResponse> {
                override fun onResponse(
                    call: Call<UserResponse>,
                    response: Response<UserResponse>
                ) {
                    // Non-2xx statuses go to onResponseError, which relies on an error body;
                    // exceptions such as a lost connection reach onFailure instead.
                    if (response.isSuccessful) {
                        output.onResponseSuccess(response)
                    } else {
                        output.onResponseError(response)
                    }
                }

                override fun onFailure(call: Call<UserResponse>, t: Throwable) {
                    output.onResponseFailure(t)
                }
            })
    }

    override fun changeMobile(
        auth: String,
        mobile: String,
        output: MVPBaseInteractorOutput<BaseResponse>
    ) {
        // Follows the same running-then-result sequence as updateProfile, for a BaseResponse
        // reply.
        output.onServiceRunning()
        RetroWeb.getClient().create(ServiceApi::class.java)
            .changeMobile(auth, mobile)
            .enqueue(object : Callback<BaseResponse> {
                override fun onResponse(
                    call: Call<BaseResponse>,
                    response: Response<BaseResponse>
                ) {
                    if (response.isSuccessful) {
                        output.onResponseSuccess(response)
                    } else {
                        output.onResponseError(response)
                    }
                }

                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    output.onResponseFailure(t)
                }
            })

    }

    override fun verifyMobile(
        auth: String,
        code: String,
        output: MVPBaseInteractorOutput<BaseResponse>
    ) {
        // The code string is sent unchanged, with no local validation.
        output.onServiceRunning()
        RetroWeb.getClient().create(ServiceApi::class.java)
            .verifyMobile(auth, code)
            .enqueue(object : Callback<BaseResponse> {
                override fun onResponse(
                    call: Call<BaseResponse>,
                    response: Response<BaseResponse>
                ) {
                    if (response.isSuccessful) {
                        output.onResponseSuccess(response)
                    } else {
                        output.onResponseError(response)
                    }
                }

                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    output.onResponseFailure(t)
                }
            })
    }

}
