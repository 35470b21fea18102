package com.pritatix.sdk;

import android.app.Application;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.util.PropertiesUtil;

/**
 * The game's Application base: loads the SDK config and sets up toasts before any activity.
 */
public class PritatixApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PropertiesUtil.init(this);
        ToastUtils.init(this);
    }
}
