/*
 * Gathers device identifiers for requests and toggles window full-screen mode. getImei and getMac
 * catch every exception, such as a missing permission, and return "". The no-argument getSerialno
 * reads Build.SERIAL, while the Context overload returns the install's device id from
 * SdkConfigManager, so the two give different values.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pritatix.sdk.SdkConfigManager;

public class PhoneUtil {

    /**
     * The IMEI where the app may read it, else "".
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without phone-state permission this throws SecurityException, which is answered with
            // "".
            String imei = tm.getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The Wi-Fi MAC address as the system reports it, else "".
     */
    public static String getMac(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSerialno() {
        // Build.SERIAL is read directly, unlike the overload below.
        return Build.SERIAL;
    }

    public static String getSerialno(Context context) {
        return getUniqueSerial(context);
    }

    /**
     * This install's device id (see SdkConfigManager.getLtDeviceUUID), sent as "serial".
     */
    public static String getUniqueSerial(Context context) {
        return SdkConfigManager.getInstanse().getLtDeviceUUID(context);
    }

    public static int dp2px(Context context, float dp) {
        return ApkUtil.dp2px(context, dp);
    }

    public static boolean isFullscreen(Window window) {
        // True only when the FLAG_FULLSCREEN bit is set in the window's flags.
        return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static void setFullScreen(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Sticky immersive mode hides the status and navigation bars; a swipe shows them for a
        // moment, and they hide again.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
