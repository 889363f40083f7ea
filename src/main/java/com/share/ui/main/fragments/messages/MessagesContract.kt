/*
 * Declares the messages screen's view, presenter and interactor roles, tying each to
 * MessagesResponse and an auth token.
 */
package com.share.ui.main.fragments.messages

import com.share.base.MVPBaseApiView
import com.share.base.MVPBaseInteractorOutput
import com.share.base.MVPBasePresenter
import com.share.models.main.messages.MessagesResponse

class MessagesContract {

    interface View : MVPBaseApiView<MessagesResponse>

    interface Presenter : MVPBasePresenter {
        fun getMessages(auth: String)
    }


    interface InterActor {
        fun getMessages(auth: String, output: MVPBaseInteractorOutput<MessagesResponse>)
    }

}
