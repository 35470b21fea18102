package com.pritatix.sdk.channel.pritatix;

import android.app.Activity;

import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;

import java.util.List;

/**
 * SCAFFOLD (API agreed between the channel and bridge work; the channel issue writes the bodies).
 * The login result goes to the login Callable as a BaseBean: status "0" with data = the user's JSON,
 * or the failure's status and message.
 */
public class PritatixUserManager {
    private static final PritatixUserManager INSTANCE = new PritatixUserManager();

    public static PritatixUserManager getInstance() {
        return INSTANCE;
    }

    /** Silent login with a saved session, else (or when that fails) the login dialog. */
    public void login(Activity activity, Callable<BaseBean> callable) {
        throw new UnsupportedOperationException("channel issue");
    }

    /** The Callable that handleLoginResult answers (third-party logins started by PritatixSDK). */
    public void setLoginCallable(Callable<BaseBean> callable) {
        throw new UnsupportedOperationException("channel issue");
    }

    public void handleLoginResult(Activity activity, BaseBean response, UserBean user) {
        throw new UnsupportedOperationException("channel issue");
    }

    /** The logged-in user, null when nobody is logged in. */
    public UserBean getLoginUser() {
        throw new UnsupportedOperationException("channel issue");
    }

    /** Clears the session (saved and in memory). */
    public void logout(Activity activity) {
        throw new UnsupportedOperationException("channel issue");
    }

    public void saveLoginUsername(Activity activity, String username) {
        throw new UnsupportedOperationException("channel issue");
    }

    public List<String> getUsernameHistoryList(Activity activity) {
        throw new UnsupportedOperationException("channel issue");
    }

    public void deleteUsername(Activity activity, String username) {
        throw new UnsupportedOperationException("channel issue");
    }
}
