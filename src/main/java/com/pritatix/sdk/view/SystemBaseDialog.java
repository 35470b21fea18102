package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.util.ResUtil;

/**
 * A full-screen dialog made by its Builder from a layout name. The create-view listener gets the
 * inflated view, the orientation (0 landscape, 1 portrait) and the status bar height that the view
 * must leave free itself (0 when the dialog pads its content).
 */
public class SystemBaseDialog extends Dialog {

    public interface IOnCreateViewListener {
        void setViewAction(View view, int orientation, int statusBarHeight);
    }

    private final Builder mBuilder;

    private SystemBaseDialog(Builder builder) {
        super(builder.mActivity, SdkConfigManager.getInstanse().isDarkMode()
                ? android.R.style.Theme_Material_NoActionBar_Fullscreen
                : android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        mBuilder = builder;
        setCancelable(builder.mCanceled);
        setCanceledOnTouchOutside(builder.mCanceled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = mBuilder.mActivity;
        int layout = mBuilder.mSupportDark ? ResUtil.getResIdSupportDark(activity, "layout", mBuilder.mLayoutName)
                : ResUtil.getLayoutId(activity, mBuilder.mLayoutName);
        View view = View.inflate(getContext(), layout, null);
        int statusBarHeight = 0;
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(resId);
        }
        if (mBuilder.mNeedPadding) {
            view.setPadding(0, statusBarHeight, 0, 0);
            statusBarHeight = 0;
        }
        setContentView(view);
        if (mBuilder.mListener != null) {
            int orientation = activity.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1;
            mBuilder.mListener.setViewAction(view, orientation, statusBarHeight);
        }
    }

    public static class Builder {
        private final Activity mActivity;
        private String mLayoutName;
        private boolean mSupportDark;
        private boolean mNeedPadding = true;
        private boolean mCanceled;
        private IOnCreateViewListener mListener;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        /**
         * The layout by name; supportDark picks its "_night" variant in dark mode.
         */
        public Builder setContentView(String layoutName, boolean supportDark) {
            mLayoutName = layoutName;
            mSupportDark = supportDark;
            return this;
        }

        /**
         * Whether the dialog keeps its content below the status bar itself.
         */
        public Builder setNeedPadding(boolean needPadding) {
            mNeedPadding = needPadding;
            return this;
        }

        public Builder setOnCreateViewListener(IOnCreateViewListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Whether back and an outside touch close the dialog.
         */
        public Builder setCanceled(boolean canceled) {
            mCanceled = canceled;
            return this;
        }

        public SystemBaseDialog build() {
            return new SystemBaseDialog(this);
        }
    }
}
