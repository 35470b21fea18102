package com.pritatix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.plug.LTPush;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.plug.util.LTPushUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import org.json.JSONObject;

/**
 * The SDK's entry: the game's activity inits it once and then makes every call through it.
 */
public class PritatixSDK {
    private static final PritatixSDK INSTANCE = new PritatixSDK();
    private Activity mActivity;
    private IPritaTixCallback mCallback;

    public static PritatixSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the plugs of the config, hands a push click that launched the app to the game, then
     * answers the Callable.
     */
    public static void initSDK(Activity activity, IPritaTixCallback callback, Callable<Boolean> callable) {
        INSTANCE.mActivity = activity;
        INSTANCE.mCallback = callback;
        PlugManager.getInstance().loadPlugs(activity);
        LTPushUtil.getMainOnCreateData(activity);
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "SDK初始化完成");
        if (callable != null) {
            callable.call(true);
        }
    }

    public static void setGlobalNotificationListener(Callable<Object> listener) {
        LTPush.setListener(listener);
    }

    public String getPropertiesValue(String key) {
        return PropertiesUtil.getPropertiesValue(key);
    }

    /**
     * Hands the game's call to the plug registered under the tag; an unknown tag answers a
     * failure.
     */
    public void start(String tag, Callable callable, String param) {
        ToolPlug plug = PlugManager.getInstance().getPlug(tag);
        if (plug == null) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "未找到插件：" + tag);
            if (callable != null) {
                callable.call(failure("不支持的功能：" + tag));
            }
            return;
        }
        plug.start(mActivity, callable, param);
    }

    public void start(String tag, String param, Callable callable) {
        start(tag, callable, param);
    }

    /**
     * {"status":"-1","message":...}
     */
    static String failure(String message) {
        try {
            return new JSONObject().put("status", "-1").put("message", message).toString();
        } catch (Exception e) {
            return "";
        }
    }

    public void onStart() {
        for (ToolPlug plug : PlugManager.getInstance().getPlugs()) {
            plug.onStart(mActivity);
        }
    }

    public void onRestart() {
        for (ToolPlug plug : PlugManager.getInstance().getPlugs()) {
            plug.onRestart(mActivity);
        }
    }

    public void onResume() {
        for (ToolPlug plug : PlugManager.getInstance().getPlugs()) {
            plug.onResume(mActivity);
        }
    }

    public void onPause() {
        for (ToolPlug plug : PlugManager.getInstance().getPlugs()) {
            plug.onPause(mActivity);
        }
    }

    public void onStop() {
        for (ToolPlug plug : PlugManager.getInstance().getPlugs()) {
            plug.onStop(mActivity);
        }
    }

    public void onDestroy() {
        for (ToolPlug plug : PlugManager.getInstance().getPlugs()) {
            plug.onDestroy(mActivity);
        }
    }

    /**
     * A push click that reaches the running app goes to the game, then to the plugs.
     */
    public void onNewIntent(Intent intent) {
        LTPushUtil.getOnNewIntentData(mActivity, intent);
        for (ToolPlug plug : PlugManager.getInstance().getPlugs()) {
            plug.onNewIntent(mActivity, intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ToolPlug plug : PlugManager.getInstance().getPlugs()) {
            plug.onActivityResult(mActivity, requestCode, resultCode, data);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (ToolPlug plug : PlugManager.getInstance().getPlugs()) {
            plug.onConfigurationChanged(mActivity, newConfig);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ToolPlug plug : PlugManager.getInstance().getPlugs()) {
            plug.onRequestPermissionsResult(mActivity, requestCode, permissions, grantResults);
        }
    }
}
