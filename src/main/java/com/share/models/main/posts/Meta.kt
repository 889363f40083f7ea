/*
 * Holds paging numbers: current and last page, item range, page size and total.
 */
package com.share.models.main.posts

data class Meta(
    val current_page: Int,
    val from: Int,
    val last_page: Int,
    val path: String,
    val per_page: Int,
    val to: Int,
    val total: Int
)
