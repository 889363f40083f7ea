/*
 * Sends the posts request through the shared Retrofit client and reports the outcome to the given
 * output object. onServiceRunning is called before the call is queued, and exactly one of the
 * three result callbacks follows.
 */
package com.share.ui.main.fragments.posts

import com.share.base.MVPBaseInteractorOutput
import com.share.models.main.posts.PostsResponse
import com.share.network.RetroWeb
import com.share.network.ServiceApi

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PostsInterActor : PostsContract.InterActor {
    override fun getPost(
        auth: String,
        type: String?,
        page: Int?,
        output: MVPBaseInteractorOutput<PostsResponse>
    ) {
        output.onServiceRunning()
        val service = RetroWeb.getClient().create(ServiceApi::class.java)
        service.getPosts(auth, type, page).enqueue(object : Callback<PostsResponse> {
            override fun onResponse(
                call: Call<PostsResponse>,
                response: Response<PostsResponse>
            ) {
                // Responses with a 2xx status go to onResponseSuccess; any other status goes to
                // onResponseError with the raw response.
                if (response.isSuccessful)
                    output.onResponseSuccess(response)
                else
                    output.onResponseError(response)
            }

            override fun onFailure(call: Call<PostsResponse>, t: Throwable) {
                output.onResponseFailure(t)
            }
        })
    }
}
