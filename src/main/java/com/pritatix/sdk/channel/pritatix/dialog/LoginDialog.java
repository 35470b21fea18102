/*
 * Shows the account-and-password step of the login flow. The sub view is wired when
 * setSubContentView inflates it. The login button checks the input and the agreement, then sends
 * the name and password through CommonHttpService.userNamePwdLogin. The server's answer goes on to
 * PritatixUserManager.handleLoginResponse with mode PwdLogin.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.view.CommonViewUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ClickProxy;

/**
 * Account (name or bound phone) and password login; like SMS login it needs the agreement.
 */
public class LoginDialog extends CommonScaleDialog {
    private EditText mAccountEdit;
    private EditText mPwdEdit;
    /**
     * Starts false each time the dialog is built; only the checkbox callback given to
     * CommonViewUtil.setAgreement changes it.
     */
    private boolean mIsAgreement = false;

    public LoginDialog(Activity activity, final String account) {
        super(activity);
        setBackType(1);
        setTitle("账号登录");
        // Registered before setSubContentView below, which inflates the layout and calls this
        // listener at once; in the other order the fields would stay unset.
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int contentHeight) {
                mAccountEdit = view.findViewById(ResUtil.getId(mActivity, "lt_et_account"));
                mAccountEdit.setText(account);
                mPwdEdit = view.findViewById(ResUtil.getId(mActivity, "lt_et_password"));
                CommonViewUtil.setAgreement(mActivity, view, "LoginDialog", mIsAgreement, new Callable<Boolean>() {
                    @Override
                    public void call(Boolean agreed) {
                        mIsAgreement = agreed;
                    }
                });
                view.findViewById(ResUtil.getId(mActivity, "lt_btn_login")).setOnClickListener(new ClickProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLoginClick();
                    }
                }));
            }
        });
        setSubContentView("lt_login_dialog", false, 0);
        setIDialogName("LoginDialog");
    }

    private void onLoginClick() {
        // The account is trimmed but the password is not, so spaces in a password are sent as
        // typed.
        final String account = mAccountEdit.getText().toString().trim();
        final String pwd = mPwdEdit.getText().toString();
        if (PreCheck.isAnyBlankOrNull(account, pwd)) {
            ToastUtils.show("请输入账号和密码");
            return;
        }
        if (!mIsAgreement) {
            SdkConfigManager.getInstanse().showAgreePrivacyDialog(mActivity, new Callable<Boolean>() {
                @Override
                public void call(Boolean agreed) {
                    // Ticks the on-screen agreement box, then logs in with the account and
                    // password read at the click, not read again from the fields.
                    CommonViewUtil.setAgreementBtn(mActivity, "LoginDialog", true);
                    login(account, pwd);
                }
            });
            return;
        }
        login(account, pwd);
    }

    private void login(String account, String pwd) {
        UserBean user = new UserBean();
        user.setUsername(account);
        user.setUserpwd(pwd);
        CommonHttpService.userNamePwdLogin(mActivity, user, new Callable<BaseBean>() {
            @Override
            public void call(BaseBean baseBean) {
                // Every answer, success or failure, goes to the user manager, which saves the
                // session or shows the error; this dialog does nothing more with it.
                PritatixUserManager.getInstance().handleLoginResponse(mActivity, baseBean, "PwdLogin");
            }
        });
    }
}
