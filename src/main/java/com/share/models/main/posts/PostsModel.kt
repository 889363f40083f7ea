/*
 * Groups share entries into two separate lists, nearest_storeis and public_storeis.
 */
package com.share.models.main.posts

import com.share.models.main.share.ShareModel

data class PostsModel(
    val nearest_storeis: ArrayList<ShareModel>,
    val public_storeis: ArrayList<ShareModel>,
)
