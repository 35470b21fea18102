/*
 * Wraps the Bugly crash-report SDK in static calls. One of the two initBugly overloads sets the
 * SDK up once per process, guarded by a shared flag. The other methods forward error reports,
 * device and app details, user data and scene tags to CrashReport. Calls that need a Context take
 * an Activity and go through getContextFromActivity, which gives the SDK the application context
 * rather than the activity itself.
 */
package com.galrovio.buglyutil;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Type;
import java.util.HashMap;

public class BuglyUtil {
    final private static String LOG_TAG="buglyutil";
    /**
     * Set by either initBugly overload once the SDK is initialised; any later call of either
     * overload only logs an error and returns.
     */
    private static boolean _inited=false;
    /**
     * Built only by the full initBugly overload; the short overload leaves it unset and uses the
     * SDK's defaults.
     */
    private static CrashReport.UserStrategy _strategy;

    /*
     * debug: 控制SDK的调试模式为开启或关闭，true为开启
     * appChannel: 控制升级渠道
     * appVersion: 应用内自定义的版本号，累传入crash数据中。
     * delay: 上报延迟参考如果存在，SDK会每当crash产生时，延迟一段时间后将集中一段时间产生的crash数据一起上报
     */
    static public void initBugly(Activity activity,  String appid,
                                String appChannel, String appVersion, String userId, long delay, boolean debug){
        if(_inited){
            Log.e(LOG_TAG,"bugly sdk already inited");
            return;
        }

        Context context = getContextFromActivity(activity, "cant get context when init bugly");
        // Each optional setting below is applied only when given: a null channel or version, or a
        // delay of zero or less, keeps the SDK default.
        _strategy= new CrashReport.UserStrategy(context);
        //设置渠道号
        if(appChannel!=null) {
            _strategy.setAppChannel(appChannel);
        }
        //设置版本号
        if(appVersion != null) {
            _strategy.setAppVersion(appVersion);
        }
        //设置上报延迟
        if(delay > 0) {
            _strategy.setAppReportDelay(delay);
        }

        CrashReport.initCrashReport(context, appid, debug, _strategy);   //初始化SDK
        _inited = true;

        // The user id is set after initCrashReport directly on the SDK, not through the strategy,
        // and is skipped when null.
        if(userId != null){
            CrashReport.setUserId(userId);
        }
    }
    static public void initBugly(Activity activity){
        if(_inited){
            Log.e(LOG_TAG,"bugly sdk already inited");
            return;
        }

        Context context = getContextFromActivity(activity, "cant get context when init bugly");
        CrashReport.initCrashReport(context);
        _inited = true;
    }

    //错误类型,错误名称,错误原因，错误堆栈，自定义字段
    public static void postException(int category, String errorName, String reason, String stackTrace, String extraJson){
        Log.w(LOG_TAG, "postException:extra="+extraJson);
        // With a raw HashMap type, Gson turns the JSON object into a map; for example the text
        // {"scene":"login"} yields a map with key scene and value login.
        Type type = new TypeToken<HashMap>(){}.getType();
        HashMap extraMap = new Gson().fromJson(extraJson, type);
        Log.w(LOG_TAG, "extraMap="+extraMap);
        CrashReport.postException(category, errorName, reason, stackTrace, extraMap);
    }

    public static void postException(int category, String errorName, String reason, String stackTrace){
        // Sends an empty map so the SDK receives the same five arguments as the overload above,
        // just with no extra fields.
        HashMap extraMap = new HashMap();
        CrashReport.postException(category, errorName, reason, stackTrace, extraMap);
    }


    //可以上报Java Crash，使用下面方法
    public static void postCatchedException(String message){
        // The exception is created here, so the stack trace reported is this method's call path,
        // not the place where the problem arose.
        Exception e = new Exception(message);
        CrashReport.postCatchedException(e);
    }

    public static void setDeviceID(Activity activity, String id){
        Context context = getContextFromActivity(activity, "cant get context when set device id");
        CrashReport.setDeviceId(context, id);
    }

    public static void setDeviceModel(Activity activity, String model){
        Context context = getContextFromActivity(activity, "cant get context when set device model");
        CrashReport.setDeviceModel(context, model);
    }

    public static void setAppChannel(Activity activity, String channel){
        Context context = getContextFromActivity(activity, "cant get context when set app channel");
        CrashReport.setAppChannel(context, channel);
    }

    public static void setAppVersion(Activity activity, String version){
        Context context = getContextFromActivity(activity, "cant get context when set app version");
        CrashReport.setAppVersion(context, version);
    }

    public static void setAppPackage(Activity activity, String pack){
        Context context = getContextFromActivity(activity, "cant get context when set app package");
        CrashReport.setAppPackage(context, pack);
    }

    public static void setUserID(String id){
        CrashReport.setUserId(id);
    }

    public static void putUserData(Activity activity, String key, String value){
        Context context = getContextFromActivity(activity, "cant get context when put user data");
        CrashReport.putUserData(context, key, value);
    }

    public static void setUserSceneTag(Activity activity, int sceneID){
        Context context = getContextFromActivity(activity, "cant get context when put scene id");
        CrashReport.setUserSceneTag(context, sceneID);
    }

    public static void printLog(String message){
        Log.e(LOG_TAG, message);
    }

    private static Context getContextFromActivity(Activity activity, String msg){
        // Uses the application context so the SDK holds nothing tied to the activity's lifetime; a
        // null result is only logged and is still returned to the caller.
        Context context = activity.getApplication().getApplicationContext();
        if(context == null){
            Log.e(LOG_TAG, msg);
        }
        return context;
    }

    public static void testJavaCrash(){
        CrashReport.testJavaCrash();
    }
}
