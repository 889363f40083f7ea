/*
 * Connects the view to the interactor. Each getPosts call passes an output object whose callbacks
 * show progress when the request starts and hide it on every outcome. They then forward the body,
 * the error text or the exception to the view. onDestroy drops both references, after which
 * callbacks are skipped.
 */
package com.share.ui.main.fragments.posts

import com.share.base.MVPBaseInteractorOutput
import com.share.models.main.posts.PostsResponse

import retrofit2.Response

class PostsPresenter(view: PostsContract.View?) : PostsContract.Presenter {
    private var mInterActor: PostsContract.InterActor? = null
    var view: PostsContract.View? = null

    init {
        this.view = view
        this.mInterActor = PostsInterActor()
    }

    override fun getPosts(auth: String, type: String?, page: Int?) {
        mInterActor!!.getPost(auth, type, page, object :
            MVPBaseInteractorOutput<PostsResponse> {
            override fun onServiceRunning() {
                view?.showProgress()
            }

            override fun onResponseSuccess(response: Response<PostsResponse>) {
                view?.hideProgress()
                // A successful response must carry a body, because the !! assertion throws
                // otherwise.
                view?.onResponseSuccess(response.body()!!)
            }

            override fun onResponseError(response: Response<PostsResponse>) {
                view?.hideProgress()
                view?.onResponseError(response.errorBody()!!.string())
            }

            override fun onResponseFailure(t: Throwable) {
                view?.hideProgress()
                view?.onResponseFailure(t)
            }
        })
    }

    /**
     * getPosts must not be called after this, since the interactor is then null.
     */
    override fun onDestroy() {
        view = null
        mInterActor = null
    }

}
