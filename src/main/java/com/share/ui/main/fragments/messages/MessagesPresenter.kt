/*
 * Sits between the messages view and MessagesInterActor and turns interactor callbacks into view
 * calls. Each result hides progress first, then passes the body, the error text or the throwable
 * on. After onDestroy every callback is ignored.
 */
package com.share.ui.main.fragments.messages

import com.share.base.MVPBaseInteractorOutput
import com.share.models.main.messages.MessagesResponse
import retrofit2.Response

class MessagesPresenter(mView: MessagesContract.View) : MessagesContract.Presenter {

    /**
     * Nullable so onDestroy can detach it; each callback checks it before touching the view.
     */
    var view: MessagesContract.View? = mView

    private var mInterActor: MessagesContract.InterActor? = MessagesInterActor()


    override fun getMessages(auth: String) {
        mInterActor!!.getMessages(auth,object : MVPBaseInteractorOutput<MessagesResponse>{
            override fun onServiceRunning() {
                if (view != null) {
                    view!!.showProgress()
                }
            }

            override fun onResponseSuccess(response: Response<MessagesResponse>) {
                if (view != null) {
                    view!!.hideProgress()
                    view!!.onResponseSuccess(response.body()!!)
                }
            }

            override fun onResponseError(response: Response<MessagesResponse>) {
                if (view != null) {
                    view!!.hideProgress()
                    // The raw error body text is passed on for the view to turn into a message.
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
     * Clears both references; a request already enqueued still completes, but its callbacks then
     * find no view.
     */
    override fun onDestroy() {
        view = null
        mInterActor = null
    }
}
