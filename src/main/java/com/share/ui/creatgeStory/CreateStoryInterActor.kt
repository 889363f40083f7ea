/*
 * Uploads a story as a multipart request and passes the outcome to the caller's output. The file
 * path is wrapped in a ProgressRequestBody that reports back to this same object. Output is told
 * the service is running before the call is queued. Retrofit's callback then splits results into
 * successful responses, non-2xx responses and transport failures.
 */
package com.share.ui.creatgeStory

import com.share.base.MVPBaseInteractorOutput
import com.share.models.BaseResponse
import com.share.network.RetroWeb
import com.share.network.ServiceApi
import com.share.utils.ProgressRequestBody

import java.io.File

import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateStoryInterActor : CreateStoryContract.InterActor, ProgressRequestBody.UploadCallbacks {

    override fun createStory(
        auth: String,
        fileType: String,
        file: String,
        desc: String?,
        interestedType: String,
        publishedFrom: String,
        lat: Double,
        lng: Double,
        output: MVPBaseInteractorOutput<BaseResponse>
    ) {
        // Shadows the path parameter, so from here on file is the File, and its name becomes the
        // form-data filename: /x/clip.mp4 gives clip.mp4.
        val file: File = File(file)
        val fileBody = ProgressRequestBody(file, this)
        val filePart = MultipartBody
            .Part.createFormData("file", file.name, fileBody)
        output.onServiceRunning()
        RetroWeb
            .getClient()
            .create(ServiceApi::class.java)
            .createStory(
                auth,
                fileType,
                desc,
                filePart,
                interestedType,
                publishedFrom,
                lat,
                lng
            )
            .enqueue(object : Callback<BaseResponse> {
                override fun onResponse(
                    call: Call<BaseResponse>,
                    response: Response<BaseResponse>
                ) {
                    // isSuccessful means HTTP 200 to 299; other codes still arrive here with an
                    // error body, not in onFailure.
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

    /**
     * Progress, error and finish notices from ProgressRequestBody land in these empty methods, so
     * none of them reach output.
     */
    override fun onProgressUpdate(percentage: Int) {
    }

    override fun onError() {
    }

    override fun onFinish() {
    }

}
