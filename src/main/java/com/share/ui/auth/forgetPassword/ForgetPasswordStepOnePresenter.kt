/*
 * Validates the forgot-password and reset-password forms and reports the first failing check to
 * the view as a field-error key. Once input passes, it sends the request through the interactor
 * with a callback object. That callback shows progress while the call runs, then hides it and
 * passes the response body, the error body text or the throwable to the view. onDestroy clears
 * both the view and the interactor, so no click handler may run after it, because the interactor
 * is dereferenced with !!.
 */
package com.share.ui.auth.forgetPassword

import com.share.base.MVPBaseInteractorOutput
import com.share.models.BaseResponse
import retrofit2.Response

class ForgetPasswordStepOnePresenter(var view: ForgetPasswordStepOneContract.View?) : ForgetPasswordStepOneContract.Presenter{
    /**
     * Created eagerly here and set to null only in onDestroy.
     */
    private var mInterActor : ForgetPasswordStepOneContract.InterActor?= ForgetPasswordStepOneInterActor()


    /**
     * Only emptiness is checked, so any non-empty text, such as "abc", reaches the interactor.
     */
    override fun onForgetPasswordClick(mobile: String) {

        if (mobile.isEmpty())
            view?.showFieldError("mobile")
        else{
            mInterActor!!.forgetPassword(mobile,
                object : MVPBaseInteractorOutput<BaseResponse> {
                    override fun onServiceRunning() {
                        view?.showProgress()
                    }

                    override fun onResponseSuccess(response: Response<BaseResponse>) {
                        view?.let {
                            it.hideProgress()
                            it.onForgetPasswordSuccess(response.body()!!)
                        }
                    }

                    override fun onResponseError(response: Response<BaseResponse>) {
                        view?.let {
                            it.hideProgress()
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
    }

    /**
     * Checks run in order and stop at the first failure; mobile is not checked here. For example,
     * code "1234" with password "abc" reports "shortPassword" without comparing it to
     * confirmPassword.
     */
    override fun onResetPasswordClick(mobile: String, code: String,
                                     password: String, confirmPassword: String) {


        if (code.isEmpty())
            view?.showFieldError("code")
        else if (password.isEmpty())
            view?.showFieldError("password")
        else if (password.length < 8)
            view?.showFieldError("shortPassword")
        else if (password != confirmPassword)
            view?.showFieldError("notMatch")
        else{
            mInterActor!!.resetPassword(mobile,code , password, confirmPassword,
                object : MVPBaseInteractorOutput<BaseResponse> {
                    override fun onServiceRunning() {
                        view?.showProgress()
                    }

                    override fun onResponseSuccess(response: Response<BaseResponse>) {
                        view?.let {
                            it.hideProgress()
                            // Success here goes to the general onResponseSuccess, while the first
                            // flow uses onForgetPasswordSuccess.
                            it.onResponseSuccess(response.body()!!)
                        }
                    }

                    override fun onResponseError(response: Response<BaseResponse>) {
                        view?.let {
                            it.hideProgress()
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

    }

    /**
     * Any pending callbacks that arrive after this find a null view and do nothing.
     */
    override fun onDestroy() {

        view=null
        mInterActor= null
    }

}
