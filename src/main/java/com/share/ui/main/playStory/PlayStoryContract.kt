/*
 * Declares the roles for deleting a story. The presenter and interactor take an auth token and a
 * story id, and the view receives a BaseResponse.
 */
package com.share.ui.main.playStory

import com.share.base.MVPBaseApiView
import com.share.base.MVPBaseInteractorOutput
import com.share.base.MVPBasePresenter
import com.share.models.BaseResponse

class PlayStoryContract {
    interface View : MVPBaseApiView<BaseResponse> {
    }

    interface Presenter : MVPBasePresenter {
        fun deleteStory(auth: String, storyId: Int)
    }

    interface InterActor {
        fun deleteStory(
            auth: String,
            storyId: Int,
            output: MVPBaseInteractorOutput<BaseResponse>
        )
    }
}
