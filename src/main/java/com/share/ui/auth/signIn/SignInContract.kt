/*
 * Declares the sign-in MVP roles. SignInActivity implements View, the presenter takes the raw
 * fields, and the interactor makes the call and returns a UserResponse through
 * MVPBaseInteractorOutput.
 */
package com.share.ui.auth.signIn

import com.share.base.MVPBaseApiView
import com.share.base.MVPBaseInteractorOutput
import com.share.base.MVPBasePresenter
import com.share.models.user.UserResponse

class SignInContract {
    interface View : MVPBaseApiView<UserResponse> {
        fun showFieldError(field: String)
    }

    interface Presenter : MVPBasePresenter {
        fun onSignInClick(deviceType: String, deviceToken: String, identifier: String ,password: String)
    }

    interface InterActor {
        fun signIn(deviceType: String, deviceToken: String, identifier: String ,password: String, output: MVPBaseInteractorOutput<UserResponse>)
    }
}
