package com.pritatix.sdk.business.oneclicklogin;

/**
 * One-click (carrier) login. No carrier login service is part of this build, so it stays off.
 */
public class OneClickLoginHelper {
    public static boolean isSupportOneClickLogin = false;
}
