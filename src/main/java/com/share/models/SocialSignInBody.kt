/*
 * Social sign-in request body carrying a fullname plus the provider's type and id.
 */
package com.share.models

import com.google.gson.annotations.SerializedName

data class SocialSignInBody(
    @SerializedName("fullname")
    var fullname: String = "",
    var provider_type: String = "",
    var provider_id: String = ""
)
