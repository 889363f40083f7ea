/*
 * Relays chat requests from the screen to the interactor and turns each interactor callback into
 * calls on the view. All three request methods follow the same path. When the service starts, the
 * view shows progress. On success, HTTP error or failure, progress is hidden and the view gets the
 * body, the error body text or the throwable. Every callback reads the one shared view field, and
 * onDestroy clears it, so results that arrive afterwards are dropped by the safe calls.
 */
package com.share.ui.chat

import android.util.Log
import com.share.base.MVPBaseInteractorOutput
import com.share.models.chat.AddMessageResponse
import com.share.models.chat.ChatResponse
import retrofit2.Response

class ChatPresenter(view: ChatContract.View) : ChatContract.Presenter {

    /**
     * Nullable so onDestroy can detach the screen; each callback reads it when it fires, not when
     * the request was made.
     */
    var view: ChatContract.View? = view
    private var mInterActor: ChatContract.InterActor? = ChatInterActor()

    override fun showMessages(auth: String, userId: Int) {

        mInterActor!!.showMessages(auth, userId, object : MVPBaseInteractorOutput<ChatResponse> {

            override fun onServiceRunning() {
                view?.showProgress()
            }
            override fun onResponseSuccess(response: Response<ChatResponse>) {
                // Inside apply the view is the innermost receiver, so onResponseSuccess here
                // resolves to the view's method taking the body, not to this callback's own
                // override of the same name.
                view?.apply {
                    hideProgress()
                    onResponseSuccess(response.body()!!)
                }
            }
            override fun onResponseError(response: Response<ChatResponse>) {
                view?.apply {
                    hideProgress()
                    onResponseError(response.errorBody()!!.string())
                }
            }
            // Without the apply receiver, this unqualified onResponseFailure call would resolve to
            // the override itself and recurse.
            override fun onResponseFailure(t: Throwable) {
                view?.apply {
                    hideProgress()
                    onResponseFailure(t)
                }
            }
        })
    }

    override fun sendMessage(auth: String, userId: Int, messageType: String, message: String) {

        mInterActor!!.sendMessage(auth, userId, messageType,message , object : MVPBaseInteractorOutput<AddMessageResponse> {

            override fun onServiceRunning() {
                view?.showProgress()
            }
            override fun onResponseSuccess(response: Response<AddMessageResponse>) {
                view?.apply {
                    hideProgress()
                    onSendMessageSuccess(response.body()!!)
                }
            }
            override fun onResponseError(response: Response<AddMessageResponse>) {
                view?.apply {
                    hideProgress()
                    onResponseError(response.errorBody()!!.string())
                }
            }
            override fun onResponseFailure(t: Throwable) {
                view?.apply {
                    hideProgress()
                    onResponseFailure(t)
                }
            }
        })
    }

    /**
     * Callback handling matches sendMessage, with success reported through onSendMessageSuccess;
     * only the interactor method differs.
     */
    override fun sendMediaMessage(auth: String, userId: Int, messageType: String, message: String) {
        Log.e("ELA",message)
        mInterActor!!.sendMediaMessage(auth, userId, messageType,message , object : MVPBaseInteractorOutput<AddMessageResponse> {

            override fun onServiceRunning() {
                view?.showProgress()
            }
            override fun onResponseSuccess(response: Response<AddMessageResponse>) {
                view?.apply {
                    hideProgress()
                    onSendMessageSuccess(response.body()!!)
                }
            }
            override fun onResponseError(response: Response<AddMessageResponse>) {
                view?.apply {
                    hideProgress()
                    onResponseError(response.errorBody()!!.string())
                }
            }
            override fun onResponseFailure(t: Throwable) {
                view?.apply {
                    hideProgress()
                    onResponseFailure(t)
                }
            }
        })
    }

    override fun onDestroy() {
        view = null
        mInterActor = null
    }
}
