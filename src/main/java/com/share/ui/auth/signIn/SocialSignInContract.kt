/*
 * Declares the social sign-in screen's three roles: a View that receives a UserResponse, a
 * Presenter that takes a SocialSignInBody on click, and an InterActor that sends it and reports
 * through an output callback.
 */
package com.share.ui.auth.signIn

import com.share.base.MVPBaseApiView
import com.share.base.MVPBaseInteractorOutput
import com.share.base.MVPBasePresenter
import com.share.models.SocialSignInBody
import com.share.models.user.UserResponse

class SocialSignInContract {
    interface View : MVPBaseApiView<UserResponse>

    interface Presenter : MVPBasePresenter {
        fun onSignInClick(body: SocialSignInBody)
    }

    interface InterActor {
        fun socialSignIn(body: SocialSignInBody, output: MVPBaseInteractorOutput<UserResponse>)
    }
}
