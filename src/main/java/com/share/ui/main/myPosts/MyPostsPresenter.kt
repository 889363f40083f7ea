/*
 * Connects the view to MyPostsInterActor and turns interactor results into view calls. Results
 * that arrive after onDestroy are dropped, because the view is then null.
 */
package com.share.ui.main.myPosts

import com.share.base.MVPBaseInteractorOutput
import com.share.models.main.share.ShareResponse
import retrofit2.Response

class MyPostsPresenter(var view: MyPostsContract.View?) : MyPostsContract.Presenter {
    private var mInterActor: MyPostsContract.InterActor? = MyPostsInterActor()

    /**
     * After this, late network callbacks find the view null and do nothing. myPosts must not be
     * called again, because mInterActor!! would throw.
     */
    override fun onDestroy() {
        view = null
        mInterActor = null
    }

    override fun myPosts(auth: String, userId: Int) {
        mInterActor!!.myPosts(auth, userId, object : MVPBaseInteractorOutput<ShareResponse> {
            override fun onServiceRunning() {
                view?.showProgress()
            }

            // Hides progress before passing on the body. The body must be non-null here, or the !!
            // throws.
            override fun onResponseSuccess(response: Response<ShareResponse>) {
                if (view != null) {
                    view!!.hideProgress()
                    view!!.onResponseSuccess(response.body()!!)
                }
            }

            override fun onResponseError(response: Response<ShareResponse>) {
                if (view != null) {
                    view!!.hideProgress()
                    // string() reads the whole error body as text, and the view gets that text.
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

}
