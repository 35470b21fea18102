/*
 * Shows a full-screen dialog listing the devices logged in to the given user's account and lets
 * the user revoke any one of them. The constructor builds the dialog and queries the phone-binding
 * state in the background. show() opens the dialog and fetches the device list, whose encrypted
 * payload is decrypted and parsed into the list the adapter displays. Tapping a row's cancel
 * action either confirms and calls the revoke service, or, when the account has no bound phone,
 * opens a bind-phone flow; if the server asks for a verification code, a code dialog collects it
 * and the revoke request is repeated with that code.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.toast.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.bean.LoginDeviceBean;
import com.pritatix.sdk.channel.pritatix.listener.IDeviceItemClick;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.presenter.BindPhonePresenter;
import com.pritatix.sdk.channel.pritatix.view.LoginDeviceAdapter;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.dialog.CommonDialog;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;
import com.pritatix.sdk.view.ClickProxy;
import com.pritatix.sdk.view.SystemBaseDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Not a Dialog subclass itself; it owns a SystemBaseDialog and forwards show and dismiss to it.
 */
public class LoginDeviceManageDialog {

    private Activity mActivity;
    private UserBean mUserBean;
    private Callable mCallable;
    private SystemBaseDialog.Builder mBuilder;
    private SystemBaseDialog mDialog;
    /**
     * One list instance shared with mAdapter; it is only mutated in place (clear, addAll, remove)
     * followed by notifyDataSetChanged, so assigning a new list here would detach it from the
     * adapter.
     */
    private List<LoginDeviceBean> mDeviceList;
    private ListView mDeviceListView;
    private LoginDeviceAdapter mAdapter;
    /**
     * Null until the server first demands a code; holds the newest code dialog so the success path
     * in requestCancelAuth can close it.
     */
    private PhoneCodeVerifyDialog mPhoneCodeVerifyDialog;
    /**
     * Looked up in initView; the load*Ui methods rely on initView having run, and any null here
     * ends in their catch blocks.
     */
    private LinearLayout mNoNetLy, mNoDataLy;

