/*
 * Groups the MVP interfaces for showing a story: View callbacks, Presenter requests, and
 * InterActor calls that deliver results. Each Presenter method has an InterActor counterpart with
 * the same arguments plus an MVPBaseInteractorOutput. That output's type matches the response the
 * corresponding View callback takes. The story itself arrives through
 * MVPBaseApiView<StoryResponse> rather than a dedicated callback. Every request takes an auth
 * string first.
 */
package com.share.ui.showStory

import com.share.base.MVPBaseApiView
import com.share.base.MVPBaseInteractorOutput
import com.share.base.MVPBasePresenter
import com.share.models.BaseResponse
import com.share.models.SearchResponse
import com.share.models.addComment.AddCommentResponse
import com.share.models.follow.FollowResponse
import com.share.models.showStory.StoryResponse
import com.share.models.showStory.comments.CommentResponse
import com.share.models.user.UserResponse

class ShowStoryContract {

    /**
     * Delete, block and both report calls answer with a plain BaseResponse; comments, added
     * comments, follow, profile and search have their own response types.
     */
    interface View : MVPBaseApiView<StoryResponse>{
        fun onDeleteStorySuccess(response: BaseResponse)

        fun onGetProfileSuccess(response: UserResponse)
        fun onFollowSuccess(response: FollowResponse)
        fun onBlockUserSuccess(response: BaseResponse)

        fun onDeleteCommentSuccess(response: BaseResponse)
        fun onReportStorySuccess(response: BaseResponse)
        fun onReportCommentSuccess(response: BaseResponse)
        fun onGetCommentsSuccess(response: CommentResponse)
        fun onAddCommentSuccess(response: AddCommentResponse)
        fun onSearchSuccess(response: SearchResponse)
    }

    interface Presenter : MVPBasePresenter {


        fun showStory(auth:String,storyId:Int)
        fun deleteStory(auth:String,storyId:Int)
        fun getProfile(auth:String,id:Int)
        fun follow(auth:String,id:Int)
        fun blockUser(auth:String,userId:Int)

        fun deleteComment(auth:String,storyId:Int,commentId:Int)
        fun reportStory(auth:String,storyId:Int)
        fun reportComment(auth:String,storyId:Int,commentId:Int)
        /**
         * showComment loads a story's comments, and its result reaches onGetCommentsSuccess as a
         * CommentResponse.
         */
        fun showComment(auth:String,storyId:Int)
        fun addComment(auth:String,storyId:Int,comment:String)
        fun search(auth:String,username:String)
    }


    /**
     * These are the same operations as Presenter, but each result goes to the passed output
     * instead of being returned.
     */
    interface InterActor {

        fun showStory(auth:String,storyId:Int, output: MVPBaseInteractorOutput<StoryResponse>)
        fun getProfile(auth:String,id:Int,output:MVPBaseInteractorOutput<UserResponse>)
        fun follow(auth:String,id:Int,output:MVPBaseInteractorOutput<FollowResponse>)
        fun blockUser(auth:String,userId:Int,output:MVPBaseInteractorOutput<BaseResponse>)
        fun deleteStory(auth:String,storyId:Int,output:MVPBaseInteractorOutput<BaseResponse>)
        fun deleteComment(auth:String,storyId:Int,commentId:Int,output:MVPBaseInteractorOutput<BaseResponse>)
        fun reportStory(auth:String,storyId:Int,output:MVPBaseInteractorOutput<BaseResponse>)
        fun reportComment(auth:String,storyId:Int,commentId:Int,output:MVPBaseInteractorOutput<BaseResponse>)
        fun showComment(auth:String,storyId:Int,output:MVPBaseInteractorOutput<CommentResponse>)
        fun addComment(auth:String,storyId:Int,comment:String,output:MVPBaseInteractorOutput<AddCommentResponse>)
        fun search(auth:String,username:String,output:MVPBaseInteractorOutput<SearchResponse>)
    }

}
