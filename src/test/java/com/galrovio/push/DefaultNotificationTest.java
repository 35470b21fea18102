/*
 * Checks when DefaultNotification posts and what the notification holds, by setting the running
 * tasks and processes that Robolectric's ActivityManager shadow reports. At a background
 * importance it posts the JSON title and content with the push icons, on a channel whose id is the
 * package name. At a foreground importance, or with an empty process list, it posts nothing.
 */
package com.galrovio.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.os.Process;

import com.galrovio.m71single.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DefaultNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    /** The app's own process at that importance; its task stays on top, as Android 5+ lists only its own. */
    private void ownProcess(int importance) {
        // The single top task names this package, so the task list points at the app itself.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app.getPackageName(), app.getPackageName() + ".Main");
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        // Only this field differs between the tests: cached counts as background, while foreground
        // keeps the notification from being posted.
        process.importance = importance;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void postsTitleContentAndIconsWhileInBackground() throws Exception {
        ownProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        // Passing 7 here leads to a notification under id 8, which is where the lookup below reads
        // it.
        new DefaultNotification(new JSONObject("{\"title\":\"活动开启\",\"content\":\"快来领取奖励\"}"), app, 7)
                .sendDefaultNotification();

        Notification n = shadowOf(manager).getNotification(8);
        assertNotNull(n);
        assertEquals("活动开启", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("快来领取奖励", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.push_small, n.getSmallIcon().getResId());
        // The large icon is only checked for presence, not for its content.
        assertNotNull(n.getLargeIcon());
        assertNotNull(manager.getNotificationChannel(app.getPackageName()));
    }

    @Test
    public void postsNothingInForegroundOrWithoutProcesses() throws Exception {
        // A JSON with only a title, used for both attempts below.
        DefaultNotification notification = new DefaultNotification(new JSONObject("{\"title\":\"t\"}"), app, 0);
        ownProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        notification.sendDefaultNotification();
        // Emptying the process list covers the case where the app's own process is not found at
        // all.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.emptyList());
        notification.sendDefaultNotification();
        // Neither attempt posts, so the manager holds no notifications at all.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
