/*
 * Declares the edit-profile flow's view, presenter and interactor roles for three calls: a profile
 * update, which yields a UserResponse, and a mobile change and a mobile verification, which yield
 * BaseResponse.
 */
package com.share.ui.editProfile

import com.share.base.MVPBaseApiView
import com.share.base.MVPBaseInteractorOutput
import com.share.base.MVPBasePresenter
import com.share.models.BaseResponse
import com.share.models.user.UserResponse

class EditProfileContract {
    /**
     * Profile updates use the generic onResponseSuccess; the two mobile calls get their own
     * success callbacks because their payload type differs from UserResponse.
     */
    interface View : MVPBaseApiView<UserResponse> {
        fun onChangeSuccess(response: BaseResponse)
        fun onVerifySuccess(response: BaseResponse)
    }

    interface Presenter : MVPBasePresenter {
        fun updateProfile(auth: String, userName: String?, fullName: String?, email: String?)
        fun changeMobile(auth: String, mobile: String)
        fun verifyMobile(auth: String, code: String)
    }

    interface InterActor {
        fun updateProfile(
            auth: String,
            userName: String?,
            fullName: String?,
            email: String?,
            output: MVPBaseInteractorOutput<UserResponse>
        )

        fun changeMobile(
            auth: String,
            mobile: String,
            output: MVPBaseInteractorOutput<BaseResponse>
        )

        fun verifyMobile(
            auth: String,
            code: String,
            output: MVPBaseInteractorOutput<BaseResponse>
        )
    }
}
