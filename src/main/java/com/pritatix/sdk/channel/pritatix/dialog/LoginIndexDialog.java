/*
 * Builds the first login screen, where the user types a phone number and picks SMS-code login,
 * account/password login or Tap login. The constructor registers a sub-view callback that runs
 * initView and then initAction. initView finds the views and decides whether the Tap entry is
 * shown. initAction binds the buttons. The SMS path goes to doNextStep, which branches on the
 * server status. The Tap path goes to loginByTap, which hands the plugin result to
 * PritatixUserManager. The agreement flag mIsAgreement is shared by both paths. The popup built by
 * createUserPop lists the stored phone-number history.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.custom.toast.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.oneclicklogin.OneClickLoginHelper;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.bean.MtCodeBean;
import com.pritatix.sdk.channel.pritatix.constant.ResId;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.presenter.OtherAccountBindPhonePresenter;
import com.pritatix.sdk.channel.pritatix.presenter.PhoneCodeLoginPresenter;
import com.pritatix.sdk.channel.pritatix.view.CommonViewUtil;
import com.pritatix.sdk.channel.pritatix.view.HistoryListAdapter;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ClickProxy;
import com.pritatix.sdk.view.CustomAlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds UI state for one dialog instance: mIsAgreement gates the SMS and Tap paths, and
 * mPopupWindow is created lazily and cleared whenever the history must be rebuilt.
 */
public class LoginIndexDialog extends CommonScaleDialog {
    /**
     * 手机号输入框
     */
    private EditText mPhoneNumEdit;
    /**
     * 手机号输入框左侧图标
     */
    private ImageView mIvIcon;
    // 账密登录按钮
    private LinearLayout accountLogin;
    /**
     * tap登录按钮
     */
    private LinearLayout tapLogin;
    /**
     * 账号登录和tap登录中间的空白区域
     */
    private View blankBetweenLtAndTap;
    /**
     * 下一步操作按钮
     */
    private Button nextStep;
    /**
     * 是否已同意用户协议
     */
    private Boolean mIsAgreement = false;
    /**
     * 账号下拉历史记录窗口
     */
    private PopupWindow mPopupWindow;
    /**
     * 弹出下拉列表左偏移位置
     */
    private int mXoff = 0;
    /**
     * 下拉列表宽度
     */
    private int mPopWidth = 0;

    /**
     * The hosting Activity, used for resource lookup, reporting, toasts and as the owner passed to
     * DialogStack when follow-up dialogs are pushed.
     */
    private Activity mContext;

