/*
 * Guides an uplink SMS login. The tip shows the phone as StringUtil.getAccountName formats it,
 * along with the text and target number from the MtCodeBean. One button opens a messaging app with
 * both filled in. The confirm button asks CommonHttpService.phoneCodeLogin, type SMS_TYPE_MO, to
 * log in with that same text, and the answer goes to PritatixUserManager.handleLoginResponse as
 * SmsMoLogin.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.bean.MtCodeBean;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;
import com.pritatix.sdk.view.ClickProxy;

/**
 * Uplink SMS login (status 70023): the user sends the given text from the phone to the given
 * number (through the system's SMS app), then confirms, which logs in with that text.
 */
public class VerifySmsDialog extends CommonScaleDialog {

    public VerifySmsDialog(Activity activity, final MtCodeBean mtCodeBean, final String phone) {
        super(activity);
        setBackType(1);
        setTitle("短信验证");
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int contentHeight) {
                TextView tipTv = view.findViewById(ResUtil.getId(mActivity, "lt_tv_sms_tip"));
                tipTv.setText("请用手机 " + StringUtil.getAccountName(phone) + " 发送短信「" + mtCodeBean.getContent()
                        + "」至 " + mtCodeBean.getNumber() + "，发送后点击「我已发送」。");
                view.findViewById(ResUtil.getId(mActivity, "lt_btn_send_sms")).setOnClickListener(new ClickProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the
                        // number; sms_body pre-fills the text, which the user still has to send.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mtCodeBean.getNumber()));
                        intent.putExtra("sms_body", mtCodeBean.getContent());
                        try {
                            // startActivity throws when no app handles the intent; the toast then
                            // asks the user to send the message by hand instead of crashing the
                            // dialog.
                            mActivity.startActivity(intent);
                        } catch (Exception e) {
                            ToastUtils.show("无法打开短信，请手动发送");
                        }
                    }
                }));
                view.findViewById(ResUtil.getId(mActivity, "lt_btn_sms_confirm")).setOnClickListener(new ClickProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the SMS content in place of a typed code, so the user enters
                        // nothing here; whether the message went out is decided by the server's
                        // answer.
                        CommonHttpService.phoneCodeLogin(mActivity, phone, mtCodeBean.getContent(), CommonHttpService.SMS_TYPE_MO, new Callable<BaseBean>() {
                            @Override
                            public void call(BaseBean baseBean) {
                                PritatixUserManager.getInstance().handleLoginResponse(mActivity, baseBean, "SmsMoLogin");
                            }
                        });
                    }
                }));
            }
        });
        setSubContentView("lt_verify_sms_dialog", false, 0);
        setIDialogName("VerifySmsDialog");
    }
}
