/*
 * Gson-mapped search reply holding a status, a message and a list of user hits, each nesting
 * privacy settings and a city.
 */
package com.share.models

import com.google.gson.annotations.SerializedName

data class SearchResponse(
    val status: String = "",
    val message: String = "",
    val data: List<Data> = listOf()
) {
    /**
     * SerializedName maps snake_case JSON keys to camelCase properties; fullname is typed as Any
     * and left untyped.
     */
    data class Data(
        val id: Int = 0,
        val username: String = "",
        val fullname: Any = Any(),
        @SerializedName("profile_image")
        val profileImage: String = "",
        @SerializedName("is_follow")
        val isFollow: Boolean = false,
        @SerializedName("user_settings")
        val userSettings: UserSettings = UserSettings(),
        val city: City = City(),
        @SerializedName("stories_count")
        val storiesCount: Int = 0
    ) {
        data class UserSettings(
            val id: Int = 0,
            val privacy: String = ""
        )

        /**
         * Coordinates are typed Any, so Gson fills them with whatever JSON value arrives.
         */
        data class City(
            val id: Int = 0,
            @SerializedName("country_id")
            val countryId: Int = 0,
            @SerializedName("country_name")
            val countryName: String = "",
            val lat: Any = Any(),
            val lng: Any = Any(),
            val name: String = ""
        )
    }
}
