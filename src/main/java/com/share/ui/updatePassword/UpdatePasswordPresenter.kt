/*
 * Validates the password form, forwards valid input to the interactor, and relays the request's
 * progress and results to the view. The view reference is nulled in onDestroy, and each callback
 * then does nothing.
 */
package com.share.ui.updatePassword

import com.share.base.MVPBaseInteractorOutput
import com.share.models.BaseResponse
import retrofit2.Response

class UpdatePasswordPresenter (var view: UpdatePasswordContract.View?) : UpdatePasswordContract.Presenter {

    private var mInterActor: UpdatePasswordContract.InterActor? = UpdatePasswordInterActor()

    override fun updatePassword(auth:String, oldPassword: String,password: String,confirmPassword: String) {
        // Checks run in order and only the first failure is reported; with an empty old password
        // and a mismatched confirmation, only "oldPassword" is shown.
        when {
            oldPassword.isEmpty() -> view?.showFieldError("oldPassword")
            password.isEmpty() -> view?.showFieldError("password")
            // Minimum length is 8: a 7-character password gives "shortPassword", an 8-character
            // one passes on to the match check.
            password.length<8 -> view?.showFieldError("shortPassword")
            password!=confirmPassword -> view?.showFieldError("notMatch")
            else -> mInterActor!!.updatePassword(auth,
                oldPassword,
                password,
                confirmPassword,object : MVPBaseInteractorOutput<BaseResponse> {
                override fun onServiceRunning() {
                    view?.showProgress()
                }

                override fun onResponseSuccess(response: Response<BaseResponse>) {
                    view?.let {
                        it.hideProgress()
                        it.onResponseSuccess(response.body()!!)
                    }
                }
                override fun onResponseError(response: Response<BaseResponse>) {
                    view?.let {
                        it.hideProgress()
                        // The error body is read as a string here and force-unwrapped, so a
                        // missing body throws.
                        it.onResponseError(response.errorBody()!!.string()) }
                }

                override fun onResponseFailure(t: Throwable) {
                    view?.let {
                        it.hideProgress()
                        it.onResponseFailure(t) }
                }
            })
        }
    }

    override fun onDestroy() {
        view = null
        mInterActor = null
    }

}
