/*
 * Declares the story-creation roles: a view fed BaseResponse results, a presenter the screen calls
 * with the story fields, and an interactor that also takes a callback for network outcomes.
 */
package com.share.ui.creatgeStory

import com.share.base.MVPBaseApiView
import com.share.base.MVPBaseInteractorOutput
import com.share.base.MVPBasePresenter
import com.share.models.BaseResponse

class CreateStoryContract {
    interface View : MVPBaseApiView<BaseResponse>

    interface Presenter : MVPBasePresenter {
        fun createStory(
            auth: String,
            fileType: String,
            file: String,
            desc: String?,
            interestedType: String,
            publishedFrom: String,
            lat: Double,
            lng: Double
        )
    }

    /**
     * Takes the same fields as the presenter call, plus output, through which the interactor
     * reports running, success, error and failure.
     */
    interface InterActor {
        fun createStory(
            auth: String, fileType: String, file: String, desc: String?, interestedType: String,
            publishedFrom: String, lat: Double, lng: Double,
            output: MVPBaseInteractorOutput<BaseResponse>
        )
    }
}
