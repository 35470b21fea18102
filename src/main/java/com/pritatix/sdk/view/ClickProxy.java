package com.pritatix.sdk.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on unless the same view was clicked less than half a second before, so a double
 * tap does not send a request twice.
 */
public class ClickProxy implements View.OnClickListener {
    private static final long INTERVAL_MS = 500;
    private final View.OnClickListener mOrigin;
    private long mLastClick = -INTERVAL_MS;

    public ClickProxy(View.OnClickListener origin) {
        mOrigin = origin;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - mLastClick < INTERVAL_MS) {
            return;
        }
        mLastClick = now;
        mOrigin.onClick(v);
    }
}
