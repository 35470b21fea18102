/*
 * Keeps at most one static ProgressDialog. showTip always dismisses the previous dialog before it
 * may create a new one, and dismiss clears the reference so the next call starts fresh.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One loading tip at a time, shown while a request is open.
 */
public class ProgressUtil {
    /**
     * The dialog, and through it the activity, stays referenced until dismiss runs.
     */
    private static ProgressDialog sDialog;

    public static void showTip(Activity activity, String msg) {
        dismiss();
        // A null or finishing activity gets no dialog, but any earlier one has already been
        // closed.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        sDialog = new ProgressDialog(activity);
        sDialog.setCancelable(false);
        // A blank message, or "null", shows the default loading text.
        sDialog.setMessage(PreCheck.isAnyBlankOrNull(msg) ? "加载中..." : msg);
        sDialog.show();
    }

    public static void dismiss() {
        if (sDialog != null) {
            // Dismissing can throw when the window is already gone; the reference is cleared
            // anyway.
            try {
                sDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            sDialog = null;
        }
    }
}
