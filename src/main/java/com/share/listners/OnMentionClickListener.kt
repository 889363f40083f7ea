package com.share.listners

/**
 * Click on a mention suggestion: the row position and the username.
 */
interface OnMentionClickListener {
    fun onItemClick(position: Int, userName: String)
}
