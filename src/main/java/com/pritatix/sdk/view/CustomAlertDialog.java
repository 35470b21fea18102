package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.util.ResUtil;

/**
 * An alert builder in the SDK's dialog theme (night or normal) that can also dismiss the alert it
 * created.
 */
public class CustomAlertDialog extends AlertDialog.Builder {
    private AlertDialog mDialog;

    public CustomAlertDialog(Activity activity) {
        super(activity, theme(activity));
    }

    /**
     * The SDK's dialog theme: LtDialogNight in dark mode, else LtDialogNormal.
     */
    public static int theme(Context context) {
        return ResUtil.getResId(context, "style", SdkConfigManager.getInstanse().isDarkMode() ? "LtDialogNight" : "LtDialogNormal");
    }

    @Override
    public AlertDialog create() {
        mDialog = super.create();
        return mDialog;
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
