/*
 * Runs the story screen's eleven requests, from loading a story and its comments to following,
 * blocking, deleting, reporting and searching. Each override only builds the Retrofit call from a
 * ServiceApi. It hands that call, with the caller's output, to one generic enqueue helper, which
 * reports progress and the result. The auth string goes first in every call. Story, comment and
 * user ids are passed through without any check.
 */
package com.share.ui.showStory

import com.share.base.MVPBaseInteractorOutput
import com.share.models.BaseResponse
import com.share.models.SearchResponse
import com.share.models.addComment.AddCommentResponse
import com.share.models.follow.FollowResponse
import com.share.models.showStory.StoryResponse
import com.share.models.showStory.comments.CommentResponse
import com.share.models.user.UserResponse
import com.share.network.RetroWeb
import com.share.network.ServiceApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ShowStoryInterActor : ShowStoryContract.InterActor {

    /**
     * A getter, not a stored value: every access calls RetroWeb.getClient() and create again, so
     * each request builds a new ServiceApi proxy.
     */
    private val api: ServiceApi
        get() = RetroWeb.getClient().create(ServiceApi::class.java)

    override fun showStory(auth: String, storyId: Int, output: MVPBaseInteractorOutput<StoryResponse>) =
        enqueue(api.showStory(auth, storyId), output)

    override fun getProfile(auth: String, id: Int, output: MVPBaseInteractorOutput<UserResponse>) =
        enqueue(api.profile(auth, id), output)

    override fun follow(auth: String, id: Int, output: MVPBaseInteractorOutput<FollowResponse>) =
        enqueue(api.follow(auth, id), output)

    override fun blockUser(auth: String, userId: Int, output: MVPBaseInteractorOutput<BaseResponse>) =
        enqueue(api.blockUser(auth, userId), output)

    override fun deleteStory(auth: String, storyId: Int, output: MVPBaseInteractorOutput<BaseResponse>) =
        enqueue(api.deleteStory(auth, storyId), output)

    /**
     * storyId and then commentId are both Ints, so swapping them compiles and targets the wrong
     * comment or story; reportComment has the same order.
     */
    override fun deleteComment(auth: String, storyId: Int, commentId: Int, output: MVPBaseInteractorOutput<BaseResponse>) =
        enqueue(api.deleteComment(auth, storyId, commentId), output)

    override fun reportStory(auth: String, storyId: Int, output: MVPBaseInteractorOutput<BaseResponse>) =
        enqueue(api.reportStory(auth, storyId), output)

    override fun reportComment(auth: String, storyId: Int, commentId: Int, output: MVPBaseInteractorOutput<BaseResponse>) =
        enqueue(api.reportComment(auth, storyId, commentId), output)

    /**
     * The interface method is named showComment, while the service method it calls is
     * showComments.
     */
    override fun showComment(auth: String, storyId: Int, output: MVPBaseInteractorOutput<CommentResponse>) =
        enqueue(api.showComments(auth, storyId), output)

    override fun addComment(auth: String, storyId: Int, comment: String, output: MVPBaseInteractorOutput<AddCommentResponse>) =
        enqueue(api.addComment(auth, storyId, comment), output)

    /**
     * username is sent as typed, with no check for empty text.
     */
    override fun search(auth: String, username: String, output: MVPBaseInteractorOutput<SearchResponse>) =
        enqueue(api.search(auth, username), output)

    /**
     * Every call reports the same way: running before enqueue, 2xx as success, other HTTP
     * replies as errors, and network or conversion errors as failures.
     */
    private fun <T> enqueue(call: Call<T>, output: MVPBaseInteractorOutput<T>) {
        // Called before the call is queued, so progress is already showing before any callback can
        // hide it.
        output.onServiceRunning()
        // The type parameter T ties the call's body type to the output's, so handing a call an
        // output for another reply type does not compile.
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                if (response.isSuccessful)
                    output.onResponseSuccess(response)
                else
                    output.onResponseError(response)
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                output.onResponseFailure(t)
            }
        })
    }
}
