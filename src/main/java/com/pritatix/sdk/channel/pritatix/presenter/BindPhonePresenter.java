/*
 * Runs the bind-phone form in a CommonScaleDialog it builds itself. The get-code button checks the
 * phone and calls CommonHttpService.sendPhoneCode with the type from sendType. The bind button
 * checks phone and code and calls bind, which sends the user's name, sid and token with them. On
 * success bind updates that same UserBean, closes the dialog and hands the user to the Callable.
 * Subclasses may change sendType, bind and mStacked, which sets both how show opens the dialog and
 * what back does.
 */
package com.pritatix.sdk.channel.pritatix.presenter;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.view.CommonViewUtil;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ClickProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds a phone to the logged-in account: phone, SMS code (type BIND), bind. On success the user
 * is marked bound and the Callable gets it.
 */
public class BindPhonePresenter {
    protected final Activity mActivity;
    private final UserBean mUser;
    private final String mPageName;
    /**
     * Raw type; it receives the UserBean after a successful bind, and when null nobody is told.
     */
    private final Callable mCallable;
    /** Whether the dialog goes on DialogStack (a login step) or stands alone. */
    protected boolean mStacked = false;
    /**
     * Built once in the constructor and reused by show, so showing again brings back the same
     * fields and text.
     */
    protected final CommonScaleDialog mDialog;
    private EditText mPhoneEdit;
    private EditText mCodeEdit;
    private TextView mSendTv;

    public BindPhonePresenter(Activity activity, UserBean user, String pageName, Callable callable) {
        mActivity = activity;
        mUser = user;
        mPageName = pageName;
        mCallable = callable;
        mDialog = new CommonScaleDialog(activity) {
            @Override
            protected void onBack() {
                // Read when back is pressed, not when the dialog is built, so a subclass
                // constructor that sets mStacked after this one runs still takes effect.
                if (mStacked) {
                    super.onBack();
                } else {
                    // Standing alone, back only closes the window: no stack pop and so no login
                    // cancel.
                    dismiss();
                }
            }
        };
        mDialog.setBackType(1);
        mDialog.setTitle("绑定手机号");
        mDialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int contentHeight) {
                View phoneItem = view.findViewById(ResUtil.getId(mActivity, "item_area_phone_num"));
                // Keeps only the phone EditText from the map getPhoneItem returns.
                mPhoneEdit = (EditText) CommonViewUtil.getPhoneItem(mActivity, phoneItem, false, null).get("phoneNumEdit");
                mCodeEdit = view.findViewById(ResUtil.getId(mActivity, "lt_et_code"));
                mSendTv = view.findViewById(ResUtil.getId(mActivity, "lt_tv_send_code"));
                mSendTv.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendCode();
                    }
                }));
                view.findViewById(ResUtil.getId(mActivity, "lt_btn_bind")).setOnClickListener(new ClickProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phone = mPhoneEdit.getText().toString().trim();
                        String code = mCodeEdit.getText().toString().trim();
                        // The phone is checked first, so an empty form shows the phone message,
                        // not the code message.
                        if (!PreCheck.isPhoneNum(phone)) {
                            ToastUtils.show("请输入正确的手机号码");
                        } else if (PreCheck.isAnyBlankOrNull(code)) {
                            ToastUtils.show("请输入验证码");
                        } else {
                            bind(phone, code);
                        }
                    }
                }));
            }
        });
        mDialog.setSubContentView("lt_bind_phone_dialog", false, 0);
        mDialog.setIDialogName(pageName);
    }

    public void show() {
        if (mStacked) {
            DialogStack.getInstance().push(mDialog, mActivity);
        } else {
            mDialog.show();
        }
        // Reports a view under the page name each time show is called.
        ShushuLogHelper.getInstance().viewReport(mActivity, mPageName, "");
    }

    /** The send-code type of this bind. */
    protected String sendType() {
        // A subclass returns another type to reuse this form for a different code purpose.
        return CommonHttpService.BIND_ACCOUNT_SEND_CODE;
    }

    private void sendCode() {
        String phone = mPhoneEdit.getText().toString().trim();
        if (!PreCheck.isPhoneNum(phone)) {
            ToastUtils.show("请输入正确的手机号码");
            return;
        }
        Map params = new HashMap<>();
        params.put("phone", phone);
        params.put("type", sendType());
        CommonHttpService.sendPhoneCode(mActivity, params, new Callable<BaseBean>() {
            @Override
            public void call(BaseBean baseBean) {
                // Only a success answer starts the 60-second countdown; a failure shows the
                // server's message and starts none.
                if (CommonHttpService.STATUS_SUCCESS.equals(baseBean.getStatus())) {
                    ToastUtils.show("验证码已发送");
                    CommonViewUtil.startCountDown(mSendTv, 60);
                } else {
                    ToastUtils.show(baseBean.getMessage());
                }
            }
        });
    }

    protected void bind(final String phone, String code) {
        CommonHttpService.bindPhone(mActivity, mUser.getUsername(), mUser.getSid(), mUser.getToken(), phone, code, new Callable<BaseBean>() {
            @Override
            public void call(BaseBean baseBean) {
                if (CommonHttpService.STATUS_SUCCESS.equals(baseBean.getStatus())) {
                    ToastUtils.show("绑定成功");
                    // Updates the UserBean passed to the constructor in place, so holders of that
                    // object see the bind without reloading it.
                    mUser.setBind("1");
                    mUser.setPhoneNum(phone);
                    // Closes the window directly with dismiss, whether or not it was pushed on
                    // DialogStack.
                    mDialog.dismiss();
                    if (mCallable != null) {
                        mCallable.call(mUser);
                    }
                } else {
                    String msg = baseBean.getMessage();
                    // An empty server message falls back to the SDK's data-format string.
                    ToastUtils.show(PreCheck.isAnyBlankOrNull(msg) ? ResUtil.getString(mActivity, ResId.string.lt_data_format_msg) : msg);
                }
            }
        });
    }
}
