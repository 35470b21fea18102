/*
 * Reads the app's own version from its PackageInfo, with "0" or "" when the lookup fails, and
 * converts between dp and px, rounding half up.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class ApkUtil {

    private static PackageInfo packageInfo(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static String getVersionCode(Context context) {
        try {
            return String.valueOf(packageInfo(context).getLongVersionCode());
        } catch (Exception e) {
            return "0";
        }
    }

    public static String getVersionName(Context context) {
        try {
            return String.valueOf(packageInfo(context).versionName);
        } catch (Exception e) {
            return "";
        }
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
