/*
 * Turns push notifications into intent URI strings and back into a JSON message for the game.
 * createIntent builds an explicit intent for a given activity class with the title and payload. It
 * serializes the intent with Intent.URI_INTENT_SCHEME so it can travel as a string. When the
 * activity is created or gets a new intent, getMainOnCreateData or getOnNewIntentData passes that
 * intent to getIntentMsg. getIntentMsg maps its JSON content to fixed fields and reports it
 * through LTPush.notifyGame. Every public method catches exceptions and returns an empty string on
 * failure.
 */
package com.pritatix.sdk.plug.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.pritatix.sdk.plug.LTPush;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;

import org.json.JSONObject;

public class LTPushUtil {
    private static final String KEY_MSGID = "msg_id";
    private static final String KEY_WHICH_PUSH_SDK = "rom_type";
    private static final String KEY_TITLE = "n_title";
    private static final String KEY_CONTENT = "n_content";
    private static final String KEY_EXTRAS = "n_extras";

    /**
     * Returns the serialized intent, or an empty string if the class cannot be loaded or any step
     * throws. The data URI host is com.getui.push.main when startMainActivity is true, else
     * com.getui.push.other, and its path is the game property value.
     */
    public static String createIntent(Context context, String className, boolean startMainActivity, String addGtTag, String title, String content){
        String uriStr = "";
        String game = "";
        try {
            game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            Class aClass = Class.forName(className);
            Intent intent = new Intent(context, aClass);
            Uri uri = Uri.parse("gtpushscheme://com.getui.push." + (startMainActivity? "main":"other") + "/"+game+"?");
            intent.setData(uri);
            intent.setPackage(context.getPackageName());
            intent.putExtra("payload",content);
            intent.putExtra("title", title);
            // Only the exact string "1" adds the empty gttask extra; null or any other value
            // leaves it out.
            if ("1".equals(addGtTag)) {
                intent.putExtra("gttask", "");
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            uriStr = intent.toUri(Intent.URI_INTENT_SCHEME);
            BaseUtil.logDebugMsg("com.pritatix.sdk.LTPush","拼接的intent为："+uriStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uriStr;
    }

    public static String getOnNewIntentData(Activity activity, Intent intent) {
        BaseUtil.logDebugMsg("com.pritatix.sdk.LTPush","onNewIntent处理intent消息");
        String msg = "";
        try {
           msg = getIntentMsg(activity,intent,true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    public static String getMainOnCreateData(Activity activity) {
        BaseUtil.logDebugMsg("com.pritatix.sdk.LTPush","onCreate处理intent消息");
        String msg = "";
        try {
            msg = getIntentMsg(activity,activity.getIntent(),true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Content comes from the intent's data URI string first, and from the JMessageExtra string
     * extra only when that is empty. It must parse as a JSON object; otherwise the exception is
     * caught, msg stays empty and the game is not notified.
     */
    private static String getIntentMsg(Activity activity,Intent intent,boolean isSendMsg){
        String msg = "";
        if (intent != null) {
            String content = null;
            try {
                if (intent.getData() != null) {
                    content = intent.getData().toString();
                }
                if (TextUtils.isEmpty(content) && intent.getExtras() != null) {
                    Bundle bundleExtra = intent.getExtras();
                    content = bundleExtra.getString("JMessageExtra");
                }
                if (PreCheck.isAnyBlankOrNull(content)){
                    return msg;
                }
                BaseUtil.logDebugMsg("com.pritatix.sdk.LTPush","intent content is "+ content);
                JSONObject jsonObject = new JSONObject(content);
                JSONObject param = new JSONObject();
                param.put("msgType","notification");
                // Title and subTitle both take n_title; keys missing from the JSON become empty
                // strings through optString.
                param.put("title", jsonObject.optString(KEY_TITLE));
                param.put("subTitle", jsonObject.optString(KEY_TITLE));
                param.put("msgId", jsonObject.optString(KEY_MSGID));
                param.put("body", jsonObject.optString(KEY_CONTENT));
                param.put("userInfo", "");
                // Extras that are blank or exactly "{}" are sent as an empty string rather than an
                // empty object.
                param.put("extra", (PreCheck.isNoneBlankOrNull(jsonObject.optString(KEY_EXTRAS)) && !"{}".equals(jsonObject.optString(KEY_EXTRAS)))? jsonObject.optString(KEY_EXTRAS):"");
                msg = param.toString();
                // Both callers pass true, so each parsed message is reported twice, first as
                // received and then as clicked.
                if (isSendMsg){
                    LTPush.notifyGame("1","receiveMessage",msg, "收到推送消息");
                    LTPush.notifyGame("1","clickMessage",msg, "点击推送消息");
                }
                BaseUtil.logDebugMsg("com.pritatix.sdk.LTPush","跳转到activity后接收到的消息为： "+msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return msg;
    }
}
