package com.share.listners

import android.view.View

/**
 * Click on a list row: the clicked view and the row position.
 */
interface OnItemClickListener {
    fun onItemClick(view: View, position: Int)
}
