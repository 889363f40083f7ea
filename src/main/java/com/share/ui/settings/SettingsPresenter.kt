/*
 * Turns the settings screen's three actions into interactor calls and routes each outcome to the
 * view. Every request shows progress when it starts and hides it before any result. Each action's
 * success has its own callback: onResponseSuccess for the profile, then onLogoutSuccess and
 * onUpdatePrivacySuccess. HTTP errors and failures of all three share onResponseError and
 * onResponseFailure. Once onDestroy nulls the view, late replies are dropped.
 */
package com.share.ui.settings

import com.share.base.MVPBaseInteractorOutput
import com.share.models.BaseResponse
import com.share.models.user.UserResponse
import retrofit2.Response

class SettingsPresenter(var view: SettingsContract.View?) : SettingsContract.Presenter {
    private var mInterActor: SettingsContract.InterActor? = SettingsInterActor()

    /**
     * The profile reply goes to the generic onResponseSuccess, while updatePrivacy's UserResponse
     * arrives through onUpdatePrivacySuccess. The view tells the two apart only by callback.
     */
    override fun getProfile(auth: String, id: Int) {
        mInterActor!!.getProfile(auth, id, object : MVPBaseInteractorOutput<UserResponse> {
            override fun onServiceRunning() {
                view?.showProgress()
            }

            override fun onResponseSuccess(response: Response<UserResponse>) {
                view?.let {
                    it.hideProgress()
                    it.onResponseSuccess(response.body()!!)
                }
            }

            override fun onResponseError(response: Response<UserResponse>) {
                view?.let {
                    it.hideProgress()
                    it.onResponseError(response.errorBody()!!.string())
                }
            }

            override fun onResponseFailure(t: Throwable) {
                view?.let {
                    it.hideProgress()
                    it.onResponseFailure(t)
                }
            }
        })
    }

    override fun logOut(auth: String, deviceType: String, deviceToken: String) {
        mInterActor!!.logOut(auth, deviceType, deviceToken, object : MVPBaseInteractorOutput<BaseResponse> {
            override fun onServiceRunning() {
                view?.showProgress()
            }

            override fun onResponseSuccess(response: Response<BaseResponse>) {
                view?.let {
                    it.hideProgress()
                    // Logout has its own success callback, so the view never gets it mixed up with
                    // a profile load, even though both use the same view.
                    it.onLogoutSuccess(response.body()!!)
                }
            }

            override fun onResponseError(response: Response<BaseResponse>) {
                view?.let {
                    it.hideProgress()
                    // Errors from all three requests arrive here as raw body text, so this
                    // callback alone can't tell the view which request failed.
                    it.onResponseError(response.errorBody()!!.string())
                }
            }

            override fun onResponseFailure(t: Throwable) {
                view?.let {
                    it.hideProgress()
                    it.onResponseFailure(t)
                }
            }
        })
    }

    override fun updatePrivacy(auth: String, method: String, privacy: String) {
        mInterActor!!.updatePrivacy(auth, method, privacy, object : MVPBaseInteractorOutput<UserResponse> {
            override fun onServiceRunning() {
                view?.showProgress()
            }

            override fun onResponseSuccess(response: Response<UserResponse>) {
                view?.let {
                    it.hideProgress()
                    it.onUpdatePrivacySuccess(response.body()!!)
                }
            }

            override fun onResponseError(response: Response<UserResponse>) {
                view?.let {
                    it.hideProgress()
                    it.onResponseError(response.errorBody()!!.string())
                }
            }

            override fun onResponseFailure(t: Throwable) {
                view?.let {
                    it.hideProgress()
                    it.onResponseFailure(t)
                }
            }
        })
    }

    /**
     * None of the three actions may be called after this, because each dereferences mInterActor
     * with !!.
     */
    override fun onDestroy() {
        view = null
        mInterActor = null
    }
}
