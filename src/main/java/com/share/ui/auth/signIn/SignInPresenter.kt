/*
 * Checks the sign-in form, then asks the interactor to sign in and passes each stage on to the
 * view. Progress shows on start and is hidden before the body, the raw error body or the exception
 * is handed over. view is nullable, so after onDestroy the safe calls drop late replies.
 */
package com.share.ui.auth.signIn

import com.share.base.MVPBaseInteractorOutput
import com.share.models.user.UserResponse
import retrofit2.Response

class SignInPresenter(var view: SignInContract.View?) : SignInContract.Presenter {
    private var mInterActor: SignInContract.InterActor? = SignInInterActor()

    /**
     * The identifier is checked before the password, and only the first empty field is reported.
     */
    override fun onSignInClick(deviceType: String, deviceToken: String, identifier: String, password: String) {
        if (identifier.isEmpty()) {
            view?.showFieldError("mobile")
        } else if (password.isEmpty()) {
            view?.showFieldError("password")
        } else {
            // Must not be called after onDestroy, because the interactor is then null and !!
            // throws.
            mInterActor!!.signIn(deviceType, deviceToken, identifier, password, object : MVPBaseInteractorOutput<UserResponse> {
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
                        // string() reads the whole raw error body as text, which is what the
                        // view's onResponseError expects.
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
    }

    override fun onDestroy() {
        // After this, callbacks still in flight reach only null, so they do nothing.
        view = null
        mInterActor = null
    }
}
