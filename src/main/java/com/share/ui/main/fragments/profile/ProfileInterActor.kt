/*
 * Runs the profile network calls through Retrofit's ServiceApi and maps each outcome onto the
 * MVPBaseInteractorOutput callbacks. Both methods call onServiceRunning before queueing the
 * request. They then report exactly one outcome: success for a 2xx reply, error for any other HTTP
 * reply, or failure when no usable response arrives. The upload wraps the image file in a
 * ProgressRequestBody that reports back to this same object.
 */
package com.share.ui.main.fragments.profile

import com.share.base.MVPBaseInteractorOutput
import com.share.models.user.UserResponse
import com.share.network.RetroWeb
import com.share.network.ServiceApi
import com.share.utils.ProgressRequestBody
import java.io.File
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.Response

class ProfileInterActor : ProfileContract.InterActor, ProgressRequestBody.UploadCallbacks {

    override fun getProfile(
        auth: String,
        id: Int,
        output: MVPBaseInteractorOutput<UserResponse>
    ) {

        output.onServiceRunning()
        RetroWeb.getClient().create(ServiceApi::class.java).profile(
            auth,
            id
        ).enqueue(object : retrofit2.Callback<UserResponse> {

            override fun onResponse(call: Call<UserResponse>, response: Response<UserResponse>) {

                // isSuccessful means a status code in 200..299, so a 4xx or 5xx reply still
                // arrives in onResponse and goes to onResponseError, not onFailure.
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

    override fun updatePicture(
        auth: String,
        method: String,
        avatar: String,
        output: MVPBaseInteractorOutput<UserResponse>
    ) {
        val avatarFile = File(avatar)
        val imageBody = ProgressRequestBody(avatarFile, this)
        // The part is sent under the form field "avatar" with the file's own name, so a path
        // ending in photo.jpg uploads as photo.jpg.
        val requestImage = MultipartBody.Part.createFormData("avatar", avatarFile.name, imageBody)

        // This runs synchronously before the call is queued, so the progress state is set before
        // any result callback can fire.
        output.onServiceRunning()
        RetroWeb.getClient().create(ServiceApi::class.java).updatePicture(
            auth,
            method,
            requestImage
        ).enqueue(object : retrofit2.Callback<UserResponse> {

            override fun onResponse(call: Call<UserResponse>, response: Response<UserResponse>) {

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

    override fun onProgressUpdate(percentage: Int) {

    }

    override fun onError() {

    }

    override fun onFinish() {

    }
}
