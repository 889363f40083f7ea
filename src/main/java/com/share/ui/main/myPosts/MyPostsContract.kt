/*
 * Declares the contract for the posts screen. The interactor fetches posts for an auth token and
 * user id, the presenter exposes that request, and the view receives ShareResponse results.
 */
package com.share.ui.main.myPosts

import com.share.base.MVPBaseApiView
import com.share.base.MVPBaseInteractorOutput
import com.share.base.MVPBasePresenter
import com.share.models.main.share.ShareResponse

class MyPostsContract {
    interface InterActor {
        fun myPosts(auth: String, userId: Int, output: MVPBaseInteractorOutput<ShareResponse>)
    }

    interface Presenter : MVPBasePresenter {
        fun myPosts(auth: String, userId: Int)
    }

    interface View : MVPBaseApiView<ShareResponse>

}
