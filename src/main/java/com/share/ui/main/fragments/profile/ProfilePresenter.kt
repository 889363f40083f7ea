/*
 * Connects the profile view to ProfileInterActor. Each request builds an anonymous output object
 * that turns interactor results into view calls: it shows progress when the call starts, then
 * hides it before passing on the body, the error text or the throwable. The view is held in a
 * nullable field so onDestroy can drop it, and results that arrive after that are ignored by the
 * null checks. onDestroy also clears the interactor, so it must be the last call made on a
 * presenter.
 */
package com.share.ui.main.fragments.profile

import com.share.base.MVPBaseInteractorOutput
import com.share.models.user.UserResponse
import retrofit2.Response

class ProfilePresenter(view: ProfileContract.View) : ProfileContract.Presenter {

    var view: ProfileContract.View? = view
    private var mInterActor: ProfileContract.InterActor? = ProfileInterActor()


    override fun getProfile(auth: String, id: Int) {
        mInterActor!!.getProfile(
            auth,
            id,
            object :
                MVPBaseInteractorOutput<UserResponse> {
                override fun onServiceRunning() {
                    view?.showProgress()
                }

                override fun onResponseSuccess(response: Response<UserResponse>) {
                    if (view != null) {
                        view?.hideProgress()
                        // Only a 2xx response reaches this point, and its body is passed on as the
                        // loaded profile.
                        view?.onResponseSuccess(response.body()!!)
                    }
                }

                override fun onResponseError(response: Response<UserResponse>) {
                    if (view != null) {
                        view?.hideProgress()
                        // The error body is read as plain text and handed to the view as the
                        // message; an OkHttp response body can be read only once.
                        view?.onResponseError(response.errorBody()!!.string())
                    }
                }

                override fun onResponseFailure(t: Throwable) {
                    if (view != null) {
                        view?.hideProgress()
                        view?.onResponseFailure(t)
                    }
                }
            }
        )
    }

    override fun updatePicture(auth: String, method: String, avatar: String) {
        mInterActor!!.updatePicture(
            auth,
            method,
            avatar,
            object :
                MVPBaseInteractorOutput<UserResponse> {
                override fun onServiceRunning() {
                    view?.showProgress()
                }

                override fun onResponseSuccess(response: Response<UserResponse>) {
                    if (view != null) {
                        view?.hideProgress()
                        // Uploads report through onUpdatePictureSuccess, while their errors and
                        // failures are handled the same way as a profile load.
                        view?.onUpdatePictureSuccess(response.body()!!)
                    }
                }

                override fun onResponseError(response: Response<UserResponse>) {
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
            }
        )
    }

    override fun onDestroy() {
        view = null
        mInterActor = null
    }
}
