/*
 * Connects the profile view to ViewProfileInterActor and turns raw Retrofit responses into the
 * body or error text the view expects. Every outcome first hides progress and then passes its
 * result on. Once onDestroy clears the view, late replies are ignored.
 */
package com.share.ui.viewProfile

import com.share.base.MVPBaseInteractorOutput
import com.share.models.user.UserResponse

import retrofit2.Response

class ViewProfilePresenter(var view: ViewProfileContract.View?) :
    ViewProfileContract.Presenter {

    /**
     * Nullable so onDestroy can release it; getProfile must not be called after onDestroy.
     */
    private var mInterActor: ViewProfileContract.InterActor? = ViewProfileInterActor()

    override fun getProfile(auth: String, id: Int) {
        mInterActor!!.getProfile(
            auth,
            id,
            object : MVPBaseInteractorOutput<UserResponse> {

                override fun onServiceRunning() {
                    view?.showProgress()
                }

                override fun onResponseSuccess(response: Response<UserResponse>) {
                    view?.let {
                        it.hideProgress()
                        // The body of a successful reply is asserted non-null before it is handed
                        // to the view.
                        it.onResponseSuccess(response.body()!!)
                    }
                }

                override fun onResponseError(response: Response<UserResponse>) {
                    view?.let {
                        it.hideProgress()
                        // The error body is read into a String here, so the view gets plain text
                        // rather than a Response.
                        it.onResponseError(response.errorBody()!!.string())
                    }
                }

                override fun onResponseFailure(t: Throwable) {
                    view?.let {
                        it.hideProgress()
                        it.onResponseFailure(t)
                    }
                }

            })
    }

    override fun onDestroy() {
        // Every callback checks view with ?.let, so after this a reply still in flight does
        // nothing.
        view = null
        mInterActor = null
    }
}
