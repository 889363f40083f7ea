/*
 * Relays the follow-us fetch to its view: progress when it starts, then hideProgress followed by
 * the body, the error body text or the throwable. The view is nullable; replies that arrive after
 * onDestroy find it null and are dropped.
 */
package com.share.ui.followUs

import com.share.base.MVPBaseInteractorOutput
import com.share.models.followUs.FollowUsResponse
import retrofit2.Response

class FollowUsPresenter(var view: FollowUsContract.View?) : FollowUsContract.Presenter {
    private var mInterActor: FollowUsContract.InterActor? = FollowUsInterActor()

    override fun followUs() {
        mInterActor!!.followUs(object : MVPBaseInteractorOutput<FollowUsResponse> {
            override fun onServiceRunning() {
                view?.showProgress()
            }

            override fun onResponseSuccess(response: Response<FollowUsResponse>) {
                view?.let {
                    it.hideProgress()
                    it.onResponseSuccess(response.body()!!)
                }
            }

            override fun onResponseError(response: Response<FollowUsResponse>) {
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
     * followUs must not be called after this, because it dereferences mInterActor with !!.
     */
    override fun onDestroy() {
        view = null
        mInterActor = null
    }
}
