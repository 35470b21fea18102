/*
 * Builds a two-button dialog from the lt_common_dialog layout and keeps its title, message and
 * button views, found by name through ResUtil. Callers fill in the texts and attach one click
 * listener per button through the setters.
 */
package com.pritatix.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomAlertDialog;

/**
 * A message with a title and two buttons, in the SDK's dialog theme. It stays until a button's
 * listener dismisses it.
 */
public class CommonDialog extends Dialog {
    private final TextView mTitleTv;
    private final TextView mMessageTv;
    private final Button mPositiveBtn;
    private final Button mNegativeBtn;

    public CommonDialog(Activity activity) {
        super(activity, CustomAlertDialog.theme(activity));
        setContentView(ResUtil.getLayoutId(activity, "lt_common_dialog"));
        // Not cancelable, so the back key and touches outside the dialog do not close it.
        setCancelable(false);
        mTitleTv = findViewById(ResUtil.getId(activity, "lt_tv_dialog_title"));
        mMessageTv = findViewById(ResUtil.getId(activity, "lt_tv_dialog_msg"));
        mPositiveBtn = findViewById(ResUtil.getId(activity, "lt_btn_dialog_positive"));
        mNegativeBtn = findViewById(ResUtil.getId(activity, "lt_btn_dialog_negative"));
    }

    /**
     * Overrides Dialog's own title handling so the text lands in the layout's title view instead
     * of a window title.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitleTv.setText(title);
    }

    public void setMessage(String message) {
        mMessageTv.setText(message);
    }

    public void setPositiveListener(String text, View.OnClickListener listener) {
        mPositiveBtn.setText(text);
        mPositiveBtn.setOnClickListener(listener);
    }

    public void setNegativeListener(String text, View.OnClickListener listener) {
        mNegativeBtn.setText(text);
        mNegativeBtn.setOnClickListener(listener);
    }
}
