/*
 * Once the parent application attaches its base context, installs MultiDex so classes from
 * secondary dex files can load.
 */
package com.galrovio.hook;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.pritatix.sdk.PritatixApplication;

public class PritatixXianApplication extends PritatixApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