    /**
     * The user bean is kept by reference and later mutated by getBindState. That request starts at
     * once, so until its response arrives doCancelAuth sees whatever bind value the bean already
     * carried. Callers must still call show() to display anything.
     */
    public LoginDeviceManageDialog(Activity aty, UserBean user, Callable call) {
        this.mActivity = aty;
        this.mUserBean = user;
        this.mCallable = call;
        mDeviceList = new ArrayList<>();
        mBuilder = new SystemBaseDialog.Builder(mActivity);
        mBuilder.setContentView("lt_login_device_manage_dialog", false).setNeedPadding(false);
        // initView runs from this listener, which receives the inflated view plus the orientation
        // and status bar height.
        mBuilder.setOnCreateViewListener(new SystemBaseDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View view, int orientation, int statusBarHeight) {
                initView(view, orientation, statusBarHeight);
            }
        });
        mBuilder.setCanceled(true);
        mDialog = mBuilder.build();
        getBindState();
    }

    /**
     * Wires the back button, the tip text, the refresh button of the error and empty states and
     * the list adapter, then offsets the layout for the status bar. The whole body sits in one
     * try, so a missing view id stops the wiring of everything after it.
     */
    public void initView(View view, int orientation, int statusBarHeight) {
        try {
            ImageView backIv = view.findViewById(ResUtil.getResId(mActivity, "id",
                    "lt_iv_dialog_back"));
            backIv.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShushuLogHelper.getInstance().clickReport(mActivity, "DeviceManagement_back_btn");
                    mDialog.dismiss();
                }
            }));
            TextView tipTv = view.findViewById(ResUtil.getResId(mActivity, "id", "lt_login_manage_tip"));
            // The tip is filled only when a username exists; the template receives the account
            // name twice, so a template with two %s placeholders shows the name in both. Otherwise
            // the layout's default text stays.
            if (!PreCheck.isAnyBlankOrNull(mUserBean.getUsername())) {
                String name = StringUtil.getAccountName(mUserBean.getUsername());
                String templet = ResUtil.getString(mActivity, "lt_login_device_manage_tip");
                String tips = String.format(templet, name, name);
                if (!PreCheck.isAnyBlankOrNull(tips)) {
                    tipTv.setText(tips);
                }
            }
            mNoNetLy = view.findViewById(ResUtil.getResId(mActivity, "id", "login_device_net_error_ly"));
            mNoDataLy = view.findViewById(ResUtil.getResId(mActivity, "id", "login_device_no_data_ly"));
            TextView refreshTv = view.findViewById(ResUtil.getResId(mActivity, "id", "login_device_refresh_tv"));
            // Refresh reruns the same fetch as show(); only its success path switches the UI back
            // to the list.
            refreshTv.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDeviceList();
                }
            }));
            mDeviceListView = view.findViewById(ResUtil.getResId(mActivity, "id",
                    "lt_login_manage_device_lv"));
            // The adapter reports rows by position in mDeviceList, and doCancelAuth passes that
            // position on unchanged.
            mAdapter = new LoginDeviceAdapter(mActivity, mDeviceList, new IDeviceItemClick() {
                @Override
                public void cancelItem(int position) {
                    try {
                        ShushuLogHelper.getInstance().clickReport(mActivity,
                                "DeviceManagement_cancelAuthorization_btn");
                        doCancelAuth(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mDeviceListView.setAdapter(mAdapter);
            // No offset when the height is 0 or less. With orientation 0 the height is added on
            // the left of the title, tip and list, e.g. a 24px bar and a 15dp margin give
            // dp2px(15) + 24 on the tip's left; any other orientation pads only the title bar's
            // top. The tip's params cast assumes a LinearLayout parent; a failure is caught by the
            // inner try.
            if (statusBarHeight > 0) {
                try {
                    RelativeLayout titleRl = view.findViewById(ResUtil.getResId(mActivity, "id",
                            "lt_login_manage_title_ry"));
                    if (orientation == 0) {
                        titleRl.setPadding(statusBarHeight, 0, 0, 0);
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tipTv.getLayoutParams();
                        lp.setMargins(ApkUtil.dp2px(mActivity, 15) + statusBarHeight, ApkUtil.dp2px(mActivity, 16),
                                ApkUtil.dp2px(mActivity, 15), 0);
                        tipTv.setLayoutParams(lp);
                        mDeviceListView.setPadding(ApkUtil.dp2px(mActivity, 16) + statusBarHeight, ApkUtil
                                .dp2px(mActivity, 10), ApkUtil.dp2px(mActivity, 16), 0);
                    } else {
                        titleRl.setPadding(0, statusBarHeight, 0, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the revoke path from the bind flag: "1" opens a confirm dialog leading to
     * requestCancelAuth; any other value, including null, opens the bind-phone presenter, and when
     * it calls back the outer callable receives true. No row is removed on the bind path.
     */
    private void doCancelAuth(int position) {
        try {
            if (null == mUserBean) {
                Toast.makeText(mActivity, "登录态过期，请重新登录~", Toast.LENGTH_SHORT).show();
                return;
            }
            if ("1".equals(mUserBean.getBind())) {
                final CommonDialog hintDialog = new CommonDialog(mActivity);
                hintDialog.setTitle("温馨提示");
                hintDialog.setMessage("确定取消授权吗？取消授权后该设备需要重新进行登录。");
                hintDialog.setPositiveListener("确认", new ClickProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShushuLogHelper.getInstance().clickReport(mActivity, "CancelAuthorization_yes_btn");
                        hintDialog.dismiss();
                        // The first attempt goes without a code; the response status decides
                        // whether one is needed.
                        requestCancelAuth(position, "");
                    }
                }));
                hintDialog.setNegativeListener("拒绝", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShushuLogHelper.getInstance().clickReport(mActivity, "CancelAuthorization_cancel_btn");
                        hintDialog.dismiss();
                    }
                });
                hintDialog.show();
                ShushuLogHelper.getInstance().viewReport(mActivity, "CancelAuthorization_show_page", "");
            } else {
                // The presenter's callback ignores the object passed back and only forwards true.
                BindPhonePresenter presenter = new BindPhonePresenter(mActivity, mUserBean,
                        "DeviceManagementBindPhone", new Callable() {
                    @Override
                    public void call(Object object) {
                        if (null != mCallable) {
                            mCallable.call(true); // 绑定手机号直接---未做更多的判断
                        }
                    }
                });
                presenter.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the revoke for the row's device id with the given code and branches on the numeric
     * status: 0 closes any code dialog and drops the row, the need-code status opens the code
     * dialog for the same position, anything else toasts the server message or a fallback such as
     * 取消授权失败(7) for status 7. A non-integer status is caught and toasted as a handling error; an
     * out-of-range position throws in get before any request is sent.
     */
    private void requestCancelAuth(int position, String code) {
        try {
            final LoginDeviceBean device = mDeviceList.get(position);
            String deviceId = device.getDeviceId();
            CommonHttpService.cancelLoginAuth(mActivity, mUserBean, deviceId, code, new Callable<BaseBean>() {
                @Override
                public void call(BaseBean baseBean) {
                    try {
                        int status = Integer.parseInt(baseBean.getStatus());
                        if (status == 0) {
                            if (null != mPhoneCodeVerifyDialog) {
                                mPhoneCodeVerifyDialog.dismiss();
                            }
                            // Removes the device of the tapped row, wherever the row is by now.
                            mDeviceList.remove(device);
                            mAdapter.notifyDataSetChanged();
                        } else if (status == CommonHttpService.STATUS_CANCEL_AUTH_NEED_CODE) {
                            showPhoneCodeVerifyDialog(position);
                        } else {
                            String msg = baseBean.getMessage();
                            if (PreCheck.isAnyBlankOrNull(msg)) {
                                msg = "取消授权失败(" + status + ")";
                            }
                            ToastUtils.show(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.show("处理服务端返回结果异常");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes and replaces any earlier code dialog. Later success and "back" handling act on this
     * newest instance.
     */
    private void showPhoneCodeVerifyDialog(int position) {
        if (null != mPhoneCodeVerifyDialog) {
            mPhoneCodeVerifyDialog.dismiss();
        }
        // The callback receives one of two command strings or the typed code: "send" requests a
        // code, "back" closes the dialog, and any other text is submitted through
        // requestCancelAuth with the same position, which opens a fresh code dialog if the server
        // again asks for a code.
        mPhoneCodeVerifyDialog = new PhoneCodeVerifyDialog(mActivity, "取消授权验证",
                mUserBean.getPhoneNum(), "", true, 120L, "CancelAuthorizationVerification", new Callable<String>() {
            @Override
            public void call(String code) {
                try {
                    if ("send".equals(code)) {
                        CommonHttpService.sendDeviceManageCode(mActivity, mUserBean, new Callable<BaseBean>() {
                            @Override
                            public void call(BaseBean baseBean) {
                                try {
                                    int status = Integer.parseInt(baseBean.getStatus());
                                    if (status == 0) {
                                        ToastUtils.show("验证码已发送");
                                        // The field is read when the response arrives, so the
                                        // countdown goes to whichever code dialog is newest at
                                        // that moment.
                                        mPhoneCodeVerifyDialog.setCodeBtnCountDown(mActivity);
                                    } else {
                                        String msg = baseBean.getMessage();
                                        if (PreCheck.isAnyBlankOrNull(msg)) {
                                            msg = "发送验证失败";
                                        }
                                        ToastUtils.show(msg);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtils.show("处理发送验证码结果异常");
                                }
                            }
                        });
                    } else if ("back".equals(code)) {
                        mPhoneCodeVerifyDialog.dismiss(); // 点击返回
                    } else { // 输入的验证码
                        requestCancelAuth(position, code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mPhoneCodeVerifyDialog.show();
        ShushuLogHelper.getInstance().viewReport(mActivity, "CancelAuthorizationVerification_show_page", "");
    }

    /**
     * After each of these three methods exactly one area is visible: the network-error view, the
     * empty view or the list.
     */
    private void loadNoNetUi() {
        try {
            mNoNetLy.setVisibility(View.VISIBLE);
            mNoDataLy.setVisibility(View.GONE);
            mDeviceListView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadNoDataUi() {
        try {
            mNoDataLy.setVisibility(View.VISIBLE);
            mNoNetLy.setVisibility(View.GONE);
            mDeviceListView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once mDeviceList holds data, just before the adapter is notified.
     */
    private void loadSuccessUi() {
        try {
            mNoNetLy.setVisibility(View.GONE);
            mNoDataLy.setVisibility(View.GONE);
            mDeviceListView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if build() returned null. The window is stretched to full screen after show(),
     * and every show triggers a new fetch, so reopening re-queries the list.
     */
    public void show() {
        if (mDialog != null) {
            mDialog.show();
            mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDeviceList();
        }
    }

    /**
     * Only hides the dialog; the device list and any open code dialog are left as they are.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Refreshes the bean's bind flag and phone. Only status "0" changes anything: isBind true sets
     * bind "1" and stores the phone (String.valueOf turns a missing phone into the text "null"),
     * false sets "0". A missing isBind key unboxes null, throws and is caught, leaving the bean
     * unchanged.
     */
    private void getBindState() {
        CommonHttpService.getPhoneBindStatus(mActivity, mUserBean, false, new Callable<BaseBean>() {
            @Override
            public void call(BaseBean baseBean) {
                try {
                    String status = baseBean.getStatus();
                    if ("0".equals(status)) {
                        Map<String, Object> map = JsonUtil.fromJson(baseBean.getData());
                        boolean isBind = (boolean) map.get("isBind");
                        if (isBind) {
                            mUserBean.setBind("1");
                            String phone = String.valueOf(map.get("phone"));
                            mUserBean.setPhoneNum(phone);
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "已绑手机号：" + phone);
                        } else {
                            mUserBean.setBind("0");
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "账号未绑定手机");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the list as a raw JSON string and maps each outcome to a UI state: a blank response
     * or one containing the network-error text shows the network-error view; an unparsable
     * envelope, blank or undecryptable data, an empty list or any exception shows the empty view;
     * success replaces the list contents. A non-zero status only toasts, e.g. status 3 with no
     * message gives 获取登录设备列表失败(3), and leaves the current view as it was.
     */
    private void getDeviceList() {
        try {
            if (null == mUserBean) {
                Toast.makeText(mActivity, "登录态已过期，请重新登录~", Toast.LENGTH_SHORT).show();
                return;
            }
            CommonHttpService.getLoginDeviceList(mActivity, mUserBean, new Callable<String>() {
                @Override
                public void call(String json) {
                    try {
                        if (PreCheck.isAnyBlankOrNull(json)) {
                            loadNoNetUi();
                            Toast.makeText(mActivity, "您当前网络不佳，请稍后再试", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A response containing this text is treated as a network failure before
                        // any parsing, and the response itself becomes the toast.
                        if (json.contains("您当前网络不佳，请稍后再试")) {
                            loadNoNetUi();
                            Toast.makeText(mActivity, json, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        BaseBean result = JsonUtil.getInstance().fromJson(json, BaseBean.class);
                        if (result == null) {
                            loadNoDataUi();
                            Toast.makeText(mActivity, ResUtil.getString(mActivity,
                                    ResId.string.lt_data_format_msg), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // parseInt throws on a null or non-numeric status; the catch below then
                        // shows the empty view.
                        int status = Integer.parseInt(result.getStatus());
                        if (status == 0) {
                            if (PreCheck.isAnyBlankOrNull(result.getData())) {
                                loadNoDataUi();
                                Toast.makeText(mActivity, "服务端返回data为空", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The data field is decrypted by AesUtil; a blank result counts as a
                            // failure rather than an empty list.
                            String decryptedData = AesUtil.decrypt(result.getData());
                            if (PreCheck.isAnyBlankOrNull(decryptedData)) {
                                loadNoDataUi();
                                Toast.makeText(mActivity, "解密数据失败", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "解密后的data：" + decryptedData);
                            // Passing through JSONArray first makes plaintext that is not an array
                            // throw JSONException, which the catch turns into the empty view; Gson
                            // then maps the re-serialised array into beans.
                            JSONArray jsonArray = new JSONArray(decryptedData);
                            List<LoginDeviceBean> list = JsonUtil.getInstance().fromJson(jsonArray.toString()
                                    , new TypeToken<List<LoginDeviceBean>>() {
                                    }.getType());
                            // A null or empty result hides the list view but leaves the old
                            // entries in mDeviceList.
                            if (null != list && !list.isEmpty()) {
                                // Refills the list the adapter was built on.
                                mDeviceList.clear();
                                mDeviceList.addAll(list);
                                loadSuccessUi();
                                mAdapter.notifyDataSetChanged();
                            } else {
                                loadNoDataUi();
                                Toast.makeText(mActivity, "返回登录设备列表为空", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            String msg = result.getMessage();
                            if (PreCheck.isAnyBlankOrNull(msg)) {
                                msg = "获取登录设备列表失败(" + status + ")";
                            }
                            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadNoDataUi();
                        Toast.makeText(mActivity, "处理服务端返回结果异常", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            loadNoDataUi();
            Toast.makeText(mActivity, "获取登录设备列表异常", Toast.LENGTH_SHORT).show();
        }
    }

    private void getTestDeviceList() {
        mDeviceList.add(getTestBean("huawei aoo-loo", "北京", "2023-10-23 12:00:00"));
        mDeviceList.add(getTestBean("oppo redMe", "", "2023-9-23 11:00:00"));
        mDeviceList.add(getTestBean("vivo xxx", "深圳", "2023-9-13 10:00:00"));
        mDeviceList.add(getTestBean("xiaomi red", "", "2023-8-11 09:00:00"));
        mDeviceList.add(getTestBean("meizu", "", "2023-7-23 13:00:00"));
        mDeviceList.add(getTestBean("模拟器", "江西九江", "2023-6-23 08:01:01"));
        mDeviceList.add(getTestBean("Android", "", "2023-5-20 07:11:11"));
        loadSuccessUi();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sets only the name, location and login time; the device id used by requestCancelAuth is not
     * set here.
     */
    private LoginDeviceBean getTestBean(String name, String locate, String time) {
        LoginDeviceBean bean = new LoginDeviceBean();
        bean.setDeviceName(name);
        bean.setLocation(locate);
        bean.setLoginTime(time);
        return bean;
    }

}
