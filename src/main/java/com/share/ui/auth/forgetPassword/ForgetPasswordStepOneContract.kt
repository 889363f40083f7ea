/*
 * Groups the interfaces for the forgot-password screen. The presenter takes the user's input, the
 * interactor runs the network calls and reports through MVPBaseInteractorOutput, and the view
 * shows field errors, the code-sent state, or results.
 */
package com.share.ui.auth.forgetPassword

import com.share.base.MVPBaseApiView
import com.share.base.MVPBaseInteractorOutput
import com.share.base.MVPBasePresenter
import com.share.models.BaseResponse

class ForgetPasswordStepOneContract {

    interface View : MVPBaseApiView<BaseResponse> {
        /**
         * The activity handles the keys "mobile", "code", "shortPassword", "password" and
         * "notMatch".
         */
        fun showFieldError(field: String)

        /**
         * Kept apart from onResponseSuccess so that a sent code is told apart from a completed
         * reset.
         */
        fun onForgetPasswordSuccess(response: BaseResponse)
    }

    interface Presenter : MVPBasePresenter {
        fun onForgetPasswordClick(mobile: String)
        fun onResetPasswordClick(
            mobile: String
            , code: String
            , password: String
            , confirmPassword: String
        )
    }

    interface InterActor {
        fun forgetPassword(mobile: String, output: MVPBaseInteractorOutput<BaseResponse>)
        /**
         * confirmPassword is accepted, but only mobile, code and password are sent.
         */
        fun resetPassword(
            mobile: String
            , code: String
            , password: String
            , confirmPassword: String
            , output: MVPBaseInteractorOutput<BaseResponse>
        )
    }

}
