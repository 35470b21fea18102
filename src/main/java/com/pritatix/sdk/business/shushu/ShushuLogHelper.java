/*
 * Builds analytics events and posts them as JSON. Each report method fills a property map and
 * hands it to track. track wraps the map with the event name, game, channel number, device id and
 * current time, then posts it asynchronously to the reportUrl property. Beyond the one shared
 * instance the helper keeps no state, and config values are read afresh on each call.
 */
package com.pritatix.sdk.business.shushu;

import android.content.Context;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.HttpUtilsNew;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics events, each posted as JSON to the report URL of the SDK config.
 */
public class ShushuLogHelper {
    /**
     * Created when the class loads, so getInstance needs no locking and every caller shares this
     * one object.
     */
    private static final ShushuLogHelper INSTANCE = new ShushuLogHelper();

    public static ShushuLogHelper getInstance() {
        return INSTANCE;
    }

    /**
     * An event of an SDK part, with its data as a JSON object.
     */
    public void sdkReport(Context context, String event, String dataJson) {
        // A blank or null dataJson sends no properties, and track then puts in an empty map, so
        // the posted body still carries a properties object.
        Map<String, Object> properties = PreCheck.isAnyBlankOrNull(dataJson) ? null : JsonUtil.fromJson(dataJson);
        track(context, event, properties, null);
    }

    public void clickReport(Context context, String name) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("name", name);
        track(context, "sdk_click", properties, null);
    }

    public void viewReport(Context context, String name, String extra) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("name", name);
        properties.put("extra", extra);
        track(context, "sdk_view", properties, null);
    }

    public void ssLoginResultLog(Context context, boolean success, String loginMode, String reason) {
        Map<String, Object> properties = new HashMap<>();
        // Put as a Boolean, so it posts as JSON true or false rather than as text;
        // PritatixUserManager passes an empty reason on success.
        properties.put("success", success);
        properties.put("loginMode", loginMode);
        properties.put("reason", reason);
        track(context, "sdk_login_result", properties, null);
    }

    /**
     * Posts one event; the server's answer (or the network error text) goes to the Callable.
     */
    public void track(Context context, String event, Map<String, Object> properties, Callable<String> result) {
        Map<String, Object> body = new HashMap<>();
        body.put("event", event);
        body.put("game", SdkConfigManager.getInstanse().getGame());
        body.put("channelNo", SdkConfigManager.getInstanse().getChannelNo());
        body.put("deviceId", SdkConfigManager.getInstanse().getLtDeviceUUID(context));
        // Client clock in milliseconds, taken when the post is built.
        body.put("time", System.currentTimeMillis());
        body.put("properties", properties == null ? new HashMap<>() : properties);
        // The report URL is looked up again on every call; each report method above passes a null
        // result.
        HttpUtilsNew.asyncPostJson(PropertiesUtil.getPropertiesValue("reportUrl"), body, result);
    }
}
