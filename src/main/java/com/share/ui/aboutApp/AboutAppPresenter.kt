/*
 * Links the about-app view to its interactor for two requests, aboutApp and terms. Each request
 * hands the interactor an anonymous output object. That object shows progress when the call
 * starts. When the call ends, it hides progress and passes the view the body on success, the error
 * body text on an HTTP error, or the throwable on failure. onDestroy sets both fields to null, so
 * callbacks that arrive later do nothing, and a later aboutApp or terms call throws at the
 * interactor's non-null assertion.
 */
package com.share.ui.aboutApp

import com.share.base.MVPBaseInteractorOutput
import com.share.models.aboutApp.AboutAppResponse
import retrofit2.Response

class AboutAppPresenter (view : AboutAppContract.View) : AboutAppContract.Presenter {

    /**
     * The interactor is built here, not passed in, so this presenter always uses
     * AboutAppInterActor.
     */
    private var mInterActor: AboutAppContract.InterActor? = AboutAppInterActor()
    var view: AboutAppContract.View? = view

    override fun aboutApp() {
        mInterActor!!.aboutApp(object : MVPBaseInteractorOutput<AboutAppResponse> {
            override fun onServiceRunning() {
                if (view != null) view!!.showProgress()
            }

            override fun onResponseSuccess(response: Response<AboutAppResponse>) {
                if (view != null) {
                    view!!.hideProgress()
                    // The success path asserts a non-null body, so a successful response with an
                    // empty body throws here.
                    view!!.onResponseSuccess(response.body()!!)
                }
            }

            override fun onResponseError(response: Response<AboutAppResponse>) {
                if (view != null) {
                    view!!.hideProgress()
                    // string() reads the raw error body, which the view receives as plain text.
                    view!!.onResponseError(response.errorBody()!!.string())
                }
            }

            override fun onResponseFailure(t: Throwable) {
                if (view != null) {
                    view!!.hideProgress()
                    view!!.onResponseFailure(t)
                }
            }

        })
    }

    /**
     * Works the same way as aboutApp and reuses its response type and view callbacks, so the view
     * cannot tell which request a result came from.
     */
    override fun terms() {
        mInterActor!!.terms(object : MVPBaseInteractorOutput<AboutAppResponse> {
            override fun onServiceRunning() {
                if (view != null) view!!.showProgress()
            }

            override fun onResponseSuccess(response: Response<AboutAppResponse>) {
                if (view != null) {
                    view!!.hideProgress()
                    view!!.onResponseSuccess(response.body()!!)
                }
            }

            override fun onResponseError(response: Response<AboutAppResponse>) {
                if (view != null) {
                    view!!.hideProgress()
                    view!!.onResponseError(response.errorBody()!!.string())
                }
            }

            override fun onResponseFailure(t: Throwable) {
                if (view != null) {
                    view!!.hideProgress()
                    view!!.onResponseFailure(t)
                }
            }

        })
    }

    /**
     * Clearing the view is what makes every callback's null check skip work after the screen is
     * gone.
     */
    override fun onDestroy() {
        view = null
        mInterActor = null
    }
}
