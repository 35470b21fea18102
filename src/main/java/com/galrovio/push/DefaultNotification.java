/*
 * Posts a local notification built from a JSON payload's title and content, but only while the
 * app's own process is not in the foreground. The constructor stores the payload, the context and
 * a base id. Each call to sendDefaultNotification raises that id, checks isBackground, and reads
 * the fields. It then creates a channel named after the package on Android O and later, resolves
 * icons by name through findResourceIdInContextByName, and posts under the new id. Repeated calls
 * on one instance therefore use fresh ids, so notifications stack rather than replace each other.
 */
package com.galrovio.push;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultNotification {
    //消息推送
    private Context context;
    private String title;
    private String type;
    private String content;
    private int counter;
    private JSONObject jsonObject;
    private int messageId;

    /**
     * The id given here is a base: with id 5, the first posted notification uses 6.
     */
    public DefaultNotification(JSONObject jsonObject, Context applicationContext,int id) {
        this.type = "互动";
        this.counter = 0;
        this.jsonObject = jsonObject;
        this.context = applicationContext;
        this.messageId = id;
        Log.d("push", "this.jsonObject == " + jsonObject);
    }

    public void sendDefaultNotification() throws JSONException {
        // The id is raised before the background check, so a call that posts nothing still uses up
        // an id.
        messageId++;
        if (!this.isBackground(context)) {
            Log.d("push", "app is not in background");
            return;
        }
        // Absent keys leave the previous value in place, which is null on the first call and an
        // earlier payload's text on later calls.
        if (this.jsonObject.has("title")) {
            this.title = this.jsonObject.getString("title");
        }
        if (this.jsonObject.has("content")) {
            this.content = this.jsonObject.getString("content");
        }
        Log.d("push", "DefaultNotification sendDefaultNotification");
        // The app's own launch activity is the tap target, so tapping reopens the app.
        final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);
        // The channel id equals the package name, so the builder and the channel created below
        // refer to the same channel.
        final String channelId = context.getPackageName();
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating the channel again with the same id adds no second channel.
            final NotificationChannel notificationChannel = new NotificationChannel(channelId, "galrovio", NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
        }
        // getIdentifier yields 0 for a missing name, so a missing icon leaves that icon unset on
        // the builder.
        final int smallIconId = findResourceIdInContextByName(context,"push_small");
        if (smallIconId != 0) {
            builder.setSmallIcon(smallIconId);
        }
        final int largeIconId = findResourceIdInContextByName(context,"push" );
        if (largeIconId != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId));
        }
        builder.setContentTitle(this.title);
        builder.setContentText(this.content);
        builder.setShowWhen(true);
        builder.setOngoing(false);
        builder.setAutoCancel(true);
        // Only vibration is taken from the system defaults; sound and lights are not requested.
        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setContentIntent(contentIntent);
        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(messageId, builder.build());
    }

    // Looks the name up as a mipmap first, then as a drawable; 0 if neither exists.
    private static int findResourceIdInContextByName(Context context, String name) {
        int resourceId = 0;
        // A null name returns 0 before any lookup happens.
        if (name == null) {
            return 0;
        }
        try {
            final Resources resources = context.getResources();
            if (resources != null) {
                int identifier = resources.getIdentifier(name, "mipmap", context.getPackageName());
                // 0 here means there is no mipmap of that name, which triggers the drawable
                // fallback.
                if (identifier == 0) {
                    identifier = resources.getIdentifier(name, "drawable", context.getPackageName());
                }
                resourceId = identifier;
            }
        }
        catch (Resources.NotFoundException ignored) {}
        return resourceId;
    }

    /**
     * This is true only when the app's own process is listed and not in the foreground. A missing
     * process list counts as foreground, so nothing is posted.
     */
    public boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only the entry whose process name equals the package name, that is the app's
                // main process, decides the result.
                if (process.processName.equals(context.getPackageName())) {
                    // Any importance other than foreground, such as visible or service, counts as
                    // background.
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // If no entry matches, the result is false, the same as a missing list.
        return false;
    }
}
