/*
 * Declares the verify-mobile contract. The view receives field errors, resend results and the base
 * API callbacks, the presenter handles resend and verify clicks, and the interactor runs both
 * requests, reporting BaseResponse through MVPBaseInteractorOutput.
 */
package com.share.ui.auth.vervication

import com.share.base.MVPBaseApiView
import com.share.base.MVPBaseInteractorOutput
import com.share.base.MVPBasePresenter
import com.share.models.BaseResponse

class VerifyMobileContract {
    interface View : MVPBaseApiView<BaseResponse> {
        fun showFieldError(field: String)
        fun onResendSuccess(response: BaseResponse)
    }

    interface Presenter : MVPBasePresenter {
        fun onResendClick(mobile: String)
        fun onVerifyClick(mobile: String, code: String)
    }

    interface InterActor {
        fun resend(mobile: String, output: MVPBaseInteractorOutput<BaseResponse>)
        fun verify(mobile: String, code: String, output: MVPBaseInteractorOutput<BaseResponse>)
    }
}
