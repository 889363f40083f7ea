package com.share.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.share.preferences.LanguagePrefManager;
import com.share.preferences.SharedPrefManager;
import com.share.utils.LocaleHelper;

/**
 * Base activity of every screen. Subclasses answer the flags below; onCreate applies them, sets
 * getLayoutResource() as content and then calls initializeComponents().
 * The toolbar is the support action bar of the app theme.
 */
public abstract class ParentActivity extends AppCompatActivity {

    protected Context mContext;

    protected SharedPrefManager mSharedPrefManager;

    protected LanguagePrefManager mLanguagePrefManager;

    protected Dialog mProgressDialog;

    /**
     * Every screen is created in the stored app language, so restarting from the splash screen
     * after a language change shows the new one.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase, LocaleHelper.getLanguage(newBase)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        mSharedPrefManager = new SharedPrefManager(mContext);
        mLanguagePrefManager = new LanguagePrefManager(mContext);
        super.onCreate(savedInstanceState);
        if (isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (hideInputType()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        setContentView(getLayoutResource());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // A full screen activity never shows the toolbar.
            if (isEnableToolbar() && !isFullScreen()) {
                actionBar.show();
                actionBar.setDisplayHomeAsUpEnabled(isEnableBack());
            } else {
                actionBar.hide();
            }
        }
        initializeComponents();
    }

    /**
     * The toolbar back arrow behaves like the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setToolbarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Dismisses the progress dialog if one is showing.
     */
    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public Context getMContext() {
        return mContext;
    }

    public SharedPrefManager getMSharedPrefManager() {
        return mSharedPrefManager;
    }

    public LanguagePrefManager getMLanguagePrefManager() {
        return mLanguagePrefManager;
    }

    /**
     * @return the layout set as content view
     */
    protected abstract int getLayoutResource();

    /**
     * @return true to show the toolbar (the support action bar)
     */
    protected abstract boolean isEnableToolbar();

    /**
     * @return true to hide the status bar and the toolbar
     */
    protected abstract boolean isFullScreen();

    /**
     * @return true to show the back arrow in the toolbar
     */
    protected abstract boolean isEnableBack();

    /**
     * @return true to keep the soft keyboard hidden when the screen opens
     */
    protected abstract boolean hideInputType();

    /**
     * Answered by every screen; activities are not reused, so this base does not act on it
     * (BaseFragment reuses its view when it is true).
     */
    protected abstract boolean isRecycle();

    /**
     * Called once the content view is set.
     */
    protected abstract void initializeComponents();
}
