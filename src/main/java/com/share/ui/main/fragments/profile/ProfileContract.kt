/*
 * Declares the profile screen's MVP contract: the presenter hands profile loads and picture
 * uploads to the interactor, which reports back through MVPBaseInteractorOutput, and the view
 * receives the resulting UserResponse.
 */
package com.share.ui.main.fragments.profile

import com.share.base.MVPBaseApiView
import com.share.base.MVPBaseInteractorOutput
import com.share.base.MVPBasePresenter
import com.share.models.user.UserResponse

class ProfileContract {

    interface View : MVPBaseApiView<UserResponse> {
        /**
         * Kept apart from onResponseSuccess so an upload result can be handled differently from a
         * profile load.
         */
        fun onUpdatePictureSuccess(response: UserResponse)
    }

    interface InterActor {
        fun getProfile(
            auth: String,
            id: Int,
            output: MVPBaseInteractorOutput<UserResponse>
        )

        fun updatePicture(
            auth: String,
            method: String,
            avatar: String,
            output: MVPBaseInteractorOutput<UserResponse>
        )
    }

    interface Presenter : MVPBasePresenter {

        fun getProfile(auth: String, id: Int)

        fun updatePicture(auth: String, method: String, avatar: String)

    }

}
