/*
 * Connects the story screen to its network calls: each public action passes its arguments to an
 * interactor and turns that interactor's callbacks into calls on the view. Every action builds its
 * own anonymous MVPBaseInteractorOutput with the same four-way mapping. onServiceRunning shows
 * progress. Success hides progress and hands the parsed body to a view callback specific to that
 * action. Error and failure hide progress and go to the shared onResponseError and
 * onResponseFailure. The view and the interactor are the only shared state, and onDestroy clears
 * both, so it must be the last call made on a presenter.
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
import retrofit2.Response

/**
 * The view is a public nullable var so it can be detached; every callback rechecks it because a
 * response may arrive after the screen is gone.
 */
class ShowStoryPresenter(var view: ShowStoryContract.View?) :
    ShowStoryContract.Presenter {
    /**
     * Created eagerly with the presenter and nullable only so onDestroy can release it; every
     * action dereferences it with !!, so calling an action after onDestroy throws a
     * NullPointerException.
     */
    private var mInterActor: ShowStoryContract.InterActor? = ShowStoryInterActor()
    /**
     * Fetches a single story; a successful result is delivered through the view's generic
     * onResponseSuccess, while the other actions below each use a dedicated success callback.
     */
    override fun showStory(auth: String, storyId: Int) {
        mInterActor!!.showStory(auth, storyId,
            object : MVPBaseInteractorOutput<StoryResponse> {
                // Uses a safe call, so a request that starts after the view is detached shows
                // nothing and does not throw.
                override fun onServiceRunning() {
                    view?.showProgress()
                }

                // Hides progress before passing the body, so the view's handler runs with the
                // spinner already gone. The !! on body() assumes every successful response carries
                // a parsed body; an empty successful response would throw here.
                override fun onResponseSuccess(response: Response<StoryResponse>) {
                    if (view != null) {
                        view!!.hideProgress()
                        view!!.onResponseSuccess(response.body()!!)
                    }
                }

                override fun onResponseError(response: Response<StoryResponse>) {
                    if (view != null) {
                        view!!.hideProgress()
                        // Forwards the raw error body text, unparsed, and the view must interpret
                        // it. string() reads the body stream, so it can be consumed only once per
                        // response.
                        view!!.onResponseError(response.errorBody()!!.string())
                    }
                }

                // Handles transport-level failures such as no connection or a parse error, where
                // there is no HTTP response at all, and passes the Throwable through unchanged.
                override fun onResponseFailure(t: Throwable) {
                    if (view != null) {
                        view!!.hideProgress()
                        view!!.onResponseFailure(t)
                    }
                }
            })
    }

    /**
     * Loads comments for the story as a separate request from showStory; its errors reach the same
     * onResponseError, so the view cannot tell from the callback which request failed.
     */
    override fun showComment(auth: String, storyId: Int) {
        mInterActor!!.showComment(auth, storyId,
            object : MVPBaseInteractorOutput<CommentResponse> {
                override fun onServiceRunning() {
                    view?.showProgress()
                }

                override fun onResponseSuccess(response: Response<CommentResponse>) {
                    if (view != null) {
                        view!!.hideProgress()
                        // Comments arrive through their own callback, which lets the view fill the
                        // comment list independently of the story body.
                        view!!.onGetCommentsSuccess(response.body()!!)
                    }
                }

                override fun onResponseError(response: Response<CommentResponse>) {
                    if (view != null) {
                        view!!.hideProgress()
                        view!!.onResponseError(response.errorBody()!!.string())
                    }
                }

                override fun onResponseFailure(t: Throwable) {
                    if (view != null) {
                        view!!.hideProgress()
                        view!!.onResponseFailure(t)
                    }
                }
            })
    }

    /**
     * Fetches the user identified by id and delivers it through onGetProfileSuccess, with the same
     * progress and error handling as the other actions.
     */
    override fun getProfile(auth: String, id: Int) {
        mInterActor!!.getProfile(auth, id,
            object : MVPBaseInteractorOutput<UserResponse> {
                override fun onServiceRunning() {
                    view?.showProgress()
                }

                override fun onResponseSuccess(response: Response<UserResponse>) {
                    if (view != null) {
                        view!!.hideProgress()
                        view!!.onGetProfileSuccess(response.body()!!)
                    }
                }

                override fun onResponseError(response: Response<UserResponse>) {
                    if (view != null) {
                        view!!.hideProgress()
                        view!!.onResponseError(response.errorBody()!!.string())
                    }
                }

                override fun onResponseFailure(t: Throwable) {
                    if (view != null) {
                        view!!.hideProgress()
                        view!!.onResponseFailure(t)
                    }
                }
            })
    }

    /**
     * Sends both the story id and the comment id to the interactor. On success only
     * onDeleteCommentSuccess is called; the presenter does not reload comments, so any refresh of
     * the list is left to the view.
     */
    override fun deleteComment(auth: String, storyId: Int, commentId: Int) {
        mInterActor!!.deleteComment(auth, storyId, commentId,
            object : MVPBaseInteractorOutput<BaseResponse> {
                override fun onServiceRunning() {
                    view?.showProgress()
                }

                override fun onResponseSuccess(response: Response<BaseResponse>) {
                    if (view != null) {
                        view!!.hideProgress()
                        view!!.onDeleteCommentSuccess(response.body()!!)
                    }
                }

                override fun onResponseError(response: Response<BaseResponse>) {
                    if (view != null) {
                        view!!.hideProgress()
                        view!!.onResponseError(response.errorBody()!!.string())
                    }
                }

                override fun onResponseFailure(t: Throwable) {
                    if (view != null) {
                        view!!.hideProgress()
                        view!!.onResponseFailure(t)
                    }
                }
            })
    }

    /**
     * Reports a comment, addressed by the same storyId and commentId pair as deleteComment;
     * success reaches onReportCommentSuccess with the bare BaseResponse.
     */
    override fun reportComment(auth: String, storyId: Int, commentId: Int) {
        mInterActor!!.reportComment(auth, storyId, commentId,
            object : MVPBaseInteractorOutput<BaseResponse> {
                override fun onServiceRunning() {
                    view?.showProgress()
                }

                override fun onResponseSuccess(response: Response<BaseResponse>) {
                    if (view != null) {
                        view!!.hideProgress()
                        view!!.onReportCommentSuccess(response.body()!!)
                    }
                }

                override fun onResponseError(response: Response<BaseResponse>) {
                    if (view != null) {
                        view!!.hideProgress()
                        view!!.onResponseError(response.errorBody()!!.string())
                    }
                }

                override fun onResponseFailure(t: Throwable) {
                    if (view != null) {
                        view!!.hideProgress()
                        view!!.onResponseFailure(t)
                    }
                }
            })
    }

    /**
     * Passes the comment text unchanged, so an empty or blank string is sent as is. The created
     * comment comes back in AddCommentResponse through onAddCommentSuccess.
     */
    override fun addComment(auth: String, storyId: Int, comment: String) {
        mInterActor!!.addComment(auth, storyId, comment,
            object : MVPBaseInteractorOutput<AddCommentResponse> {
                override fun onServiceRunning() {
                    view?.showProgress()
                }

                override fun onResponseSuccess(response: Response<AddCommentResponse>) {
                    if (view != null) {
                        view!!.hideProgress()
                        view!!.onAddCommentSuccess(response.body()!!)
                    }
                }

                override fun onResponseError(response: Response<AddCommentResponse>) {
                    if (view != null) {
                        view!!.hideProgress()
                        view!!.onResponseError(response.errorBody()!!.string())
                    }
                }

                override fun onResponseFailure(t: Throwable) {
                    if (view != null) {
                        view!!.hideProgress()
                        view!!.onResponseFailure(t)
                    }
                }
            })
    }

    /**
     * Follows the user identified by id; the interactor's FollowResponse is passed to
     * onFollowSuccess without inspection.
     */
    override fun follow(auth: String, id: Int) {
        mInterActor!!.follow(auth, id,
            object : MVPBaseInteractorOutput<FollowResponse> {
                override fun onServiceRunning() {
                    view?.showProgress()
                }

                override fun onResponseSuccess(response: Response<FollowResponse>) {
                    if (view != null) {
                        view!!.hideProgress()
                        view!!.onFollowSuccess(response.body()!!)
                    }
                }

                override fun onResponseError(response: Response<FollowResponse>) {
                    if (view != null) {
                        view!!.hideProgress()
                        view!!.onResponseError(response.errorBody()!!.string())
                    }
                }

                override fun onResponseFailure(t: Throwable) {
                    if (view != null) {
                        view!!.hideProgress()
                        view!!.onResponseFailure(t)
                    }
                }
            })
    }

    /**
     * Sends the username unchanged on every call. Nothing here cancels an earlier search, so if
     * two are in flight both results reach onSearchSuccess, in whatever order the interactor
     * reports them.
     */
    override fun search(auth: String, username: String) {
        mInterActor!!.search(auth, username,
            object : MVPBaseInteractorOutput<SearchResponse> {
                override fun onServiceRunning() {
                    view?.showProgress()
                }

                override fun onResponseSuccess(response: Response<SearchResponse>) {
                    if (view != null) {
                        view!!.hideProgress()
                        view!!.onSearchSuccess(response.body()!!)
                    }
                }

                override fun onResponseError(response: Response<SearchResponse>) {
                    if (view != null) {
                        view!!.hideProgress()
                        view!!.onResponseError(response.errorBody()!!.string())
                    }
                }

                override fun onResponseFailure(t: Throwable) {
                    if (view != null) {
                        view!!.hideProgress()
                        view!!.onResponseFailure(t)
                    }
                }
            })
    }

    /**
     * Reports the whole story rather than a comment; only storyId is sent, and success goes to
     * onReportStorySuccess.
     */
    override fun reportStory(auth: String, storyId: Int) {
        mInterActor!!.reportStory(auth, storyId,
            object : MVPBaseInteractorOutput<BaseResponse> {
                override fun onServiceRunning() {
                    view?.showProgress()
                }

                override fun onResponseSuccess(response: Response<BaseResponse>) {
                    if (view != null) {
                        view!!.hideProgress()
                        view!!.onReportStorySuccess(response.body()!!)
                    }
                }

                override fun onResponseError(response: Response<BaseResponse>) {
                    if (view != null) {
                        view!!.hideProgress()
                        view!!.onResponseError(response.errorBody()!!.string())
                    }
                }

                override fun onResponseFailure(t: Throwable) {
                    if (view != null) {
                        view!!.hideProgress()
                        view!!.onResponseFailure(t)
                    }
                }
            })
    }

    /**
     * Deletes the story by storyId; what the screen does afterwards, such as closing, is decided
     * in the view's onDeleteStorySuccess.
     */
    override fun deleteStory(auth: String, storyId: Int) {
        mInterActor!!.deleteStory(auth, storyId,
            object : MVPBaseInteractorOutput<BaseResponse> {
                override fun onServiceRunning() {
                    view?.showProgress()
                }

                override fun onResponseSuccess(response: Response<BaseResponse>) {
                    if (view != null) {
                        view!!.hideProgress()
                        view!!.onDeleteStorySuccess(response.body()!!)
                    }
                }

                override fun onResponseError(response: Response<BaseResponse>) {
                    if (view != null) {
                        view!!.hideProgress()
                        view!!.onResponseError(response.errorBody()!!.string())
                    }
                }

                override fun onResponseFailure(t: Throwable) {
                    if (view != null) {
                        view!!.hideProgress()
                        view!!.onResponseFailure(t)
                    }
                }
            })
    }

    /**
     * Blocks by userId, which is separate from the id used by getProfile and follow; the caller
     * must supply the right user.
     */
    override fun blockUser(auth: String, userId: Int) {
        mInterActor!!.blockUser(auth, userId,
            object : MVPBaseInteractorOutput<BaseResponse> {
                override fun onServiceRunning() {
                    view?.showProgress()
                }

                override fun onResponseSuccess(response: Response<BaseResponse>) {
                    if (view != null) {
                        view!!.hideProgress()
                        view!!.onBlockUserSuccess(response.body()!!)
                    }
                }

                override fun onResponseError(response: Response<BaseResponse>) {
                    if (view != null) {
                        view!!.hideProgress()
                        view!!.onResponseError(response.errorBody()!!.string())
                    }
                }

                override fun onResponseFailure(t: Throwable) {
                    if (view != null) {
                        view!!.hideProgress()
                        view!!.onResponseFailure(t)
                    }
                }
            })
    }

    /**
     * Detaches the view first, so a response that arrives later finds view null and is dropped.
     * Example: a story request is in flight when the screen closes. onDestroy runs, then
     * onResponseSuccess fires, sees view == null and returns without touching the view.
     */
    override fun onDestroy() {
        view = null
        // Releases the interactor reference only; requests already started are not cancelled here,
        // and their callbacks still run against the null view.
        mInterActor = null
    }


}
