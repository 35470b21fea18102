package com.pritatix.sdk.plug.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.pritatix.sdk.callback.Callable;

/**
 * A plug: a feature the SDK config names by tag and class. PlugManager creates and inits it;
 * PritatixSDK hands it the game's calls for its tag and every lifecycle call.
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
}
