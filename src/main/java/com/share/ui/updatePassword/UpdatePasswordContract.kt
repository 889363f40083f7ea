/*
 * Declares the three roles of the update-password flow. The view's input reaches the presenter,
 * the presenter hands valid input to the interactor, and results flow back through
 * MVPBaseInteractorOutput to the view.
 */
package com.share.ui.updatePassword

import com.share.base.MVPBaseApiView
import com.share.base.MVPBaseInteractorOutput
import com.share.base.MVPBasePresenter
import com.share.models.BaseResponse

class UpdatePasswordContract {
    interface Presenter : MVPBasePresenter {
        fun updatePassword(auth: String, oldPassword: String,password: String,confirmPassword: String)
    }

    interface View : MVPBaseApiView<BaseResponse> {
        fun showFieldError(field: String)
    }

    interface InterActor {
        fun updatePassword(auth: String, oldPassword: String,password: String,confirmPassword: String,output: MVPBaseInteractorOutput<BaseResponse>)
    }
}
