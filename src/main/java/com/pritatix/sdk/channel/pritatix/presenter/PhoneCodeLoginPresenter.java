/*
 * Drives SMS-code login for one phone number. The constructor builds a code-entry dialog whose
 * single callback gets either a command or the typed code. show() puts that dialog on DialogStack
 * above whatever was showing. The callback then resends the code, pops back, or logs in. A resend
 * restarts the countdown only on a success status, and a login hands the raw response to
 * PritatixUserManager under the same mode name the dialog was built with.
 */
package com.pritatix.sdk.channel.pritatix.presenter;

import android.app.Activity;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.dialog.PhoneCodeVerifyDialog;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.ResUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * SMS login after the code was sent: the code entry on DialogStack (resend after the countdown,
 * in ms), then the code login.
 */
public class PhoneCodeLoginPresenter {
    private final Activity mActivity;
    private final String mPhone;
    private final PhoneCodeVerifyDialog mDialog;

    public PhoneCodeLoginPresenter(Activity activity, String phone, long countDownMs) {
        mActivity = activity;
        mPhone = phone;
        // Integer division turns the countdown into whole seconds, so 60000 ms gives 60 and 1500
        // ms gives 1.
        mDialog = new PhoneCodeVerifyDialog(activity, "输入验证码", phone, "", false, countDownMs / 1000,
                "SmsMtLogin", new Callable<String>() {
            @Override
            public void call(String code) {
                // The dialog passes "send" and "back" as commands; any other string is taken as
                // the entered code.
                if ("send".equals(code)) {
                    sendCode();
                } else if ("back".equals(code)) {
                    // Popping dismisses this dialog and shows again the one it was pushed over.
                    DialogStack.getInstance().pop();
                } else {
                    login(code);
                }
            }
        });
    }

    public void show() {
        DialogStack.getInstance().push(mDialog, mActivity);
    }

    private void sendCode() {
        Map params = new HashMap<>();
        params.put("phone", mPhone);
        params.put("type", CommonHttpService.LOGIN_MT_SEND_CODE);
        CommonHttpService.sendPhoneMtCode(mActivity, params, new Callable<BaseBean>() {
            @Override
            public void call(BaseBean baseBean) {
                if (baseBean == null) {
                    ToastUtils.show(ResUtil.getString(mActivity, ResId.string.lt_data_format_msg));
                } else if (CommonHttpService.STATUS_SUCCESS.equals(baseBean.getStatus())) {
                    mDialog.setCodeBtnCountDown(mActivity);
                } else {
                    ToastUtils.show(baseBean.getMessage());
                }
            }
        });
    }

    private void login(String code) {
        CommonHttpService.phoneCodeLogin(mActivity, mPhone, code, CommonHttpService.SMS_TYPE_MT, new Callable<BaseBean>() {
            @Override
            public void call(BaseBean baseBean) {
                PritatixUserManager.getInstance().handleLoginResponse(mActivity, baseBean, "SmsMtLogin");
            }
        });
    }
}
