/*
 * Connects the story screen to CreateStoryInterActor: createStory forwards the fields with an
 * anonymous output that maps interactor events onto the view. The view is nullable and onDestroy
 * clears it, so network callbacks that arrive after teardown do nothing. Calling createStory after
 * onDestroy throws, because the interactor is null by then.
 */
package com.share.ui.creatgeStory

import com.share.base.MVPBaseInteractorOutput
import com.share.models.BaseResponse

import retrofit2.Response

class CreateStoryPresenter(var view: CreateStoryContract.View?) :
    CreateStoryContract.Presenter {

    private var mInterActor: CreateStoryContract.InterActor? = CreateStoryInterActor()

    override fun createStory(
        auth: String,
        fileType: String,
        file: String,
        desc: String?,
        interestedType: String,
        publishedFrom: String,
        lat: Double,
        lng: Double
    ) {
        mInterActor!!.createStory(auth, fileType, file, desc, interestedType, publishedFrom,
            lat, lng,
            object : MVPBaseInteractorOutput<BaseResponse> {
                override fun onServiceRunning() {
                    view?.showProgress()
                }

                // body() is asserted non-null, so a 2xx reply with no body throws here.
                override fun onResponseSuccess(response: Response<BaseResponse>) {
                    if (view != null) {
                        view?.hideProgress()
                        view?.onResponseSuccess(response.body()!!)
                    }
                }

                override fun onResponseError(response: Response<BaseResponse>) {
                    if (view != null) {
                        view?.hideProgress()
                        // The error body is asserted non-null and read fully as text; the view
                        // gets that raw string as its message.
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
        view = null
        mInterActor = null
    }
}
