/*
 * Declares the three layers of the settings screen. The view calls Presenter methods, and the
 * presenter calls the matching InterActor method with an MVPBaseInteractorOutput callback. Results
 * come back through View. Profile fetches and privacy updates both return a UserResponse, while
 * logout returns a BaseResponse that goes to onLogoutSuccess.
 */
package com.share.ui.settings

import com.share.base.MVPBaseApiView
import com.share.base.MVPBaseInteractorOutput
import com.share.base.MVPBasePresenter
import com.share.models.BaseResponse
import com.share.models.user.UserResponse

class SettingsContract {


    interface InterActor {
        fun getProfile(auth: String, id: Int,output: MVPBaseInteractorOutput<UserResponse>)
        fun logOut(auth: String, deviceType: String, deviceToken: String,output: MVPBaseInteractorOutput<BaseResponse>)
        fun updatePrivacy(auth: String,method:String, privacy: String,output: MVPBaseInteractorOutput<UserResponse>)
    }

    interface Presenter : MVPBasePresenter {
        fun getProfile(auth: String, id: Int)
        fun logOut(auth: String, deviceType: String, deviceToken: String)
        fun updatePrivacy(auth: String,method:String, privacy: String)
    }

    interface View : MVPBaseApiView<UserResponse> {
        fun onLogoutSuccess(response: BaseResponse)
        fun onUpdatePrivacySuccess(response: UserResponse)
    }
}
