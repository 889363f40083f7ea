/*
 * Declares the backend calls as a Retrofit interface. Retrofit generates the implementation,
 * resolves each path from Urls against its base URL (such as the one RetroWeb builds) and decodes
 * JSON replies into the response models. Each method only builds a Call; nothing is sent until the
 * caller runs execute or enqueue, and a given Call can run once. Authenticated methods take the
 * Authorization header value from the caller on every call.
 */
package com.share.network

import com.share.models.BaseResponse
import com.share.models.SearchResponse
import com.share.models.SocialSignInBody
import com.share.models.aboutApp.AboutAppResponse
import com.share.models.addComment.AddCommentResponse
import com.share.models.chat.AddMessageResponse
import com.share.models.chat.ChatResponse
import com.share.models.countries.CountriesResponse
import com.share.models.countries.city.CitiesResponse
import com.share.models.follow.FollowResponse
import com.share.models.followUs.FollowUsResponse
import com.share.models.main.messages.MessagesResponse
import com.share.models.main.posts.PostsResponse
import com.share.models.main.share.ShareResponse
import com.share.models.showStory.StoryResponse
import com.share.models.showStory.comments.CommentResponse
import com.share.models.user.UserResponse
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ServiceApi {

    @FormUrlEncoded
    @POST(Urls.SIGN_IN)
    fun signIn(
        @Query("device_type") device_type: String,
        @Query("device_token") device_token: String,
        @Query("identifier") identifier: String,
        @Field("password") password: String
    ): Call<UserResponse>

    /**
     * The body object is serialized to JSON by the Gson converter, so its field names become the
     * JSON keys.
     */
    @POST(Urls.SOCIAL_SIGN_IN)
    fun socialSignIn(
        @Body body: SocialSignInBody
    ): Call<UserResponse>

    /**
     * Retrofit skips null query values, so a null gender or date_of_birth is left out of the URL
     * entirely. The Int and Double values are always sent.
     */
    @FormUrlEncoded
    @POST(Urls.SIGN_UP)
    fun signUp(
        @Query("username") username: String,
        @Query("fullname") fullname: String,
        @Query("mobile") mobile: String,
        @Query("email") email: String,
        @Field("password") password: String,
        @Query("country_id") country_id: Int,
        @Query("city_id") city_id: Int,
        @Query("gender") gender: String?,
        @Query("date_of_birth") date_of_birth: String?,
        @Query("lat") latitude: Double,
        @Query("lng") longitude: Double
    ): Call<UserResponse>

    /**
     * Sent as POST, with the caller's _method value in the query. Null username, fullname or email
     * values are dropped, so a call that sets only email sends just _method and email.
     */
    @POST(Urls.UPDATE_PROFILE)
    fun updateProfile(
        @Header("Authorization") Authorization: String,
        @Query("_method") method: String,
        @Query("username") username: String?,
        @Query("fullname") fullname: String?,
        @Query("email") email: String?
    ): Call<UserResponse>

    /**
     * Uses the same POST-plus-_method pattern as updateProfile, but here privacy is required.
     */
    @POST(Urls.PRIVACY)
    fun updatePrivacy(
        @Header("Authorization") Authorization: String,
        @Query("_method") method: String,
        @Query("privacy") privacy: String
    ): Call<UserResponse>

    @Multipart
    @POST(Urls.UPDATE_PROFILE)
    fun updatePicture(
        @Header("Authorization") Authorization: String,
        @Query("_method") method: String,
        @Part image: MultipartBody.Part
    ): Call<UserResponse>

    /**
     * type is required. lat, lng and page may be null and are then dropped, so a call with only
     * type set sends ?type=... alone.
     */
    @GET(Urls.SHARE)
    fun getPublicShare(
        @Header("Authorization") Authorization: String,
        @Query("type") type: String,
        @Query("lat") lat: Double?,
        @Query("lng") lng: Double?,
        @Query("page") page: Int?
    ): Call<ShareResponse>

    /**
     * userId fills the path, so 12 gives users/12/stories. The reply decodes into the same
     * ShareResponse as the public feed.
     */
    @GET(Urls.MY_POSTS)
    fun myPosts(
        @Header("Authorization") Authorization: String,
        @Path("userId") userId: Int
    ): Call<ShareResponse>


    /**
     * Unlike getPublicShare, type is nullable here too, so passing both as null requests
     * stories/followers with no query string.
     */
    @GET(Urls.POSTS)
    fun getPosts(
        @Header("Authorization") Authorization: String,
        @Query("type") type: String?,
        @Query("page") page: Int?
    ): Call<PostsResponse>

    @GET(Urls.SHOW_STORY)
    fun showStory(
        @Header("Authorization") Authorization: String,
        @Path("storyId") storyId: Int
    ): Call<StoryResponse>

    /**
     * Same path as showStory; only the DELETE verb separates the two.
     */
    @DELETE(Urls.DELETE_STORY)
    fun deleteStory(
        @Header("Authorization") Authorization: String,
        @Path("storyId") storyId: Int
    ): Call<BaseResponse>

    /**
     * Sent with no body and no query; the story id in the path is the whole request.
     */
    @POST(Urls.REPORT_STORY)
    fun reportStory(
        @Header("Authorization") Authorization: String,
        @Path("storyId") storyId: Int
    ): Call<BaseResponse>


    /**
     * The media file is the only multipart part. Description, types, origin and coordinates go in
     * the query string, and desc is dropped when null.
     */
    @Multipart
    @POST(Urls.STORY)
    fun createStory(
        @Header("Authorization") Authorization: String,
        @Query("file_type") file_type: String,
        @Query("desc") desc: String?,
        @Part file: MultipartBody.Part,
        @Query("interested_type") interested_type: String,
        @Query("published_from") published_from: String,
        @Query("lat") lat: Double,
        @Query("lng") lng: Double
    ): Call<BaseResponse>

    @GET(Urls.COMMENTS)
    fun showComments(
        @Header("Authorization") Authorization: String,
        @Path("storyId") storyId: Int
    ): Call<CommentResponse>

    /**
     * Same path as showComments: POST adds a comment and GET lists them. The comment text goes in
     * the query string.
     */
    @POST(Urls.ADD_COMMENT)
    fun addComment(
        @Header("Authorization") Authorization: String,
        @Path("storyId") storyId: Int,
        @Query("comment") comment: String
    ): Call<AddCommentResponse>

    /**
     * Both placeholders must be filled, so story 3 and comment 9 give stories/3/comments/9.
     */
    @DELETE(Urls.DELETE_COMMENT)
    fun deleteComment(
        @Header("Authorization") Authorization: String,
        @Path("storyId") storyId: Int,
        @Path("commentId") commentId: Int
    ): Call<BaseResponse>

    @POST(Urls.REPORT_COMMENT)
    fun reportComment(
        @Header("Authorization") Authorization: String,
        @Path("storyId") storyId: Int,
        @Path("commentId") commentId: Int
    ): Call<BaseResponse>


    @GET(Urls.SEARCH)
    fun search(
        @Header("Authorization") Authorization: String,
        @Query("username") username: String
    ): Call<SearchResponse>

    /**
     * The parameter is named userId but fills {id}, because Retrofit matches on the annotation
     * name and not the Kotlin name. follow does the same.
     */
    @GET(Urls.PROFILE)
    fun profile(
        @Header("Authorization") Authorization: String,
        @Path("id") userId: Int
    ): Call<UserResponse>

    @POST(Urls.BLOCK_USER)
    fun blockUser(
        @Header("Authorization") Authorization: String,
        @Path("userId") userId: Int
    ): Call<BaseResponse>

    @POST(Urls.FOLLOW)
    fun follow(
        @Header("Authorization") Authorization: String,
        @Path("id") userId: Int
    ): Call<FollowResponse>

    @GET(Urls.MESSAGES)
    fun getMessages(
        @Header("Authorization") Authorization: String
    ): Call<MessagesResponse>

    @GET(Urls.SHOW_MESSAGES)
    fun showMessages(
        @Header("Authorization") Authorization: String,
        @Path("userId") userId: Int
    ): Call<ChatResponse>

    /**
     * Shares chats/{userId} with showMessages: POST sends and GET reads. For text messages the
     * message itself goes in the query string.
     */
    @POST(Urls.SEND_MESSAGE)
    fun sendMessages(
        @Header("Authorization") Authorization: String,
        @Path("userId") userId: Int,
        @Query("message_type") message_type: String,
        @Query("message") message: String
    ): Call<AddMessageResponse>

    /**
     * Same endpoint as sendMessages, but for files: message_type stays in the query and the file
     * replaces the message value as a multipart part.
     */
    @Multipart
    @POST(Urls.SEND_MESSAGE)
    fun sendMediaMessages(
        @Header("Authorization") Authorization: String,
        @Path("userId") userId: Int,
        @Query("message_type") message_type: String,
        @Part file: MultipartBody.Part
    ): Call<AddMessageResponse>

    /**
     * Both passwords travel in the form body rather than the URL. Both requests are still sent as
     * POST, with _method in the query.
     */
    @FormUrlEncoded
    @POST(Urls.UPDATE_PASSWORD)
    fun updatePassword(
        @Header("Authorization") Authorization: String,
        @Query("_method") method: String,
        @Field("old_password") old_password: String,
        @Field("password") password: String
    ): Call<BaseResponse>

    @POST(Urls.CHANGE_MOBILE)
    fun changeMobile(
        @Header("Authorization") Authorization: String,
        @Query("mobile") mobile: String
    ): Call<BaseResponse>

    @POST(Urls.VERIFY_MOBILE)
    fun verifyMobile(
        @Header("Authorization") Authorization: String,
        @Query("code") code: String
    ): Call<BaseResponse>

    /**
     * Sends the same device_type and device_token pair as signIn, plus the auth header.
     */
    @POST(Urls.LOG_OUT)
    fun logOut(
        @Header("Authorization") Authorization: String,
        @Query("device_type") device_type: String,
        @Query("device_token") device_token: String
    ): Call<BaseResponse>

    /**
     * verify, forgetPassword, resendCode and resetPassword take a mobile number instead of an
     * Authorization header.
     */
    @POST(Urls.VERIFY)
    fun verify(
        @Query("mobile") mobile: String,
        @Query("code") code: String
    ): Call<BaseResponse>

    @POST(Urls.FORGET_PASSWORD)
    fun forgetPassword(
        @Query("mobile") mobile: String
    ): Call<BaseResponse>

    @POST(Urls.RESEND_CODE)
    fun resendCode(
        @Query("mobile") mobile: String
    ): Call<BaseResponse>

    @FormUrlEncoded
    @POST(Urls.RESET_PASSWORD)
    fun resetPassword(
        @Query("mobile") mobile: String,
        @Query("code") code: String,
        @Field("password") password: String
    ): Call<BaseResponse>

    /**
     * These settings reads take no arguments and no header. about and terms decode into the same
     * AboutAppResponse model.
     */
    @GET(Urls.FOLLOW_US)
    fun followUs(): Call<FollowUsResponse>

    @GET(Urls.ABOUT)
    fun about(): Call<AboutAppResponse>

    @GET(Urls.terms)
    fun terms(): Call<AboutAppResponse>

    @POST(Urls.CONTACT_US)
    fun contactUs(
        @Header("Authorization") Authorization: String,
        @Query("title") title: String,
        @Query("content") content: String
    ): Call<BaseResponse>

    @GET(Urls.COUNTRIES)
    fun getCountries(): Call<CountriesResponse>

    /**
     * countryId fills the path, so 5 gives countries/5/cities.
     */
    @GET(Urls.CITIES)
    fun getCities(
        @Path("countryId") countryId: Int
    ): Call<CitiesResponse>

}
