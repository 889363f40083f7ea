package com.share.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.share.preferences.LanguagePrefManager;
import com.share.preferences.SharedPrefManager;

/**
 * Base fragment of every tab. onCreateView inflates getLayoutResource(), and initializeComponents
 * runs once the view exists.
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;

    protected SharedPrefManager mSharedPrefManager;

    protected LanguagePrefManager mLanguagePrefManager;

    private View mRootView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        mSharedPrefManager = new SharedPrefManager(context);
        mLanguagePrefManager = new LanguagePrefManager(context);
    }

    /**
     * When isRecycle() is true the first inflated view is kept and given back when the fragment
     * shows again (coming back from the back stack), so it keeps its content.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (!isRecycle() || mRootView == null) {
            mRootView = inflater.inflate(getLayoutResource(), container, false);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeComponents(view);
    }

    /**
     * The progress dialog belongs to the hosting activity.
     */
    public void hideProgressDialog() {
        if (getActivity() instanceof ParentActivity) {
            ((ParentActivity) getActivity()).hideProgressDialog();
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
     * @return the layout inflated as the fragment view
     */
    protected abstract int getLayoutResource();

    /**
     * @return true to keep and reuse the inflated view
     */
    protected abstract boolean isRecycle();

    /**
     * Called from onViewCreated with the fragment view.
     */
    protected abstract void initializeComponents(View view);
}
