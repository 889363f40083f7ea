/*
 * Validates the contact-us form and, when both fields are filled, runs the request through
 * ContactUsInterActor. Its callbacks are mapped onto the view. onDestroy clears the view and the
 * interactor, so later callbacks do nothing.
 */
package com.share.ui.contactUs

import com.share.base.MVPBaseInteractorOutput
import com.share.models.BaseResponse
import retrofit2.Response

class ContactUsPresenter(view: ContactUsContract.View) : ContactUsContract.Presenter {


    var view: ContactUsContract.View? = view
    private var mInterActor: ContactUsContract.InterActor? = ContactUsInterActor()

    override fun onContactUsClick(auth: String, title: String, content: String) {
        // Checks run in order, so when both fields are empty only "title" is reported; isEmpty is
        // false for blank text, so "  " passes.
        if (title.isEmpty()) {
            view?.showFieldError("title")
        } else if (content.isEmpty()) {
            view?.showFieldError("content")
        } else {
            mInterActor!!.contactUs(auth, title, content, object : MVPBaseInteractorOutput<BaseResponse> {

                override fun onServiceRunning() {
                    view?.showProgress()
                }
                override fun onResponseSuccess(response: Response<BaseResponse>) {
                    view?.apply {
                        hideProgress()
                        // Inside apply these names resolve to the view's methods, not to this
                        // callback's own overrides.
                        onResponseSuccess(response.body()!!)
                    }
                }
                override fun onResponseError(response: Response<BaseResponse>) {
                    view?.apply {
                        hideProgress()
                        onResponseError(response.errorBody()!!.string())
                    }
                }
                override fun onResponseFailure(t: Throwable) {
                    view?.apply {
                        hideProgress()
                        onResponseFailure(t)
                    }
                }
            })
        }
    }

    override fun onDestroy() {
        view = null
        mInterActor = null
    }
}