    /**
     * The back button type depends only on OneClickLoginHelper.isSupportOneClickLogin: 4 when
     * one-click login is supported, 2 otherwise.
     */
    public LoginIndexDialog(final Activity context) {
        super(context);
        mContext = context;
        if (OneClickLoginHelper.isSupportOneClickLogin) {
            setBackType(4);
        } else {
            setBackType(2);
        }
        setTopTvType(1);
        // initView must run before initAction because initAction binds listeners to the fields
        // that initView fills; views that were not found stay null and are skipped by initAction's
        // null checks.
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View subView, int contentHeight) {
                initView(subView);
                initAction();
            }
        });
        setSubContentView("lt_login_index_dialog", false, 0);
        setIDialogName("LoginIndexDialog");
    }

    /**
     * Errors while finding views are caught and only printed, so any field assigned after the
     * failing lookup stays null and the dialog still opens.
     */
    private void initView(View view) {
        try {
            final View areaPhoneItem = view.findViewById(ResUtil.getId(mContext, "item_area_phone_num"));
            // Clicking the history arrow reports the click first, then toggles the popup anchored
            // to the whole phone item, so the popup lines up under that row.
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShushuLogHelper.getInstance().clickReport(mContext, "显示历史账号");
                    showUserPop(areaPhoneItem);
                }
            };
            // CommonViewUtil returns the phone row's child views in a map keyed "phoneNumEdit" and
            // "ivIcon"; a missing key leaves the matching field null.
            Map<String,View> viewMap = CommonViewUtil.getPhoneItem(mContext,areaPhoneItem,true,click);
            mPhoneNumEdit = (EditText) viewMap.get("phoneNumEdit");
            mIvIcon = (ImageView) viewMap.get("ivIcon");

            nextStep = view.findViewById(ResUtil.getResId(mContext, "id", "lt_next_step"));
            accountLogin = view.findViewById(ResUtil.getResId(mContext, "id", "lt_account_login"));
            tapLogin = view.findViewById(ResUtil.getResId(mContext, "id", "lt_tap_login"));
            blankBetweenLtAndTap = view.findViewById(ResUtil.getResId(mContext, "id", "lt_v_blank_between_lt_and_tap"));

            // Agreement starts unchecked each time the view is built; the callback keeps
            // mIsAgreement in step with the agreement checkbox the user toggles.
            mIsAgreement = false;
            CommonViewUtil.setAgreement(mContext, view, "LoginIndexDialog", mIsAgreement, new Callable<Boolean>() {
                @Override
                public void call(Boolean obj) {
                    if (obj) {
                        mIsAgreement = true;
                    } else {
                        mIsAgreement = false;
                    }
                }
            });
            // Tap login is hidden unless the TapCollections plugin is supported. With the plugin
            // and no config map it is shown. Otherwise only the string "0" hides it: a missing key
            // gives String.valueOf(null), which is "null", so the entry stays visible.
            boolean isTapLoginShow = false;
            if (PlugManager.getInstance().isPlugSupport("TapCollections")) {
                Map<String, Object> tapCollectionMap = SdkConfigManager.getInstanse().getPlugConfig("tapCollections");
                isTapLoginShow = true;
                if (tapCollectionMap != null) {
                    String tapLoginIsOpen = String.valueOf(tapCollectionMap.get("tapLoginIsOpen"));
                    // 0不显示
                    isTapLoginShow = !tapLoginIsOpen.equals("0");
                }
            }
            accountLoginIv = view.findViewById(ResUtil.getResId(mContext, "id", "lt_account_login_iv"));
            accountLoginTv = view.findViewById(ResUtil.getResId(mContext, "id", "lt_account_login_tv"));
            // The account button swaps its icon and text colour depending on whether the Tap
            // button sits beside it; getResIdSupportDark picks dark-mode variants of each
            // resource.
            if (isTapLoginShow) {
                // 显示tap登录
                if (tapLogin != null) {
                    tapLogin.setVisibility(View.VISIBLE);
                }
                if (blankBetweenLtAndTap != null) {
                    blankBetweenLtAndTap.setVisibility(View.VISIBLE);
                }
                accountLoginIv.setImageResource(ResUtil.getResIdSupportDark(mContext,"drawable", "lt_pritatix_account_login_btn_icon"));
                accountLoginTv.setTextColor(mContext.getResources().getColor(ResUtil.getResIdSupportDark(mContext,"color","lt_common_text_black")));
            }else {
                // 不显示tap登录
                if (tapLogin != null) {
                    tapLogin.setVisibility(View.GONE);
                }
                if (blankBetweenLtAndTap != null) {
                    blankBetweenLtAndTap.setVisibility(View.GONE);
                }
                accountLoginIv.setImageResource(ResUtil.getResIdSupportDark(mContext,"drawable", "lt_ic_diy_user"));
                accountLoginTv.setTextColor(mContext.getResources().getColor(ResUtil.getResIdSupportDark(mContext,"color","lt_common_text_enable")));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Every listener is wrapped in ClickProxy before it is attached; the account-login entry opens
     * LoginDialog without checking the agreement flag, while the Tap and SMS entries both require
     * it.
     */
    private void initAction() {
        if (accountLogin != null) {
            accountLogin.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShushuLogHelper.getInstance().clickReport(mContext, "使用雷霆账密登录");
                    // The trimmed phone text is passed to LoginDialog so that dialog can start
                    // with the number already typed; an empty field passes an empty string.
                    DialogStack.getInstance().push(new LoginDialog(mContext, mPhoneNumEdit.getText().toString().trim()), mContext);
                }
            }));
        }

        if (tapLogin != null) {
            tapLogin.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShushuLogHelper.getInstance().clickReport(mContext, "TapTap登录按钮点击");
                    // When the agreement is not ticked, the privacy dialog is shown; its callback
                    // ticks the on-screen box, sets the flag and then continues with loginByTap.
                    // The return stops the login from also running straight away.
                    if (!mIsAgreement) {
                        SdkConfigManager.getInstanse().showAgreePrivacyDialog(mContext, new Callable() {
                            @Override
                            public void call(Object o) {
                                CommonViewUtil.setAgreementBtn(mContext, "LoginIndexDialog", true);
                                mIsAgreement = true;
                                loginByTap();
                            }
                        });
                        return; // 如果没勾选同意用户协议，就不能登录
                    }

                    loginByTap();
                }
            }));
        }

        if (nextStep != null) {
            nextStep.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShushuLogHelper.getInstance().clickReport(mContext, "短信登录");
                    // 1.检查数据
                    String finalPhoneNum = mPhoneNumEdit.getText().toString().trim();
                    if (!PreCheck.isPhoneNum(finalPhoneNum)) {
                        ToastUtils.show("请输入正确的手机号码");
                        return;
                    }
                    if (!mIsAgreement) {
                        SdkConfigManager.getInstanse().showAgreePrivacyDialog(mContext, new Callable() {
                            @Override
                            public void call(Object o) {
                                CommonViewUtil.setAgreementBtn(mContext, "LoginIndexDialog", true);
                                mIsAgreement = true;
                                // The lambda reuses the number captured at click time, so edits
                                // made while the privacy dialog is open do not change what is
                                // sent.
                                doNextStep(finalPhoneNum);
                            }
                        });
                        return; // 如果没勾选同意用户协议，就不能登录
                    }

                    doNextStep(finalPhoneNum);
                }
            }));
        }
    }

    /**
     * Requests an SMS code for phoneNum through CommonHttpService with type LOGIN_MT_SEND_CODE.
     * The response status then decides the next screen: a code-entry presenter, an upstream SMS
     * verification dialog, a redirect to password login, or an error toast.
     */
    public void doNextStep(final String phoneNum) {
        Map params = new HashMap<>();
        params.put("phone", phoneNum);
        params.put("type", CommonHttpService.LOGIN_MT_SEND_CODE);
        CommonHttpService.sendPhoneMtCode(mContext, params, new Callable<BaseBean>() {
            @Override
            public void call(BaseBean baseBean) {
                try {
                    // A null response is treated as malformed data and shows the data-format
                    // message.
                    if (baseBean == null) {
                        ToastUtils.show(ResUtil.getString(mContext, "lt_data_format_msg"));
                        return;
                    }
                    // The status arrives as a string; a non-numeric value such as "ok" makes
                    // parseInt throw, and the catch below shows the generic send-failure toast
                    // with code -2010.
                    int status = Integer.parseInt(baseBean.getStatus());
                    // On success the number is saved into the login history, and mPopupWindow is
                    // cleared so the next arrow click rebuilds the popup with the updated list.
                    if (status == 0) { // 信息正常
                        // 1.下行短信流程
                        PhoneCodeLoginPresenter phoneCodeLoginPresenter = new PhoneCodeLoginPresenter(mContext,
                                phoneNum, 30000L);
                        phoneCodeLoginPresenter.show();
                        PritatixUserManager.getInstance().saveLoginUsername(mContext, phoneNum);
                        mPopupWindow = null;
                        ShushuLogHelper.getInstance().viewReport(mContext, "短信下行登录-输入验证码", "");
                    } else if (CommonHttpService.STATUS_LOGIN_MT == status) { // 上行短信验证
                        String data = baseBean.getData();
                        MtCodeBean mtCodeBean = new Gson().fromJson(data, MtCodeBean.class);
                        if (mtCodeBean == null) {
                            ToastUtils.show(ResUtil.getString(mContext, "lt_data_format_msg"));
                            return;
                        }
                        VerifySmsDialog verifySmsDialog = new VerifySmsDialog(mContext, mtCodeBean, phoneNum);
                        DialogStack.getInstance().push(verifySmsDialog, mContext);
                        ShushuLogHelper.getInstance().viewReport(mContext, "短信上行登录", "");
                    }else if (status == CommonHttpService.STATUS_GO_LOGIN_PAGE) { // 账号名与绑定手机不一致提示
                        ShushuLogHelper.getInstance().viewReport(mContext, "账号名与绑定手机不一致提示", "");
                        final CustomAlertDialog builder = new CustomAlertDialog(mContext);
                        builder.setTitle("温馨提示");
                        builder.setCancelable(false);
                        builder.setMessage(baseBean.getMessage());
                        builder.setNegativeButton("确定", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ShushuLogHelper.getInstance().clickReport(mContext, "确定");
                                builder.dismiss();
                                // 跳转到密码登录方式
                                DialogStack.getInstance().push(new LoginDialog(mContext, phoneNum), mContext);
                            }
                        });
                        builder.create().show();
                    } else {
                        ToastUtils.show(baseBean.getMessage());
                        ShushuLogHelper.getInstance().ssLoginResultLog(mContext, false, "SmsMtLogin", "验证码发送失败："+baseBean.getMessage());
                        SdkConfigManager.getInstanse().loginErrorLog(mContext, baseBean.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show("发送失败，请稍后重试(-2010)");
                }
            }
        });
    }

    /**
     * Shows a loader, then starts the TapOtherLogin plugin with a JSON config of login URL and
     * type. Its callback parses the plugin's JSON result into a map and branches on status: bind a
     * phone, finish a successful login, or pass a failure to PritatixUserManager. Local codes -201
     * to -205 mark each failure point.
     */
    private void loginByTap() {
        try {
            // The loader is shown in its own try so that a failure to show it does not stop the
            // login from starting.
            ProgressUtil.showTip(mContext, ""); // 显示加载框
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tapLoginUrl","/sdk/v3-3/taptap_login.do");
            jsonObject.put("type","tapLogin");
            SdkConfigManager.getInstanse().firstLoginLog(mContext, "17");
            PritatixSDK.getInstance().start(
                    "TapOtherLogin",
                    jsonObject.toString(),
                    new Callable<Object>() {
                        @Override
                        public void call(Object obj) {
                            try {
                                try {
                                    // The loader is hidden before parsing so that it is gone on
                                    // every branch below, including the early returns.
                                    ProgressUtil.dismiss(); // 隐藏加载框
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The plugin result is turned into a string and parsed into a
                                // generic map; a null map is reported as -201.
                                Map<String, Object> returnMap = JsonUtil.getInstance().fromJson(String.valueOf(obj),
                                        new TypeToken<Map<String, Object>>() {}.getType());
                                if (returnMap == null) {
                                    ShushuLogHelper.getInstance().ssLoginResultLog(mContext, false, "TaptapLogin", "-201");
                                    ToastUtils.show("Tap登录失败-201");
                                    return;
                                }

                                // A missing status becomes "-10001", which is neither "15003" nor
                                // "0", so it falls into the failure branch.
                                String status = returnMap.get("status") == null ? "-10001"
                                        : String.valueOf(returnMap.get("status"));
                                // 2.进行登录操作
                                if (status.equals("15003")) { // 第三方账号绑定手机
                                    String data = String.valueOf(returnMap.get("data"));
                                    if (!PreCheck.isAnyBlankOrNull(data)) {
                                        Map<String, Object> unionMap = JsonUtil.getInstance().fromJson(data,
                                                new TypeToken<Map<String, Object>>() {}.getType());
                                        new OtherAccountBindPhonePresenter(mContext, unionMap).show();
                                    }else {
                                        ShushuLogHelper.getInstance().ssLoginResultLog(mContext, false, "TaptapLogin", "-202");
                                        ToastUtils.show("Tap登录失败-202");
                                        BaseUtil.logErrorMsg(ConstantUtil.TAG, "Tap登录返回unionId为空");
                                    }
                                } else {
                                    BaseBean response = new BaseBean();
                                    response.setStatus(status); // 0是登录成功
                                    // On success, the data JSON becomes a UserBean tagged with the
                                    // TaptapLogin mode and report action, is serialized back into
                                    // the response, and both are handed to handleLoginResult.
                                    if (status.equals("0")) { // 登录成功
                                        String data = String.valueOf(returnMap.get("data"));
                                        if (PreCheck.isAnyBlankOrNull(data)) {
                                            ShushuLogHelper.getInstance().ssLoginResultLog(mContext, false, "TaptapLogin", "-203");
                                            ToastUtils.show("Tap登录失败-203");
                                            BaseUtil.logErrorMsg(ConstantUtil.TAG, "Tap登录失败：插件返回data为空 " + status);
                                            return;
                                        }
                                        UserBean uBean = JsonUtil.getInstance().fromJson(data,
                                                new TypeToken<UserBean>() {}.getType());
                                        uBean.setLoginMode("TaptapLogin");
                                        uBean.setLoginReportAction("TaptapLogin");
                                        response.setData(JsonUtil.getInstance().toJson(uBean));
                                        PritatixUserManager.getInstance().handleLoginResult(
                                                mContext,
                                                response,
                                                uBean
                                        );
                                    } else {
                                        // On failure, msg and data default to empty strings; data
                                        // is decrypted with AesUtil only when it is not blank, so
                                        // an empty payload is passed through as is.
                                        String msg = returnMap.get("msg") == null ? "" : String.valueOf(returnMap.get("msg"));
                                        String data = returnMap.get("data") == null ? "" : String.valueOf(returnMap.get("data"));
                                        response.setMessage(msg);
                                        if (!PreCheck.isAnyBlankOrNull(data)) { // 先对data解密
                                            data = AesUtil.decrypt(data);
                                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "解密后的data："+data);
                                        }
                                        response.setData(data);

                                        // An empty UserBean carrying only the login mode is still
                                        // passed, so handleLoginResult receives the failure status
                                        // and message along with the login source.
                                        UserBean uBean = new UserBean();
                                        uBean.setLoginMode("TaptapLogin");
                                        uBean.setLoginReportAction("TaptapLogin");

                                        PritatixUserManager.getInstance().handleLoginResult(
                                                mContext,
                                                response,
                                                uBean
                                        );
                                        BaseUtil.logErrorMsg(ConstantUtil.TAG, "Tap登录失败 "+status+" "+msg);
                                    }
                                }
                            } catch (Exception e) {
                                ShushuLogHelper.getInstance().ssLoginResultLog(mContext, false, "TaptapLogin", "-204");
                                ToastUtils.show("Tap登录失败-204");
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            try {
                ProgressUtil.dismiss(); // 隐藏加载框
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            ShushuLogHelper.getInstance().ssLoginResultLog(mContext, false, "TaptapLogin", "-205");
            ToastUtils.show("Tap登录失败-205");
            e.printStackTrace();
        }
    }

    /**
     * Toggles the history popup in three states: build and show it when it is absent, hide it when
     * it is visible, or show the existing one again at the saved offset.
     */
    private synchronized void showUserPop(View anchor) {
        if (mPopupWindow == null) { // 创建下拉窗口
            createUserPop(anchor);
        } else if (mPopupWindow.isShowing()) { // 如果已经打开窗口，则隐藏
            mPopupWindow.dismiss();
            // Focus is dropped when the popup is hidden.
            mPopupWindow.setFocusable(false);
        } else {
            mPopupWindow.showAsDropDown(anchor, mXoff, 0);
        }

    }

    /**
     * Builds the history popup under the phone row, shifted right by the icon width so it lines up
     * with the text field. For example, an 600px row with an 80px icon gives a 520px popup at x
     * offset 80; without an icon the popup takes the full row width at offset 0.
     */
    private void createUserPop(View anchor) {
        try {
            mPopWidth = anchor.getWidth();
            if (mIvIcon != null) {
                mXoff = mIvIcon.getWidth();
                mPopWidth = anchor.getWidth() - mIvIcon.getWidth(); // 输入框宽度-左侧小人矩形宽度
            }
            // The same list object backs the adapter and the item-click lookup, so the position
            // clicked maps directly to the list index.
            final List<String> list = PritatixUserManager.getInstance().getUsernameHistoryList(mContext);

            int popMainId = ResUtil.getResId(mContext, "layout", "lt_pop_user");
            int popItemId = ResUtil.getResId(mContext, "layout",
                    "lt_pop_user_item");
            int popTextId = ResUtil.getResId(mContext, "id",
                    ResId.id.lt_tv_username);
            int popListId = ResUtil.getResId(mContext, "id", ResId.id.lt_lv_user);
            View popView;
            LayoutInflater inflater;
            // The inflater is wrapped in the night or normal dialog theme so the popup follows the
            // SDK's dark-mode setting.
            if (SdkConfigManager.getInstanse().isDarkMode()) {
                int nightTheme = ResUtil.getResId(mContext, "style", "LtDialogNight");
                inflater = LayoutInflater
                        .from(new ContextThemeWrapper(
                                mContext, nightTheme));
                popView = inflater.inflate(popMainId, null);
            } else {
                int normalTheme = ResUtil.getResId(mContext, "style", "LtDialogNormal");
                inflater = LayoutInflater
                        .from(new ContextThemeWrapper(
                                mContext, normalTheme));
                popView = inflater.inflate(popMainId, null);
            }
            ListView listView = popView.findViewById(popListId);
            HistoryListAdapter adapter = new HistoryListAdapter(mContext, popItemId, popTextId, list);
            // Deleting a row removes that username from the stored history; setNeedConfirm(true)
            // makes the adapter ask before it deletes.
            adapter.setDeleteListener(new HistoryListAdapter.OnDeleteListener() {
                @Override
                public void delete(String username) {
                    PritatixUserManager.getInstance().deleteUsername(mContext, username);
                }
            });
            adapter.setNeedConfirm(true);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // 点击下拉历史记录后，需要进行的操作
                        String item = list.get(i);
                        mPhoneNumEdit.setText(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mPopupWindow.dismiss();
                }
            });
            // The height fits about three rows, each the row height minus 3dp. For example, a
            // 150px row with 3dp equal to 9px gives (150 - 9) * 3 = 423px.
            int popHeight = (anchor.getHeight() - PhoneUtil.dp2px(mContext, 3.0F)) * 3;
            // The popup is created focusable, and a background drawable is set so that touches
            // outside it dismiss it.
            mPopupWindow = new PopupWindow(popView, mPopWidth, popHeight, true);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // ADJUST_RESIZE lets the popup's window resize when the soft keyboard is shown.
            mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mPopupWindow.showAsDropDown(anchor, mXoff, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the reference after dismissing means a later show of this dialog builds a fresh
     * popup instead of reusing one tied to the closed window.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        mPopupWindow = null;
    }

    /**
     * Unlike dismiss, hide keeps mPopupWindow, so an existing popup is reused when the dialog is
     * shown again.
     */
    @Override
    public void hide() {
        super.hide();
    }

    /**
     * The account-login button's icon and label are found in initView and restyled there depending
     * on whether the Tap entry is shown.
     */
    private ImageView accountLoginIv;
    private TextView accountLoginTv;
}
