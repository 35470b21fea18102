package com.pritatix.sdk.channel.pritatix;

import android.app.Activity;

import com.custom.toast.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.dialog.LoginIndexDialog;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.view.WelcomeBar;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel's login: the session (in memory and saved), the login dialogs, and the username
 * history. The login result goes to the login Callable as a BaseBean: status "0" with data = the
 * user's JSON, or the failure's status and message.
 */
public class PritatixUserManager {
    static final String LOGIN_USER_KEY = "lt_login_user";
    private static final String USERNAME_HISTORY_KEY = "lt_username_history";
    private static final PritatixUserManager INSTANCE = new PritatixUserManager();
    private UserBean mLoginUser;
    private Callable<BaseBean> mLoginCallable;

    public static PritatixUserManager getInstance() {
        return INSTANCE;
    }

    /** Silent login with a saved session, else (or when that fails) the login dialog. */
    public void login(final Activity activity, Callable<BaseBean> callable) {
        mLoginCallable = callable;
        final UserBean saved = JsonUtil.getInstance().fromJson(
                (String) SharedPreferencesUtil.get(activity, LOGIN_USER_KEY, ""), UserBean.class);
        if (saved == null || PreCheck.isAnyBlankOrNull(saved.getSid(), saved.getToken())) {
            DialogStack.getInstance().push(new LoginIndexDialog(activity), activity);
            return;
        }
        CommonHttpService.checkLogin(activity, saved, new Callable<BaseBean>() {
            @Override
            public void call(BaseBean baseBean) {
                UserBean user = userOf(baseBean);
                if (user == null) {
                    DialogStack.getInstance().push(new LoginIndexDialog(activity), activity);
                    return;
                }
                user.setLoginMode(saved.getLoginMode());
                user.setLoginReportAction("AutoLogin");
                handleLoginResult(activity, baseBean, user);
            }
        });
    }

    /** The Callable that handleLoginResult answers (third-party logins started by PritatixSDK). */
    public void setLoginCallable(Callable<BaseBean> callable) {
        mLoginCallable = callable;
    }

    /**
     * Status 0: saves the session and the username, closes the login dialogs, shows the welcome
     * bar and hands the user on. Any other status (or none): the server's message and a failure.
     */
    public void handleLoginResult(Activity activity, BaseBean response, UserBean user) {
        String mode = user == null ? "" : user.getLoginReportAction();
        if (response != null && CommonHttpService.STATUS_SUCCESS.equals(response.getStatus()) && user != null) {
            mLoginUser = user;
            String json = JsonUtil.getInstance().toJson(user);
            SharedPreferencesUtil.put(activity, LOGIN_USER_KEY, json);
            saveLoginUsername(activity, user.getUsername());
            DialogStack.getInstance().clear();
            new WelcomeBar(activity).show(user);
            ShushuLogHelper.getInstance().ssLoginResultLog(activity, true, mode, "");
            BaseBean result = new BaseBean();
            result.setStatus(CommonHttpService.STATUS_SUCCESS);
            result.setMessage(response.getMessage());
            result.setData(json);
            answer(result);
            return;
        }
        if (response == null) {
            response = new BaseBean();
            response.setStatus("-1");
            response.setMessage(ResUtil.getString(activity, ResId.string.lt_data_format_msg));
        }
        ToastUtils.show(response.getMessage());
        ShushuLogHelper.getInstance().ssLoginResultLog(activity, false, mode, response.getStatus() + " " + response.getMessage());
        SdkConfigManager.getInstanse().loginErrorLog(activity, response.getMessage());
        answer(response);
    }

    /**
     * A login answer of the server: the user of its data, logged in the given way, to
     * handleLoginResult.
     */
    public void handleLoginResponse(Activity activity, BaseBean response, String loginMode) {
        UserBean user = userOf(response);
        if (user == null) {
            if (response != null && CommonHttpService.STATUS_SUCCESS.equals(response.getStatus())) {
                response = null; // 成功但没有用户数据
            }
            user = new UserBean();
        }
        user.setLoginMode(loginMode);
        user.setLoginReportAction(loginMode);
        handleLoginResult(activity, response, user);
    }

    /** The user of a successful login answer, else null. */
    private static UserBean userOf(BaseBean response) {
        try {
            if (response != null && CommonHttpService.STATUS_SUCCESS.equals(response.getStatus())) {
                return JsonUtil.getInstance().fromJson(response.getData(), UserBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The user left the login dialogs: a failure to the login Callable. */
    public void cancelLogin() {
        BaseBean result = new BaseBean();
        result.setStatus("-1");
        result.setMessage("用户取消登录");
        answer(result);
    }

    private void answer(BaseBean result) {
        if (mLoginCallable != null) {
            mLoginCallable.call(result);
        }
    }

    /** The logged-in user, null when nobody is logged in. */
    public UserBean getLoginUser() {
        return mLoginUser;
    }

    /** Clears the session (saved and in memory). */
    public void logout(Activity activity) {
        mLoginUser = null;
        SharedPreferencesUtil.put(activity, LOGIN_USER_KEY, null);
    }

    /** Puts the name first in the history (once). */
    public void saveLoginUsername(Activity activity, String username) {
        if (PreCheck.isAnyBlankOrNull(username)) {
            return;
        }
        List<String> list = getUsernameHistoryList(activity);
        list.remove(username);
        list.add(0, username);
        SharedPreferencesUtil.put(activity, USERNAME_HISTORY_KEY, JsonUtil.getInstance().toJson(list));
    }

    /** The usernames logged in with, latest first (a list the caller may change). */
    public List<String> getUsernameHistoryList(Activity activity) {
        List<String> list = JsonUtil.getInstance().fromJson((String) SharedPreferencesUtil.get(activity,
                USERNAME_HISTORY_KEY, "[]"), new TypeToken<ArrayList<String>>() {}.getType());
        return list == null ? new ArrayList<String>() : list;
    }

    public void deleteUsername(Activity activity, String username) {
        List<String> list = getUsernameHistoryList(activity);
        list.remove(username);
        SharedPreferencesUtil.put(activity, USERNAME_HISTORY_KEY, JsonUtil.getInstance().toJson(list));
    }
}
