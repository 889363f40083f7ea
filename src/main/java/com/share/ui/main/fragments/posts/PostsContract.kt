/*
 * Groups the posts screen's MVP contracts: the presenter asks for posts by auth, optional type and
 * page. The interactor fetches them and returns a PostsResponse through an output callback, and
 * the view receives that response.
 */
package com.share.ui.main.fragments.posts

import com.share.base.MVPBaseApiView
import com.share.base.MVPBaseInteractorOutput
import com.share.base.MVPBasePresenter
import com.share.models.main.posts.PostsResponse

class PostsContract {
    interface Presenter: MVPBasePresenter{

        fun getPosts(auth: String,type: String?,page: Int?)
    }

    interface InterActor{

        fun getPost(auth: String,type: String?,page: Int?,output: MVPBaseInteractorOutput<PostsResponse>)
    }

    interface View : MVPBaseApiView<PostsResponse>{

    }
}
