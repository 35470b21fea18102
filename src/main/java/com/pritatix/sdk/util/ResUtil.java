package com.pritatix.sdk.util;

import android.content.Context;

import com.pritatix.sdk.SdkConfigManager;

/**
 * Resource ids by name, so that the SDK's code does not depend on the app's R class.
 */
public class ResUtil {

    /**
     * The id of the resource, or 0 when there is none of that type and name.
     */
    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * In dark mode the night variant (name + "_night") when the app has one, else the resource
     * itself.
     */
    public static int getResIdSupportDark(Context context, String type, String name) {
        if (SdkConfigManager.getInstanse().isDarkMode()) {
            int night = getResId(context, type, name + "_night");
            if (night != 0) {
                return night;
            }
        }
        return getResId(context, type, name);
    }

    public static int getId(Context context, String name) {
        return getResId(context, "id", name);
    }

    public static int getLayoutId(Context context, String name) {
        return getResId(context, "layout", name);
    }

    public static int getMipmapId(Context context, String name) {
        return getResId(context, "mipmap", name);
    }

    /**
     * The text of the string resource, or "" when there is none.
     */
    public static String getString(Context context, String name) {
        int id = getResId(context, "string", name);
        return id == 0 ? "" : context.getString(id);
    }
}
