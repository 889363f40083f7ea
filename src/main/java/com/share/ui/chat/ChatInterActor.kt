/*
 * Runs the chat network calls through the Retrofit ServiceApi built from RetroWeb's client. Each
 * call first signals onServiceRunning and then enqueues the request asynchronously. An HTTP status
 * of 200 to 299 goes to onResponseSuccess, any other HTTP status goes to onResponseError, and a
 * call that gets no usable response goes to onResponseFailure. Media sends wrap a local file in a
 * ProgressRequestBody and send it as a multipart part, with this class as the upload callback.
 */
package com.share.ui.chat

import com.share.base.MVPBaseInteractorOutput
import com.share.models.chat.AddMessageResponse
import com.share.models.chat.ChatResponse
import com.share.network.RetroWeb
import com.share.network.ServiceApi
import com.share.utils.ProgressRequestBody

import java.io.File

import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChatInterActor : ChatContract.InterActor, ProgressRequestBody.UploadCallbacks {

    override fun showMessages(
        auth: String,
        userId: Int,
        output: MVPBaseInteractorOutput<ChatResponse>
    ) {

        // Signalling before enqueue lets the output show its running state before any callback can
        // arrive.
        output.onServiceRunning()

        RetroWeb.getClient().create(ServiceApi::class.java).showMessages(auth, userId).enqueue(object :
            Callback<ChatResponse> {
            override fun onResponse(call: Call<ChatResponse>, response: Response<ChatResponse>) {
                // isSuccessful is true only for codes 200 to 299; for example, a 404 still reaches
                // onResponseError, which gets the whole response.
                if (response.isSuccessful) {

                    output.onResponseSuccess(response)

                } else {

                    output.onResponseError(response)


                }
            }

            // Retrofit calls onFailure when no HTTP response is processed, for example on a lost
            // connection or a timeout.
            override fun onFailure(call: Call<ChatResponse>, t: Throwable) {


                output.onResponseFailure(t)

            }

        })

    }

    override fun sendMessage(
        auth: String,
        userId: Int,
        messageType: String,
        message: String,
        output: MVPBaseInteractorOutput<AddMessageResponse>
    ) {

        output.onServiceRunning()

        RetroWeb.getClient().create(ServiceApi::class.java)
            .sendMessages(auth, userId, messageType, message)
            .enqueue(object :
                Callback<AddMessageResponse> {
                override fun onResponse(
                    call: Call<AddMessageResponse>,
                    response: Response<AddMessageResponse>
                ) {
                    if (response.isSuccessful) {

                        output.onResponseSuccess(response)

                    } else {

                        output.onResponseError(response)


                    }
                }

                override fun onFailure(call: Call<AddMessageResponse>, t: Throwable) {


                    output.onResponseFailure(t)

                }

            })

    }

    override fun sendMediaMessage(
        auth: String,
        userId: Int,
        messageType: String,
        message: String,
        output: MVPBaseInteractorOutput<AddMessageResponse>
    ) {


        // File does not check that the path exists when it is built, so a bad path is not caught
        // at this point.
        val file = File(message)

        // Passing this registers the class as the upload's callback, so progress, error and finish
        // events from the body arrive in the three methods at the end of this class.
        val requestFile = ProgressRequestBody(file, this)

        // The form field is named "message" and uses the file's own name; for example, a path
        // ending in clip.mp4 is sent with the filename clip.mp4.
        val filePart =
            MultipartBody.Part.createFormData("message", file.name, requestFile)


        output.onServiceRunning()

        RetroWeb.getClient().create(ServiceApi::class.java)
            .sendMediaMessages(auth, userId, messageType, filePart)
            .enqueue(object :
                Callback<AddMessageResponse> {
                override fun onResponse(
                    call: Call<AddMessageResponse>,
                    response: Response<AddMessageResponse>
                ) {
                    if (response.isSuccessful) {

                        output.onResponseSuccess(response)

                    } else {

                        output.onResponseError(response)


                    }
                }

                override fun onFailure(call: Call<AddMessageResponse>, t: Throwable) {


                    output.onResponseFailure(t)

                }

            })

    }


    override fun onError() {

    }

    override fun onFinish() {

    }

    override fun onProgressUpdate(percentage: Int) {

    }

}
