package com.share.listners

/**
 * Actions on a story comment row.
 */
interface OnEditStoryClickListener {
    /**
     * Deletes the comment at position.
     */
    fun onDeleteCommentClick(position: Int)

    fun onReportClick(position: Int, commentId: Int)

    /**
     * Opens the profile of the comment's writer.
     */
    fun onCommentClick(position: Int, userId: Int)
}
