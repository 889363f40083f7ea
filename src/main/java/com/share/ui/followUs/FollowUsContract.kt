/*
 * Declares the follow-us screen's roles: a View that receives a FollowUsResponse, a Presenter that
 * starts the fetch, and an InterActor that runs it.
 */
package com.share.ui.followUs

import com.share.base.MVPBaseApiView
import com.share.base.MVPBaseInteractorOutput
import com.share.base.MVPBasePresenter
import com.share.models.followUs.FollowUsResponse

class FollowUsContract {
    interface View : MVPBaseApiView<FollowUsResponse>

    interface Presenter : MVPBasePresenter {
        fun followUs()
    }

    interface InterActor {
        fun followUs(output: MVPBaseInteractorOutput<FollowUsResponse>)
    }
}
