/*
 * Defines the MVP pieces of the chat screen. The Presenter's calls are forwarded to an InterActor,
 * which reports progress and results through MVPBaseInteractorOutput. The View gets the loaded
 * ChatResponse through MVPBaseApiView and send results through onSendMessageSuccess.
 */
package com.share.ui.chat

import com.share.base.MVPBaseApiView
import com.share.base.MVPBaseInteractorOutput
import com.share.base.MVPBasePresenter
import com.share.models.chat.AddMessageResponse
import com.share.models.chat.ChatResponse

class  ChatContract {

    interface InterActor {

        fun showMessages(
            auth: String,
            userId: Int,
            output: MVPBaseInteractorOutput<ChatResponse>
        )

        fun sendMessage(
            auth: String,
            userId: Int,
            messageType: String,
            message: String,
            output: MVPBaseInteractorOutput<AddMessageResponse>
        )

        /**
         * In ChatInterActor, message here is read as a local file path and uploaded, not sent as
         * text.
         */
        fun sendMediaMessage(
            auth: String,
            userId: Int,
            messageType: String,
            message: String,
            output: MVPBaseInteractorOutput<AddMessageResponse>
        )

    }

    interface View : MVPBaseApiView<ChatResponse> {
        fun onSendMessageSuccess(response: AddMessageResponse)

    }

    interface Presenter : MVPBasePresenter {

        fun sendMessage(auth: String, userId: Int, messageType: String, message: String)

        fun sendMediaMessage(auth: String, userId: Int, messageType: String, message: String)

        fun showMessages(auth: String, userId: Int)
    }

}
