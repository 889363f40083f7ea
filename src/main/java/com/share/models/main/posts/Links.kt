/*
 * Holds paging link strings; next and prev are typed Any, so callers must check their type.
 */
package com.share.models.main.posts

data class Links(
    val first: String,
    val last: String,
    val next: Any,
    val prev: Any
)
