/*
 * Shows a confirmation dialog that the user must answer with one of two buttons, built on
 * CustomScaleDialog from the "lt_refined_buy_tip_dialog" layout. The constructor configures the
 * dialog, and views are bound only once the dialog builds its content and calls initView through
 * the create-view listener. Either button dismisses the dialog and then reports false for cancel
 * or true for confirm to the Callable. The body text comes from the shared RefinedHelper config.
 * The IDialog methods forward to mDialog and do nothing while it is null.
 */
package com.pritatix.sdk.plug.view.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.dialog.IDialog;
import com.pritatix.sdk.plug.RefinedHelper;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomScaleDialog;

public class ChargeTipDialog implements IDialog {
    /**
     * Stays null if newInstance throws, which turns show, dismiss, hide and display into no-ops.
     */
    private CustomScaleDialog mDialog;
    /**
     * Kept locally so getIDialogName still answers when the dialog could not be built.
     */
    private String mIDialogName = "ChargeTipDialog";
    private Activity mActivity;

    private TextView mBuyTipTitle;
    private TextView mBuyTipContent;
    private TextView mBtnCancel;
    private TextView mBtnPositive;
    private LinearLayout mBtnCancelLy;
    private LinearLayout mBtnPositiveLy;
    /**
     * Receives false on cancel and true on confirm; may be null, so each use is guarded.
     */
    private Callable mCallable;


    public ChargeTipDialog(Activity activity, Callable callable) {
        mActivity = activity;
        mCallable = callable;
        setSubContentView();
    }

    public void setSubContentView() {
        try {
            mDialog = CustomScaleDialog.newInstance(mActivity, 1);
            mDialog.setLayoutRatio(0.9f, -1, 1.0f, 1.0f);
            mDialog.setContentView("lt_refined_buy_tip_dialog", true);
            // View lookup is deferred until the dialog creates its content, so the view fields are
            // null before that callback.
            mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
                @Override
                public void setViewAction(View view, int dialogId) {
                    initView(mActivity, view);
                }
            });
            // Together with the next line, the back key and taps outside cannot close the dialog;
            // only the two buttons do.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initView(final Activity activity, View view) {
        try {
            mBuyTipTitle = view.findViewById(ResUtil.getResId(activity, "id", "buy_tip_title"));
            mBuyTipContent = view.findViewById(ResUtil.getResId(activity, "id", "buy_tip_content"));
            mBtnCancelLy = view.findViewById(ResUtil.getResId(activity, "id", "btn_cancel_ly"));
            mBtnPositiveLy = view.findViewById(ResUtil.getResId(activity, "id", "btn_positive_ly"));

            mBtnCancel = view.findViewById(ResUtil.getResId(activity, "id", "btn_cancel"));
            mBtnPositive = view.findViewById(ResUtil.getResId(activity, "id", "btn_positive"));

            // Listeners sit on the wrapping layouts, so the whole button area responds and not
            // just the label.
            mBtnCancelLy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the callback runs, so it is already closed
                    // when the callback reacts, even if the callback throws.
                    dismiss();
                    if (mCallable != null) {
                        mCallable.call(false);
                    }
                }
            });

            mBtnPositiveLy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mCallable != null) {
                        mCallable.call(true);
                    }
                }
            });

            // Body text is the config's tip; the title and button labels come from the layout.
            mBuyTipContent.setText( RefinedHelper.getInstance().getmRefinedConfig().getCanNotFinishTip());
            //设置字体
            RefinedHelper.getInstance().setFontType(mBuyTipTitle,"4");
            RefinedHelper.getInstance().setFontType(mBtnCancel,"4");
            RefinedHelper.getInstance().setFontType(mBtnPositive,"4");





        } catch (Exception e) {
            // Any failure while binding, such as a view id that is not found and leaves a field
            // null, closes the dialog rather than leaving a half-bound one on screen.
            e.printStackTrace();
            dismiss();
        }
    }

    @Override
    public void show() {
        if (mDialog != null) {
            mDialog.show(mActivity);
        }
    }

    @Override
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }


    /**
     * 隐藏弹窗，等待下次再显示
     */
    @Override
    public void hide() {
        // Hides only a dialog that is not already hidden, so repeated calls are harmless.
        if (mDialog != null && !mDialog.isHidden()) {
            mDialog.hide();
        }
    }

    /**
     * 弹窗隐藏后，需要继续显示时，调用display
     */
    @Override
    public void display() {
        if (mDialog != null) {
            mDialog.display();
        }
    }

    @Override
    public void setIDialogName(String name) {
        mIDialogName = name;
        // The name is stored locally and also pushed to the live dialog when it exists.
        if (mDialog != null) {
            mDialog.setDialogName(name);
        }
    }

    @Override
    public String getIDialogName() {
        return mIDialogName;
    }


}
