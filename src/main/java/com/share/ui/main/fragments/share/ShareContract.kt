/*
 * Declares the MVP contract for the public share list: the presenter passes type, location and
 * page to the interactor, and the results reach the view as a ShareResponse.
 */
package com.share.ui.main.fragments.share

import com.share.base.MVPBaseApiView
import com.share.base.MVPBaseInteractorOutput
import com.share.base.MVPBasePresenter
import com.share.models.main.share.ShareResponse

class ShareContract {

    interface View : MVPBaseApiView<ShareResponse> {

    }

    interface InterActor {
        fun getPublicShare(
            auth: String,
            type: String,
            lat: Double?,
            lng: Double?,
            page: Int?,
            output: MVPBaseInteractorOutput<ShareResponse>
        )
    }

    interface Presenter : MVPBasePresenter {

        fun getPublicShare(auth: String, type: String, lat: Double?, lng: Double?, page: Int?)

    }

}
