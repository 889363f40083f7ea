/*
 * Hosts the change-password screen: it reads the old, new and confirm fields and passes them, with
 * the stored auth token, to UpdatePasswordPresenter when the edit button is tapped. The presenter
 * calls back into this activity through the UpdatePasswordContract.View methods. It reports field
 * errors and server errors in a snackbar. It shows and hides a progress layer, and closes the
 * screen with a toast on success.
 */
package com.share.ui.updatePassword

import android.content.Intent
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.share.R
import com.share.base.ParentActivity
import com.share.models.BaseResponse
import com.share.utils.CommonUtil
import kotlinx.android.synthetic.main.activity_update_password.*

class UpdatePasswordActivity:ParentActivity(), UpdatePasswordContract.View {
    // Assigned in initializeComponents, so it must not be used before that hook has run.
    private lateinit var mPresenter: UpdatePasswordPresenter
    override fun isRecycle(): Boolean =false

    override fun isEnableToolbar(): Boolean =true

    override fun getLayoutResource(): Int =R.layout.activity_update_password

    override fun isEnableBack(): Boolean =true

    override fun isFullScreen(): Boolean =false

    override fun hideInputType(): Boolean =false

    override fun initializeComponents() {
        mPresenter= UpdatePasswordPresenter(this)
        setToolbarTitle(getString(R.string.update_password))

        // The auth token is force-unwrapped, so a tap with no stored token throws instead of
        // reaching the presenter.
        btnEdit.setOnClickListener {
            mPresenter.updatePassword(
                mSharedPrefManager.getAuthToken()!!,
                "${etOldPassword.text}",
                "${etNewPassword.text}",
                "${etConfirmNewPassword.text}"
            )
        }
    }

    // The keys must match the strings UpdatePasswordPresenter sends; any other key shows nothing.
    override fun showFieldError(field: String) {
        when(field) {
            "oldPassword" ->{
                CommonUtil.showSnackBar(mContext,updatePasswordParent,getString(R.string.please_enter_old_password),R.color.colorBlack,R.color.colorPrimary)
            }
            "password" ->{
                CommonUtil.showSnackBar(mContext,updatePasswordParent,getString(R.string.please_enter_new_password),R.color.colorBlack,R.color.colorPrimary)
            }
            "shortPassword"  ->{
                CommonUtil.showSnackBar(mContext,updatePasswordParent,getString(R.string.password_is_too_short),R.color.colorBlack,R.color.colorPrimary)
            }
            "notMatch" ->{
                CommonUtil.showSnackBar(mContext,updatePasswordParent,getString(R.string.passwords_not_match),R.color.colorBlack,R.color.colorPrimary)
            }
        }
    }
    // A null message in the body throws here; otherwise the toast is shown and the screen closes.
    override fun onResponseSuccess(data: BaseResponse) {
        CommonUtil.makeToast(this,data.message!!)
        finish()

    }

    // The raw error body string comes from the presenter and is turned into display text by
    // CommonUtil.errorMessage.
    override fun onResponseError(errorBody: String) {
        CommonUtil.showSnackBar(mContext,updatePasswordParent,CommonUtil.errorMessage(errorBody),R.color.colorBlack,R.color.colorPrimary)
    }

    override fun onResponseFailure(t: Throwable) {
        CommonUtil.handleException(mContext,t)
    }

    // Paired with hideProgress, which the presenter calls before every result callback, so touch
    // blocking is always lifted once a response or failure arrives.
    override fun showProgress() {
        rel.visibility=View.VISIBLE
        // block touches while the request is running
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

    }

    override fun hideProgress() {
        rel.visibility=View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

    }

    // Lets callers open this screen without building the Intent themselves.
    companion object {
        fun startActivity(appCompatActivity: AppCompatActivity) {
            appCompatActivity.startActivity(Intent(appCompatActivity, UpdatePasswordActivity::class.java))
        }
    }
}
