/*
 * Groups the contact-us MVP roles. The view adds field-error reporting to the base API view, and
 * the presenter takes the form input. The interactor performs the request and reports back through
 * MVPBaseInteractorOutput.
 */
package com.share.ui.contactUs

import com.share.base.MVPBaseApiView
import com.share.base.MVPBaseInteractorOutput
import com.share.base.MVPBasePresenter
import com.share.models.BaseResponse

class ContactUsContract {
    interface View : MVPBaseApiView<BaseResponse> {
        fun showFieldError(field: String)
    }

    interface InterActor {
        fun contactUs(auth:String, title: String, content: String, output: MVPBaseInteractorOutput<BaseResponse>)
    }

    interface Presenter : MVPBasePresenter {
        fun onContactUsClick(auth:String, title: String, content: String)
    }
}
