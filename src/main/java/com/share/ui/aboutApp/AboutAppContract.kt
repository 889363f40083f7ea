package com.share.ui.aboutApp

import com.share.base.MVPBaseApiView
import com.share.base.MVPBaseInteractorOutput
import com.share.base.MVPBasePresenter
import com.share.models.aboutApp.AboutAppResponse

/**
 * Serves both the about screen and the terms screen: both texts come in an AboutAppResponse.
 */
class AboutAppContract {
    interface View : MVPBaseApiView<AboutAppResponse>

    interface Presenter : MVPBasePresenter {
        fun aboutApp()
        fun terms()
    }

    interface InterActor {
        fun aboutApp(output: MVPBaseInteractorOutput<AboutAppResponse>)
        fun terms(output: MVPBaseInteractorOutput<AboutAppResponse>)
    }
}
