/*
 * Connects the share view to ShareInterActor. It forwards the getPublicShare arguments and turns
 * the interactor output into view calls, showing progress at the start and hiding it before
 * passing on the body, the error text or the throwable. After onDestroy clears the view, late
 * results are dropped by the null checks, and because the interactor is cleared too, no further
 * requests may be made.
 */
package com.share.ui.main.fragments.share

import com.share.base.MVPBaseInteractorOutput
import com.share.models.main.share.ShareResponse
import retrofit2.Response

class SharePresenter(view: ShareContract.View) : ShareContract.Presenter {

    var view: ShareContract.View? = view
    private var mInterActor: ShareContract.InterActor? = ShareInterActor()


    override fun getPublicShare(auth: String, type: String, lat: Double?, lng: Double?, page: Int?) {
        mInterActor!!.getPublicShare(
            auth,
            type,
            lat,
            lng,
            page,
            object :
                MVPBaseInteractorOutput<ShareResponse> {
                override fun onServiceRunning() {
                    view?.showProgress()
                }

                override fun onResponseSuccess(response: Response<ShareResponse>) {
                    if (view != null) {
                        view?.hideProgress()
                        // Only a 2xx response reaches this point, and its body goes to the view as
                        // the loaded list.
                        view?.onResponseSuccess(response.body()!!)
                    }
                }

                override fun onResponseError(response: Response<ShareResponse>) {
                    if (view != null) {
                        view?.hideProgress()
                        // The raw error body text becomes the message the view receives.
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
