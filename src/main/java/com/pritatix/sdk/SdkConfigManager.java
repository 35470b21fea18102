package com.pritatix.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.dialog.CommonDialog;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK config (PropertiesUtil) as the SDK's code reads it: game, channel, server URLs, plug
 * configs, and this install's device id.
 */
public class SdkConfigManager {
    private static final String DEVICE_UUID_KEY = "lt_device_uuid";
    private static final String FIRST_LOGIN_KEY = "lt_first_login_logged";
    private static final SdkConfigManager INSTANCE = new SdkConfigManager();

    public static SdkConfigManager getInstanse() {
        return INSTANCE;
    }

    private String value(String key) {
        String value = PropertiesUtil.getPropertiesValue(key);
        return value == null ? "" : value.trim();
    }

    public String getGame() {
        return value(PropertiesUtil.GAME);
    }

    public String getChannelNo() {
        return value(PropertiesUtil.CHANNEL_TYPE);
    }

    public String getLoginUrl() {
        return value("loginUrl");
    }

    public String getBackupLoginUrl1() {
        return value("backupLoginUrl1");
    }

    public String getBackupLoginUrl2() {
        return value("backupLoginUrl2");
    }

    public String getAccountUrl() {
        return value("accountUrl");
    }

    public String getHelpUrl() {
        return value("helpUrl");
    }

    /**
     * "2": a login that fails for the network is not retried on the backup login URLs.
     */
    public String getLoginRetry() {
        return value("loginRetry");
    }

    /**
     * A named API URL of the config (key "urlApi.<name>"), "" when there is none.
     */
    public String getUrlApi(String name) {
        return value("urlApi." + name);
    }

    /**
     * The config of a plug (key "plugConfig.<name>", a JSON object), null when there is none.
     */
    public Map<String, Object> getPlugConfig(String name) {
        String json = value("plugConfig." + name);
        return PreCheck.isAnyBlankOrNull(json) ? null : JsonUtil.fromJson(json);
    }

    public boolean isDarkMode() {
        return "1".equals(value("darkMode"));
    }

    /**
     * How far (px) a top bar is moved down in a portrait full-screen game, 0 when not set.
     */
    public int getRect() {
        try {
            return Integer.parseInt(value("rect"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getLtDeviceName() {
        return Build.MODEL;
    }

    /**
     * This install's device id: made once, then kept in the SDK's preferences.
     */
    public synchronized String getLtDeviceUUID(Context context) {
        String uuid = (String) SharedPreferencesUtil.get(context, DEVICE_UUID_KEY, "");
        if (PreCheck.isAnyBlankOrNull(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedPreferencesUtil.put(context, DEVICE_UUID_KEY, uuid);
        }
        return uuid;
    }

    /**
     * Reports a login that the server refused.
     */
    public void loginErrorLog(Activity activity, String message) {
        ShushuLogHelper.getInstance().track(activity, "LoginError", Collections.<String, Object>singletonMap("message", message), null);
    }

    /**
     * Reports the way of the first login attempt of this install, once.
     */
    public void firstLoginLog(Activity activity, String loginType) {
        if (!(Boolean) SharedPreferencesUtil.get(activity, FIRST_LOGIN_KEY, false)) {
            SharedPreferencesUtil.put(activity, FIRST_LOGIN_KEY, true);
            ShushuLogHelper.getInstance().track(activity, "FirstLogin", Collections.<String, Object>singletonMap("loginType", loginType), null);
        }
    }

    /**
     * Asks the user to accept the user agreement and privacy policy; accepting answers the
     * Callable, refusing only closes the dialog.
     */
    public void showAgreePrivacyDialog(Activity activity, final Callable<Boolean> callable) {
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.setTitle("用户协议与隐私政策");
        dialog.setMessage("请阅读并同意《用户协议》和《隐私政策》后继续。");
        dialog.setPositiveListener("同意", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callable.call(true);
            }
        });
        dialog.setNegativeListener("不同意", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
