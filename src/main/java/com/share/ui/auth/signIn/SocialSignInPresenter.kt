/*
 * Connects the social sign-in view to its interactor: a click passes the body on, and the
 * interactor's four outcomes become view calls. Each reply first hides the progress that was shown
 * when the request started. It then hands the view the parsed user, the error body text or the
 * throwable.
 */
package com.share.ui.auth.signIn

import com.share.base.MVPBaseInteractorOutput
import com.share.models.SocialSignInBody
import com.share.models.user.UserResponse
import retrofit2.Response

/**
 * The body comes from the provider's callback, so nothing is validated here.
 */
class SocialSignInPresenter(var view: SocialSignInContract.View?) : SocialSignInContract.Presenter {
    private var mInterActor: SocialSignInContract.InterActor? = SocialSignInInterActor()

    override fun onSignInClick(body: SocialSignInBody) {
        mInterActor!!.socialSignIn(body, object : MVPBaseInteractorOutput<UserResponse> {
            override fun onServiceRunning() {
                view?.showProgress()
            }

            override fun onResponseSuccess(response: Response<UserResponse>) {
                view?.apply {
                    hideProgress()
                    this.onResponseSuccess(response.body()!!)
                }
            }

            override fun onResponseError(response: Response<UserResponse>) {
                view?.apply {
                    hideProgress()
                    this.onResponseError(response.errorBody()!!.string())
                }
            }

            override fun onResponseFailure(t: Throwable) {
                view?.apply {
                    hideProgress()
                    this.onResponseFailure(t)
                }
            }
        })
    }

    /**
     * Drops both references, so replies that arrive later find a null view and are ignored.
     * onSignInClick must not run after this, because it dereferences mInterActor with !!.
     */
    override fun onDestroy() {
        view = null
        mInterActor = null
    }
}
