/*
 * Collects an SMS code and reports every user action to one Callable as a string. The caller sends
 * codes, checks them and removes the dialog. Its back handling leaves DialogStack to the caller.
 * The countdown length given here is used by setCodeBtnCountDown, which the caller invokes after a
 * send succeeds. When needSend is false, it instead runs as soon as the view is built.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.view.CommonViewUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;
import com.pritatix.sdk.view.ClickProxy;

/**
 * SMS code entry for the phone. It answers its Callable with "send" (the get-code button), "back"
 * (the back button or key) or the code typed. When the code has not been sent yet (needSend) the
 * countdown starts with setCodeBtnCountDown, else at once.
 */
public class PhoneCodeVerifyDialog extends CommonScaleDialog {
    private final long mCountDownSeconds;
    private final Callable<String> mCallable;
    private TextView mSendTv;

    public PhoneCodeVerifyDialog(Activity activity, String title, final String phone, final String tip,
                                 final boolean needSend, long countDownSeconds, final String pageName, Callable<String> callable) {
        super(activity);
        mCountDownSeconds = countDownSeconds;
        mCallable = callable;
        setBackType(1);
        setTitle(title);
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int contentHeight) {
                TextView tipTv = view.findViewById(ResUtil.getId(mActivity, "lt_tv_code_tip"));
                // With no tip given, the text follows needSend: true shows the will-be-sent
                // wording and false the already-sent wording, each followed by the phone as
                // StringUtil.getAccountName formats it.
                tipTv.setText(PreCheck.isAnyBlankOrNull(tip)
                        ? (needSend ? "验证码将发送至 " : "验证码已发送至 ") + StringUtil.getAccountName(phone) : tip);
                final EditText codeEdit = view.findViewById(ResUtil.getId(mActivity, "lt_et_code"));
                mSendTv = view.findViewById(ResUtil.getId(mActivity, "lt_tv_send_code"));
                mSendTv.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShushuLogHelper.getInstance().clickReport(mActivity, pageName + "_send_btn");
                        // The dialog sends nothing itself; the caller requests the code and then
                        // calls setCodeBtnCountDown to start the wait.
                        mCallable.call("send");
                    }
                }));
                view.findViewById(ResUtil.getId(mActivity, "lt_btn_code_confirm")).setOnClickListener(new ClickProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShushuLogHelper.getInstance().clickReport(mActivity, pageName + "_confirm_btn");
                        String code = codeEdit.getText().toString().trim();
                        // Only a blank code is refused here; its length and characters are left to
                        // the caller.
                        if (PreCheck.isAnyBlankOrNull(code)) {
                            ToastUtils.show("请输入验证码");
                            return;
                        }
                        mCallable.call(code);
                    }
                }));
                // mSendTv was set just above, so the countdown can start here when the code has
                // already gone out.
                if (!needSend) {
                    setCodeBtnCountDown(mActivity);
                }
            }
        });
        setSubContentView("lt_phone_code_verify_dialog", false, 0);
        setIDialogName(pageName);
    }

    /** A code was sent: the get-code button waits out the countdown. */
    public void setCodeBtnCountDown(Activity activity) {
        CommonViewUtil.startCountDown(mSendTv, mCountDownSeconds);
    }

    @Override
    protected void onBack() {
        // Replaces the stack pop of CommonScaleDialog: back only reports the word back, and the
        // dialog stays open until the caller removes it.
        mCallable.call("back");
    }
}
