/*
 * Shows a chat thread with one other user: it loads the thread through ChatPresenter and sends
 * text, image or video messages to that user. Presenter callbacks fill or extend the message list,
 * and they bring back the send and attach buttons that are hidden while a send is in flight. While
 * the screen is resumed, a local broadcast "new_chat_message" reloads the whole thread, and the
 * companion flag active tracks that window. Media starts from a chooser dialog and goes through
 * the picker libraries, and onActivityResult uploads the first path they return.
 */
package com.share.ui.chat

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.share.R
import com.share.base.ParentActivity
import com.share.models.BaseResponse
import com.share.models.chat.AddMessageResponse
import com.share.models.chat.ChatModel
import com.share.models.chat.ChatResponse
import com.share.ui.main.MainActivity
import com.share.utils.CommonUtil

import kotlinx.android.synthetic.main.activity_chat.*

import net.alhazmy13.mediapicker.Image.ImagePicker
import net.alhazmy13.mediapicker.Video.VideoPicker

class ChatActivity : ParentActivity(), ChatContract.View {

    /**
     * Read from the "userId" extra and passed to every presenter call.
     */
    private var userId = 0
    private lateinit var mPresenter: ChatPresenter
    lateinit var MsgReciever: BroadcastReceiver
    private var firstTime = true
    /**
     * chatAdapter first wraps this empty list, and onResponseSuccess later replaces both the list
     * and the adapter.
     */
    private var messages = ArrayList<ChatModel>()
    private var chatAdapter = ChatAdapter(this, messages)


    override fun getLayoutResource(): Int {
        return R.layout.activity_chat

    }

