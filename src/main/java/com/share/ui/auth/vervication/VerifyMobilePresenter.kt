/*
 * Drives the verification screen: resend and verify each go through the interactor and show
 * progress, then call hideProgress and pass a result to the view. Resend success goes to
 * onResendSuccess and verify success to onResponseSuccess. Errors and failures of both share
 * onResponseError and onResponseFailure. onDestroy nulls the view, so later replies are dropped.
 */
package com.share.ui.auth.vervication

import com.share.base.MVPBaseInteractorOutput
import com.share.models.BaseResponse
import retrofit2.Response

class VerifyMobilePresenter(var view: VerifyMobileContract.View?) : VerifyMobileContract.Presenter {
    private var mInterActor: VerifyMobileContract.InterActor? = VerifyMobileInterActor()

    /**
     * mobile is not checked; even an empty one is sent.
     */
    override fun onResendClick(mobile: String) {
        mInterActor!!.resend(mobile, object : MVPBaseInteractorOutput<BaseResponse> {
            override fun onServiceRunning() {
                view?.showProgress()
            }

            override fun onResponseSuccess(response: Response<BaseResponse>) {
                view?.let {
                    it.hideProgress()
                    it.onResendSuccess(response.body()!!)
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

    /**
     * Only an empty code is caught here; a wrong one comes back as a server error.
     */
    override fun onVerifyClick(mobile: String, code: String) {
        if (code.isEmpty())
            // A whitespace-only code is not empty, so it is sent. This branch only passes the
            // field name "code" to showFieldError; no request starts and no progress is shown.
            view?.showFieldError("code")
        else {
            mInterActor!!.verify(mobile, code, object : MVPBaseInteractorOutput<BaseResponse> {
                override fun onServiceRunning() {
                    view?.showProgress()
                }

                override fun onResponseSuccess(response: Response<BaseResponse>) {
                    view?.let {
                        it.hideProgress()
                        // Both actions reply with a BaseResponse, so the view tells them apart
                        // only by which success callback fires.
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
     * Neither click handler may run after this, because both dereference mInterActor with !!.
     */
    override fun onDestroy() {
        view = null
        mInterActor = null
    }
}
