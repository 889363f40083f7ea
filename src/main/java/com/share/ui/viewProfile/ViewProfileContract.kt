/*
 * Ties the profile screen's layers together: the view receives UserResponse results, the presenter
 * takes a token and user id, and the interactor reports through an MVPBaseInteractorOutput
 * callback.
 */
package com.share.ui.viewProfile

import com.share.base.MVPBaseApiView
import com.share.base.MVPBaseInteractorOutput
import com.share.base.MVPBasePresenter
import com.share.models.user.UserResponse

class ViewProfileContract {
    interface Presenter : MVPBasePresenter {
        fun getProfile(auth: String, id: Int)
    }

    interface View : MVPBaseApiView<UserResponse>

    interface InterActor {
        fun getProfile(
            auth: String,
            id: Int,
            output: MVPBaseInteractorOutput<UserResponse>
        )
    }
}
