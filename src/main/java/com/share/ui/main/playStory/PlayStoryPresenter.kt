/*
 * Sends a story deletion through PlayStoryInterActor and turns its four callbacks into view calls.
 * Progress is shown when the request starts. It is hidden before the success body, the error body
 * text or the throwable is passed on. onDestroy clears the view and the interactor, so callbacks
 * that arrive afterwards find a null view and do nothing.
 */
package com.share.ui.main.playStory

import com.share.base.MVPBaseInteractorOutput
import com.share.models.BaseResponse
import retrofit2.Response

class PlayStoryPresenter(var view: PlayStoryContract.View?) : PlayStoryContract.Presenter {
    private var mInterActor: PlayStoryContract.InterActor? = PlayStoryInterActor()

    override fun deleteStory(auth: String, storyId: Int) {
        mInterActor!!.deleteStory(auth, storyId, object : MVPBaseInteractorOutput<BaseResponse> {

            override fun onServiceRunning() {
                if (view != null) {
                    view?.showProgress()
                }
            }

            override fun onResponseSuccess(response: Response<BaseResponse>) {
                if (view != null) {
                    view?.hideProgress()
                    view?.onResponseSuccess(response.body()!!)
                }
            }

            override fun onResponseError(response: Response<BaseResponse>) {
                if (view != null) {
                    view?.hideProgress()
                    // errorBody().string() consumes the body, so it can be read only once, and the
                    // view gets it as raw text.
                    view?.onResponseError(response.errorBody()!!.string())
                }
            }

            override fun onResponseFailure(t: Throwable) {
                if (view != null) {
                    view?.hideProgress()
                    view?.onResponseFailure(t)
                }
            }

        })
    }

    override fun onDestroy() {
        this.view = null
        this.mInterActor = null
    }
}