    override fun initializeComponents() {
        // Throws if the intent has no extras; the companion startActivity always puts the "userId"
        // extra.
        userId = intent?.extras?.getInt("userId")!!
        mPresenter = ChatPresenter(this)
        mPresenter.showMessages(mSharedPrefManager.authToken!!, userId)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.status_bar)
        setToolbarTitle(getString(R.string.messages))
        swipeRefresh.setColorSchemeColors(Color.parseColor("#E8b700"))
        swipeRefresh.setOnRefreshListener { mPresenter.showMessages(mSharedPrefManager.authToken!!, userId) }
        // A new message reloads the full thread instead of appending it, so the order and contents
        // come from the server.
        MsgReciever = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action.equals("new_chat_message")) {
                    mPresenter.showMessages(mSharedPrefManager.authToken!!, userId)
                }
            }
        }
        // Blank text is ignored. Send and attach stay hidden and messageKit stays shown until a
        // success, error or failure callback restores them.
        imvSend.setOnClickListener {
            if (etMessage.text.toString().isNotEmpty()) {
                imvSend.visibility = View.INVISIBLE
                imvAttach.visibility = View.INVISIBLE
                messageKit.visibility = View.VISIBLE
                mPresenter.sendMessage(mSharedPrefManager.authToken!!, userId, "text", etMessage.text.toString())
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(etMessage.windowToken, 0)
            }
        }
        imvAttach.setOnClickListener { pickImages() }

    }

    override fun onResume() {
        super.onResume()
        active = true
        val filter = IntentFilter()
        filter.addAction("new_chat_message")
        // Registered here and unregistered in onPause, so broadcasts are handled only while the
        // screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(MsgReciever, filter)

    }

    override fun onPause() {
        super.onPause()
        active = false
        LocalBroadcastManager.getInstance(this).unregisterReceiver(MsgReciever)
    }

    override fun onStop() {
        super.onStop()
        active = false
        LocalBroadcastManager.getInstance(this).unregisterReceiver(MsgReciever)

    }

    override fun onDestroy() {
        mPresenter.onDestroy()
        super.onDestroy()
    }

    override fun onSendMessageSuccess(response: AddMessageResponse) {
        etMessage.setText("")
        imvSend.visibility = View.VISIBLE
        imvAttach.visibility = View.VISIBLE
        messageKit.visibility = View.INVISIBLE

        // An empty list means the recycler is hidden behind tvNoContent and no adapter is
        // attached, so a reload builds the list instead.
        if (messages.isEmpty()) {
            mPresenter.showMessages(mSharedPrefManager.authToken!!, userId)
        } else {
            Log.e("vv", "notEmpty")
            // Appends at the end: with 5 messages the new one goes to index 5, and the adapter is
            // told about position 5 and scrolls there.
            messages.add(messages.size, response.data)
            chatAdapter.notifyItemInserted(messages.size - 1)
            rvRecycler.smoothScrollToPosition(messages.size - 1)
        }
    }

    override fun onResponseSuccess(data: ChatResponse) {
        swipeRefresh.isRefreshing = false
        // The shown list is swapped for the server's list, so any message appended earlier is
        // dropped.
        this.messages = data.data
        if (messages.isEmpty()) {
            tvNoContent.visibility = View.VISIBLE
            rvRecycler.visibility = View.INVISIBLE
        } else {
            // The list is reversed before display, and stackFromEnd keeps the view anchored at the
            // last item.
            messages.reverse()
            tvNoContent.visibility = View.GONE
            rvRecycler.visibility = View.VISIBLE
            val layoutManager = LinearLayoutManager(mContext)
            layoutManager.stackFromEnd = true
            // A new adapter and layout manager are built on each non-empty load because the old
            // adapter still points at the previous list.
            chatAdapter = ChatAdapter(this, messages)
            rvRecycler.layoutManager = layoutManager
            rvRecycler.adapter = chatAdapter
        }
    }

    /**
     * The server answered with an error body, so the send controls are restored and the parsed
     * message is shown in a snackbar.
     */
    override fun onResponseError(errorBody: String) {
        imvSend.visibility = View.VISIBLE
        imvAttach.visibility = View.VISIBLE
        messageKit.visibility = View.INVISIBLE
        swipeRefresh.isRefreshing = false
        CommonUtil.showSnackBar(mContext, chatParent, CommonUtil.errorMessage(errorBody), R.color.colorBlack, R.color.colorPrimary)
    }

    /**
     * The request itself failed, so the controls are restored and the throwable is passed to the
     * shared handler.
     */
    override fun onResponseFailure(t: Throwable) {
        imvSend.visibility = View.VISIBLE
        imvAttach.visibility = View.VISIBLE
        messageKit.visibility = View.INVISIBLE
        swipeRefresh.isRefreshing = false
        CommonUtil.handleException(mContext, t)
    }

    // Only the first load blocks the screen; later reloads use the swipe indicator.
    override fun showProgress() {
        if (firstTime) {
            rel.visibility = View.VISIBLE
            this.window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            firstTime = false
        }
    }

    /**
     * Always clears the overlay and the touch block, whether or not showProgress showed them on
     * this load.
     */
    override fun hideProgress() {
        rel.visibility = View.GONE
        this.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

    }

    override fun isEnableBack(): Boolean {
        return true
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun isEnableToolbar(): Boolean {
        return true
    }

    override fun isRecycle(): Boolean {
        return false
    }

    /**
     * Holds the last dialog choice, "image" or "video".
     */
    var fileType = ""
    private fun pickImages() {
        // Cleared here; onActivityResult acts on picker results only while this flag is still
        // false.
        MainActivity.main = false
        val dialog = Dialog(mContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_camera)
        dialog.window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val tvPhoto: TextView = dialog.findViewById<TextView>(R.id.tvPhoto)
        val tvVideo: TextView = dialog.findViewById<TextView>(R.id.tvVideo)
        tvPhoto.setOnClickListener {
            fileType = "image"
            // The picker builders need an AppCompatActivity, so mContext must be this activity.
            ImagePicker.Builder(mContext as AppCompatActivity)
                    .mode(ImagePicker.Mode.CAMERA_AND_GALLERY)
                    .directory(ImagePicker.Directory.DEFAULT)
                    .allowMultipleImages(false)
                    .enableDebuggingMode(false)
                    .build()
            dialog.dismiss()
        }
        tvVideo.setOnClickListener {
            fileType = "video"
            VideoPicker.Builder(mContext as AppCompatActivity)
                    .mode(VideoPicker.Mode.CAMERA_AND_GALLERY)
                    .enableDebuggingMode(false)
                    .build()
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun hideInputType(): Boolean {
        return false
    }


    /**
     * The request code decides the branch: the video picker sends as "video" and the image picker
     * as "image". Only the first returned path is uploaded, and the controls are hidden until a
     * presenter callback restores them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK && !MainActivity.main) {

            val mPickPaths = data!!.getStringArrayListExtra("EXTRA_VIDEO_PATH")
            if (mPickPaths!![0] != null) {
                imvSend.visibility = View.INVISIBLE
                imvAttach.visibility = View.INVISIBLE
                messageKit.visibility = View.VISIBLE
                mPresenter.sendMediaMessage(mSharedPrefManager.authToken!!, userId, "video", mPickPaths[0])
            }
        } else if (requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK && !MainActivity.main) {

            val mPaths = data!!.getStringArrayListExtra("EXTRA_IMAGE_PATH")
            if (mPaths!![0] != null) {
                imvSend.visibility = View.INVISIBLE
                imvAttach.visibility = View.INVISIBLE
                messageKit.visibility = View.VISIBLE
                mPresenter.sendMediaMessage(mSharedPrefManager.authToken!!, userId, "image", mPaths[0])
            }

        }



        // Called after handling, so results that don't match a picker still reach the base class.
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * Supplies the "userId" extra that initializeComponents requires.
         */
        fun startActivity(appCompatActivity: AppCompatActivity, userId: Int) {
            appCompatActivity.startActivity(Intent(appCompatActivity, ChatActivity::class.java).putExtra("userId", userId))

        }

        /**
         * True from onResume until onPause or onStop, and shared across all instances.
         */
        var active = false
    }
}
