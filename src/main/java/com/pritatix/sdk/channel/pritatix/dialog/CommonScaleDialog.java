package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.dialog.IDialog;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ClickProxy;
import com.pritatix.sdk.view.CustomAlertDialog;

/**
 * The frame of the login dialogs: a top bar (back or close button, title) over a sub view inflated
 * by name, 90% as wide as the screen's short side. Back pops the dialog off DialogStack; when that
 * empties the stack the login is cancelled.
 */
public class CommonScaleDialog extends Dialog implements IDialog {

    public interface IOnCreateSubViewListener {
        void setSubViewAction(View subView, int contentHeight);
    }

    protected final Activity mActivity;
    private final TextView mBackTv;
    private final TextView mTitleTv;
    private final FrameLayout mContentFl;
    private IOnCreateSubViewListener mListener;
    private String mName;

    public CommonScaleDialog(Activity activity) {
        super(activity, CustomAlertDialog.theme(activity));
        mActivity = activity;
        setCanceledOnTouchOutside(false);
        setContentView(ResUtil.getLayoutId(activity, "lt_common_scale_dialog"));
        mBackTv = findViewById(ResUtil.getId(activity, "lt_tv_back"));
        mTitleTv = findViewById(ResUtil.getId(activity, "lt_tv_title"));
        mContentFl = findViewById(ResUtil.getId(activity, "lt_fl_content"));
        mBackTv.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        }));
    }

    /**
     * 0: no button; 2: a close button (first dialog of a flow); any other: a back button.
     */
    public void setBackType(int type) {
        mBackTv.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
        mBackTv.setText(type == 2 ? "关闭" : "返回");
    }

    /**
     * 1: the SDK's login title; any other: the title given with setTitle.
     */
    public void setTopTvType(int type) {
        if (type == 1) {
            mTitleTv.setText(ResUtil.getString(mActivity, "lt_login_title"));
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleTv.setText(title);
    }

    public void setOnCreateSubViewListener(IOnCreateSubViewListener listener) {
        mListener = listener;
    }

    /**
     * Inflates the layout (its "_night" variant in dark mode when supportDark) as the content,
     * heightDp high (0: as high as it needs), and hands it to the listener.
     */
    public void setSubContentView(String layoutName, boolean supportDark, int heightDp) {
        int layout = supportDark ? ResUtil.getResIdSupportDark(mActivity, "layout", layoutName)
                : ResUtil.getLayoutId(mActivity, layoutName);
        View subView = LayoutInflater.from(getContext()).inflate(layout, mContentFl, false);
        int height = heightDp > 0 ? ApkUtil.dp2px(mActivity, heightDp) : ViewGroup.LayoutParams.WRAP_CONTENT;
        mContentFl.addView(subView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        if (mListener != null) {
            mListener.setSubViewAction(subView, Math.max(height, 0));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        getWindow().setLayout((int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The back or close button and the back key.
     */
    protected void onBack() {
        DialogStack.getInstance().pop();
        if (DialogStack.getInstance().size() == 0) {
            PritatixUserManager.getInstance().cancelLogin();
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    @Override
    public void display() {
        show();
    }

    @Override
    public void setIDialogName(String name) {
        mName = name;
    }

    @Override
    public String getIDialogName() {
        return mName;
    }
}
