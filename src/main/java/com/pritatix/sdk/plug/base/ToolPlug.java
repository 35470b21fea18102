package com.pritatix.sdk.plug.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

/**
 * A plug: a feature the SDK config names by tag and class. PlugManager creates and inits it;
 * PritatixSDK hands it the game's calls for its tag and every lifecycle call. A channel call the
 * plug does not override answers "unsupported" (-1 where the answer is a code).
 */
public abstract class ToolPlug {
    protected Context mContext;

    public void init(Context context) {
        mContext = context;
    }

    /**
     * The game's call for this plug's tag; the param is the game's text (mostly JSON).
     */
    public void start(Context context, Callable<Object> callable, String param) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void share(Context context, String info, Callable<String> callable) {
        unsupported("share", callable);
    }

    public void invite(Context context, String info, Callable<String> callable) {
        unsupported("invite", callable);
    }

    public void connect(Context context, Callable<Integer> callable) {
        unsupported("connect", null);
        if (callable != null) {
            callable.call(-1);
        }
    }

    public void disconnect(Context context, Callable<Integer> callable) {
        unsupported("disconnect", null);
        if (callable != null) {
            callable.call(-1);
        }
    }

    public void showLeaderboards(Context context) {
        unsupported("showLeaderboards", null);
    }

    public void submitScore(Context context, String boardId, long score) {
        unsupported("submitScore", null);
    }

    public void unlockAchievement(Context context, String achievementId, int step) {
        unsupported("unlockAchievement", null);
    }

    public void showAchievements(Context context) {
        unsupported("showAchievements", null);
    }

    public void request(Context context, String info, Callable<String> callable) {
        unsupported("request", callable);
    }

    public void getChannelExtInfo(Context context, String type, Callable<String> callable) {
        unsupported("getChannelExtInfo", callable);
    }

    private void unsupported(String method, Callable<String> callable) {
        BaseUtil.logErrorMsg(ConstantUtil.TAG, getClass().getSimpleName() + " 不支持 " + method);
        if (callable != null) {
            callable.call(PritatixSDK.failure("插件不支持：" + method));
        }
    }
}
