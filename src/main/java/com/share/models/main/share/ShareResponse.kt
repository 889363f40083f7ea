/*
 * Groups two ShareModel lists with message and status strings; the Links and Meta objects may be
 * null.
 */
package com.share.models.main.share

import com.share.models.main.posts.Links
import com.share.models.main.posts.Meta
import java.io.Serializable

data class ShareResponse(
    val data: ArrayList<ShareModel>,
    val message: String,
    val status: String,
    val gallary_storeis: ArrayList<ShareModel>,
    val links: Links?,
    val meta: Meta?
) : Serializable
