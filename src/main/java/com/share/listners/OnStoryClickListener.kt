package com.share.listners

/**
 * Click on a story row: the row position and the story id.
 */
interface OnStoryClickListener {
    fun onItemClick(position: Int, id: Int)
}
