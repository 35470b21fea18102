package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.pritatix.sdk.util.ResUtil;

/**
 * A dialog whose content is a layout named by the caller, sized as a share of the screen: one
 * width and height ratio for landscape and one for portrait (a ratio of 0 or less wraps the
 * content). The content view is built on the first show and handed to the create-view listener.
 */
public class CustomScaleDialog extends Dialog {
    private final int mDialogId;
    private String mLayoutName;
    private boolean mSupportDark;
    private float mLandWidth = 1F, mLandHeight = 1F, mPortWidth = 1F, mPortHeight = 1F;
    private IOnCreateViewListener mCreateViewListener;
    private boolean mHidden;

    public interface IOnCreateViewListener {
        void setViewAction(View view, int dialogId);
    }

    public interface CancelDismissListener {
        /** Back pressed or a touch outside closed the dialog. */
        void onCancel();

        /** The dialog closed, for any reason. */
        void onDismiss();
    }

    private CustomScaleDialog(Activity activity, int dialogId) {
        super(activity);
        mDialogId = dialogId;
    }

    public static CustomScaleDialog newInstance(Activity activity, int dialogId) {
        return new CustomScaleDialog(activity, dialogId);
    }

    public void setLayoutRatio(float landWidth, float landHeight, float portWidth, float portHeight) {
        mLandWidth = landWidth;
        mLandHeight = landHeight;
        mPortWidth = portWidth;
        mPortHeight = portHeight;
    }

    /**
     * @param supportDark take the layout's night variant in dark mode
     */
    public void setContentView(String layoutName, boolean supportDark) {
        mLayoutName = layoutName;
        mSupportDark = supportDark;
    }

    public void setOnCreateViewListener(IOnCreateViewListener listener) {
        mCreateViewListener = listener;
    }

    public void setCancelDismissListener(final CancelDismissListener listener) {
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismiss();
            }
        });
    }

    /** Names the dialog's window. */
    public void setDialogName(String name) {
        setTitle(name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int layoutId = mSupportDark ? ResUtil.getResIdSupportDark(getContext(), "layout", mLayoutName)
                : ResUtil.getLayoutId(getContext(), mLayoutName);
        View root = LayoutInflater.from(getContext()).inflate(layoutId, null);
        setContentView(root);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        boolean land = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        window.setLayout(size(dm.widthPixels, land ? mLandWidth : mPortWidth),
                size(dm.heightPixels, land ? mLandHeight : mPortHeight));
        if (mCreateViewListener != null) {
            mCreateViewListener.setViewAction(root, mDialogId);
        }
    }

    private static int size(int screen, float ratio) {
        return ratio > 0 ? (int) (screen * ratio) : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /** Shows the dialog unless the activity is going away. */
    public void show(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            show();
        }
    }

    @Override
    public void hide() {
        super.hide();
        mHidden = true;
    }

    /** Shows a hidden dialog again. */
    public void display() {
        mHidden = false;
        show();
    }

    public boolean isHidden() {
        return mHidden;
    }

    @Override
    public void dismiss() {
        mHidden = false;
        super.dismiss();
    }
}
