/*
 * Holds the base URL and the relative endpoint paths that ServiceApi annotations use. The paths
 * must stay const val because annotation arguments have to be compile-time constants. None of them
 * starts with a slash, so Retrofit resolves each one under the base URL's path: SHOW_STORY with
 * storyId 7 becomes ENDPOINT followed by stories/7. A leading slash would instead resolve from the
 * host root.
 */
package com.share.network

object Urls {
    /**
     * A plain val computed when Urls is first loaded, so the share.api.endpoint system property
     * can replace the default. A replacement must end in a slash, or Retrofit's baseUrl throws.
     */
    val ENDPOINT: String = System.getProperty("share.api.endpoint") ?: "https://api.backend.example/share_app/public/api/"
    const val APP_LINK = "https://play.google.com/store/apps/details?id=com.app.hagzy"



    //-------------auth-------------
    const val SIGN_IN ="auth/login"
    const val SIGN_UP ="auth/register"
    const val SOCIAL_SIGN_IN ="auth/social_login"
    const val VERIFY ="auth/verify"
    const val FORGET_PASSWORD ="auth/forgot_password"
    const val RESEND_CODE ="auth/resend/code"
    const val RESET_PASSWORD = "auth/reset_password"
    const val UPDATE_PROFILE ="auth/update_profile"
    const val UPDATE_PASSWORD ="auth/update_password"
    const val CHANGE_MOBILE ="change_mobile"
    const val VERIFY_MOBILE ="change_mobile/verify"
    const val LOG_OUT ="auth/logout"
    const val PRIVACY="auth/update_setting"

    //-------------settings-------------
    const val FOLLOW_US = "settings/social_info"
    const val ABOUT = "settings/about"
    const val terms = "settings/conditions_terms"
    const val CONTACT_US = "settings/contact"

    //-------------countries-------------
    const val CITIES = "countries/{countryId}/cities"
    const val COUNTRIES = "countries"


    //-------------stories-------------
   const val SHARE="stories/public"//params type lat lng page
   const val MY_POSTS = "users/{userId}/stories"
    const val POSTS="stories/followers" //params type page
    const val SHOW_STORY = "stories/{storyId}"
    /**
     * Identical to SHOW_STORY; the HTTP verb in ServiceApi chooses between fetch and delete.
     */
    const val DELETE_STORY = "stories/{storyId}"
    const val REPORT_STORY = "stories/{storyId}/report"
    const val STORY ="stories"
    const val COMMENTS = "stories/{storyId}/comments"
    /**
     * Identical to COMMENTS; GET lists comments and POST adds one.
     */
    const val ADD_COMMENT = "stories/{storyId}/comments"
    const val DELETE_COMMENT = "stories/{storyId}/comments/{commentId}"
    const val REPORT_COMMENT = "stories/{storyId}/comments/{commentId}/report"

    //-------------users-------------
    const val SEARCH = "search"
    const val PROFILE = "users/{id}"
    const val BLOCK_USER = "users/{userId}/block"
    const val FOLLOW = "users/{id}/follow"



    //-------------chats-------------
    const val MESSAGES = "chats"
    const val SHOW_MESSAGES = "chats/{userId}"
    /**
     * Identical to SHOW_MESSAGES; POST sends a message and GET reads the conversation.
     */
    const val SEND_MESSAGE = "chats/{userId}"



}
