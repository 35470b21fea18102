/*
 * Answers the game's permission request in two steps. start parses the param and shows a
 * non-cancelable tip dialog; its only button asks the activity for the permissions under a fixed
 * request code. onRequestPermissionsResult then sorts the answer into granted and denied lists and
 * calls the stored callable once. The callable waits in a field between the two calls, so a second
 * start before the result arrives replaces the first one.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's own "ShowPermissionTip" plug. Param: {"tip":"why the game asks","permissions":[...]}.
 * The tip is shown, then the permissions are requested; the answer is a map with "AGREE" (the
 * granted ones) and "DISAGREE" (the others). A param without permissions answers null.
 */
public class PermissionTipPlug extends ToolPlug {
    private static final int REQUEST_CODE = 7101;
    private Callable<Object> mCallable;

    @Override
    public void start(Context context, Callable<Object> callable, String param) {
        // The context has to be an Activity, since both the dialog and the permission request need
        // one.
        final Activity activity = (Activity) context;
        final String[] permissions;
        String tip;
        try {
            JSONObject json = new JSONObject(param);
            JSONArray list = json.getJSONArray("permissions");
            permissions = new String[list.length()];
            for (int i = 0; i < permissions.length; i++) {
                permissions[i] = list.getString(i);
            }
            // An empty list is thrown on purpose so it takes the same logged, null-answer path as
            // a missing or malformed list.
            if (permissions.length == 0) {
                throw new IllegalArgumentException("没有权限");
            }
            tip = json.optString("tip", "游戏需要以下权限才能正常运行");
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "权限参数有误：" + param + " " + e);
            if (callable != null) {
                callable.call(null);
            }
            return;
        }
        mCallable = callable;
        new AlertDialog.Builder(activity).setTitle("权限说明").setMessage(tip).setCancelable(false)
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.requestPermissions(permissions, REQUEST_CODE);
                    }
                }).show();
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Results for another request code, or results arriving when no callable is pending, are
        // ignored here.
        if (requestCode != REQUEST_CODE || mCallable == null) {
            return;
        }
        List<String> agree = new ArrayList<>();
        List<String> disagree = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission without a matching result counts as denied: two permissions with an
            // empty grantResults both land in DISAGREE.
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            (granted ? agree : disagree).add(permissions[i]);
        }
        Map<String, String[]> result = new HashMap<>();
        result.put("AGREE", agree.toArray(new String[0]));
        result.put("DISAGREE", disagree.toArray(new String[0]));
        Callable<Object> callable = mCallable;
        mCallable = null;
        callable.call(result);
    }
}
