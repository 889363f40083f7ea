/*
 * Connects the edit-profile screen to EditProfileInterActor, with one method per request. Each
 * method passes an anonymous output that shows progress when the call starts and hides it before
 * reporting the result. Success goes to onResponseSuccess for updateProfile, to onChangeSuccess
 * for changeMobile and to onVerifySuccess for verifyMobile. Errors and failures share the same
 * view methods. onDestroy nulls both view and interactor: pending callbacks then skip the view,
 * and any later request throws on the interactor's !!.
 */
package com.share.ui.editProfile

import com.share.base.MVPBaseInteractorOutput
import com.share.models.BaseResponse
import com.share.models.user.UserResponse

import retrofit2.Response

class EditProfilePresenter(var view: EditProfileContract.View?) :
    EditProfileContract.Presenter {

    /**
     * Nullable only so onDestroy can drop it; every request method assumes it is still set.
     */
    private var mInterActor: EditProfileContract.InterActor? = EditProfileInterActor()

    override fun updateProfile(
        auth: String, userName: String?, fullName: String?,
        email: String?
    ) {
        mInterActor!!.updateProfile(auth, userName, fullName, email,
            object : MVPBaseInteractorOutput<UserResponse> {
                override fun onServiceRunning() {
                    view?.showProgress()
                }

                override fun onResponseSuccess(response: Response<UserResponse>) {
                    // The null check guards the whole block: after onDestroy, neither hideProgress
                    // nor the result call happens, and the body is never read.
                    if (view != null) {
                        view?.hideProgress()
                        view?.onResponseSuccess(response.body()!!)
                    }
                }

                override fun onResponseError(response: Response<UserResponse>) {
                    if (view != null) {
                        view?.hideProgress()
                        // errorBody() is asserted non-null and read fully as text; the view
                        // receives the raw string, not a parsed message.
                        view?.onResponseError(response.errorBody()!!.string())
                    }
                }

                override fun onResponseFailure(t: Throwable) {
                    if (view != null) {
                        view?.hideProgress()
                        view?.onResponseFailure(t)
                    }
                }

            })
    }

    override fun changeMobile(auth: String, mobile: String) {
        mInterActor!!.changeMobile(auth, mobile,
            object : MVPBaseInteractorOutput<BaseResponse> {
                override fun onServiceRunning() {
                    view?.showProgress()
                }

                override fun onResponseSuccess(response: Response<BaseResponse>) {
                    if (view != null) {
                        view?.hideProgress()
                        // A successful mobile change is reported through onChangeSuccess rather
                        // than onResponseSuccess, whose type is UserResponse.
                        view?.onChangeSuccess(response.body()!!)
                    }
                }

                override fun onResponseError(response: Response<BaseResponse>) {
                    if (view != null) {
                        view?.hideProgress()
                        view?.onResponseError(response.errorBody()!!.string())
                    }
                }

                override fun onResponseFailure(t: Throwable) {
                    if (view != null) {
                        view?.hideProgress()
                        view?.onResponseFailure(t)
                    }
                }

            })

    }

    override fun verifyMobile(auth: String, code: String) {
        mInterActor!!.verifyMobile(auth, code,
            object : MVPBaseInteractorOutput<BaseResponse> {
                override fun onServiceRunning() {
                    view?.showProgress()
                }

                override fun onResponseSuccess(response: Response<BaseResponse>) {
                    if (view != null) {
                        view?.hideProgress()
                        // Verification success has its own callback so the screen can tell it
                        // apart from a mobile change, since both carry a BaseResponse.
                        view?.onVerifySuccess(response.body()!!)
                    }
                }

                override fun onResponseError(response: Response<BaseResponse>) {
                    if (view != null) {
                        view?.hideProgress()
                        view?.onResponseError(response.errorBody()!!.string())
                    }
                }

                override fun onResponseFailure(t: Throwable) {
                    if (view != null) {
                        view?.hideProgress()
                        view?.onResponseFailure(t)
                    }
                }

            })
    }

    /**
     * Enqueued calls are not cancelled here; their callbacks still run but find view null and do
     * nothing.
     */
    override fun onDestroy() {
        view = null
        mInterActor = null
    }
}
