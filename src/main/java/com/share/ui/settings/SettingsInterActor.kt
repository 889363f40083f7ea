/*
 * Runs the settings screen's three requests: loading a profile, logging out and updating privacy,
 * each with the auth string first. All three follow one pattern. onServiceRunning is called before
 * enqueue. Then onResponseSuccess handles a 2xx reply, onResponseError any other HTTP code, and
 * onResponseFailure the case where no reply is converted. Profile and privacy replies share the
 * UserResponse type; logout gets a BaseResponse.
 */
package com.share.ui.settings

import com.share.base.MVPBaseInteractorOutput
import com.share.models.BaseResponse
import com.share.models.user.UserResponse
import com.share.network.RetroWeb
import com.share.network.ServiceApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SettingsInterActor : SettingsContract.InterActor {

    /**
     * Loads the user with this id; auth and id are passed on unchanged.
     */
    override fun getProfile(auth: String, id: Int, output: MVPBaseInteractorOutput<UserResponse>) {
        output.onServiceRunning()
        RetroWeb.getClient().create(ServiceApi::class.java).profile(auth, id)
            .enqueue(object : Callback<UserResponse> {
                override fun onResponse(call: Call<UserResponse>, response: Response<UserResponse>) {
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

    /**
     * deviceType and deviceToken are passed through as given. Both are Strings next to auth, so
     * their order has to match ServiceApi.logOut.
     */
    override fun logOut(auth: String, deviceType: String, deviceToken: String, output: MVPBaseInteractorOutput<BaseResponse>) {
        output.onServiceRunning()
        RetroWeb.getClient().create(ServiceApi::class.java).logOut(auth, deviceType, deviceToken)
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

    /**
     * Answers with a UserResponse like getProfile, not a BaseResponse. auth, method and privacy
     * are three Strings in a row, so swapping them still compiles.
     */
    override fun updatePrivacy(auth: String, method: String, privacy: String, output: MVPBaseInteractorOutput<UserResponse>) {
        output.onServiceRunning()
        RetroWeb.getClient().create(ServiceApi::class.java).updatePrivacy(auth, method, privacy)
            .enqueue(object : Callback<UserResponse> {
                override fun onResponse(call: Call<UserResponse>, response: Response<UserResponse>) {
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
