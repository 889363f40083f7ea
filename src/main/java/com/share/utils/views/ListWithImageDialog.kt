/*
 * Shows a dialog holding a scrollable list of named entries with images. onCreate sets up the
 * window and finds the views, then initializeComponents attaches a vertical layout manager and a
 * ListDialogsWithImageAdapter over mList. Row taps go to the OnItemClickListener passed in, and
 * the close icon dismisses the dialog. An empty list reveals the no-data layout.
 */
package com.share.utils.views

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.share.R
import com.share.listners.OnItemClickListener
import com.share.models.ListModel
import java.util.ArrayList

internal class ListWithImageDialog(internal var mContext: Context, private val onItemClickListener: OnItemClickListener, private val mList: ArrayList<ListModel>, internal var title: String) // custom dialog
    : Dialog(mContext) {
    private var rvRecycle: RecyclerView? = null
    private var lay_no_data: LinearLayout? = null
    lateinit var mLinearLayoutManager: LinearLayoutManager
    lateinit var mListAdapter: ListDialogsWithImageAdapter
    private var tv_title: TextView? = null
    lateinit var iv_close: ImageView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_custom_layout)
        // The window spans the full width but has a fixed height of 1000 pixels, whatever the
        // number of rows.
        window!!.setLayout(RecyclerView.LayoutParams.MATCH_PARENT, 1000)
        rvRecycle = findViewById(R.id.rv_recycle)
        lay_no_data = findViewById(R.id.lay_no_data)
        tv_title = findViewById(R.id.tv_title)
        iv_close = findViewById(R.id.iv_close)
        // The title is hidden, so the text set later in initializeComponents does not show.
        tv_title!!.visibility = View.GONE

        setCancelable(true)
        // FLAG_NOT_TOUCH_MODAL passes touches outside the dialog to the windows behind it.
        // Clearing the dim flag and using a transparent background leaves only the layout's own
        // content visible.
        window!!.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        // This call must come after the findViewById calls, because initializeComponents
        // dereferences those views with !!.
        initializeComponents()
    }

    private fun initializeComponents() {
        tv_title!!.text = title
        mLinearLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        rvRecycle!!.layoutManager = mLinearLayoutManager
        mListAdapter = ListDialogsWithImageAdapter(mContext, mList)
        mListAdapter.setOnItemClickListener(onItemClickListener)
        rvRecycle!!.adapter = mListAdapter
        // The no-data layout is only ever made visible here. With one or more entries, its
        // visibility stays as the layout sets it.
        if (mList.size == 0)
            lay_no_data!!.visibility = View.VISIBLE
        iv_close.setOnClickListener { dismiss() }
    }
}
