package com.pritatix.standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.standin.StandInServer;
import com.tencent.bugly.crashreport.CrashReport;
import com.pritatix.unity.AppActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start runner: Unity's side of a run here (Unity itself is not part of this build).
 * Launches AppActivity under Robolectric with the stand-in server up, then runs each input line
 * (stdin, or the file named by -Dhost.input) on the main thread:
 * <ul>
 * <li>{@code Login}, {@code Pay {"amount":6}}, {@code Start RefinedOperation {...} cb}: the AppActivity
 * method of that name, as Unity's AndroidJavaObject.Call (arguments split on spaces, a JSON
 * object or array is one argument, {@code ""} an empty one; converted to String, int, long,
 * float, double, boolean);</li>
 * <li>{@code com.galrovio.buglyutil.BuglyUtil.postCatchedException boom}: a static call, as
 * AndroidJavaClass.CallStatic (Activity/Context parameters get the activity, a SurfaceView one
 * the player's view);</li>
 * <li>{@code tap <viewIdName>}, {@code type <viewIdName> <text>}: the person at the screen, on the
 * top-most window that has the view (a tap is a press and a release at the view's centre);</li>
 * <li>{@code permit [permission ...]}: the answer at Android's permission dialog to the app's last
 * request: those named granted, the others refused; {@code push <json>}: a tap on a push
 * notification (a new intent with the JSON as JMessageExtra); {@code home}: the player leaves
 * for the home screen and comes back.</li>
 * </ul>
 * After each line the app settles; Unity's messages print as they come (UnityPlayer), then the
 * return value ({@code = ...}), a new toast ({@code toast: ...}) and a new alert dialog
 * ({@code dialog: title | message}). An exception prints as {@code error: ...} and the run goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {
    private static final long SETTLE_MS = 15000;
    private static final Duration CLOCK_STEP = Duration.ofSeconds(1);
    private Toast mLastToast;
    private AlertDialog mLastDialog;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(Host.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start();
        // a line may init Bugly: its uploads go to the stand-in server, and its crash handler (which
        // ends the JVM on an uncaught exception of any thread) is taken back after each line
        CrashReport.setServerUrl(PropertiesUtil.getPropertiesValue("loginUrl") + "/bugly");
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        settle(server);
        String input = System.getProperty("host.input", "");
        BufferedReader reader = new BufferedReader(input.trim().isEmpty()
                ? new InputStreamReader(System.in) : new FileReader(input.trim()));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                act(controller, line);
            } catch (Throwable e) {
                error(e);
            }
            try { // work the line posted may throw too
                settle(server);
            } catch (Throwable e) {
                error(e);
            }
            Thread.setDefaultUncaughtExceptionHandler(handler);
            Toast toast = ShadowToast.getLatestToast();
            if (toast != null && toast != mLastToast) {
                mLastToast = toast;
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != mLastDialog && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                mLastDialog = dialog;
                CharSequence message = shadowOf(dialog).getMessage();
                System.out.println("dialog: " + shadowOf(dialog).getTitle() + (TextUtils.isEmpty(message) ? "" : " | " + message));
            }
        }
    }

    /** One line for an exception of a call (the cause of a reflective one), and the run goes on. */
    private static void error(Throwable e) {
        System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
    }

    private static void act(ActivityController<AppActivity> controller, String line) throws Exception {
        Activity activity = controller.get();
        int space = line.indexOf(' ');
        String name = space < 0 ? line : line.substring(0, space);
        String rest = space < 0 ? "" : line.substring(space + 1).trim();
        if (name.equals("tap")) {
            touch(view(activity, rest));
            return;
        }
        if (name.equals("permit")) {
            permit(activity, rest.isEmpty() ? new String[0] : rest.split(" +"));
            return;
        }
        if (name.equals("push")) {
            controller.newIntent(new Intent(activity, activity.getClass()).putExtra("JMessageExtra", rest));
            return;
        }
        if (name.equals("home")) {
            controller.pause().stop().restart().resume();
            return;
        }
        if (name.equals("type")) {
            String[] idAndText = rest.split(" ", 2);
            ((TextView) view(activity, idAndText[0])).setText(idAndText.length > 1 ? idAndText[1] : "");
            return;
        }
        int dot = name.lastIndexOf('.');
        Class<?> type = dot < 0 ? activity.getClass() : Class.forName(name.substring(0, dot));
        String methodName = name.substring(dot + 1);
        List<String> args = split(rest);
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(methodName) || Modifier.isStatic(method.getModifiers()) != (dot >= 0)) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            Object[] values = new Object[params.length];
            int next = 0;
            for (int i = 0; i < params.length && values != null; i++) {
                if (Context.class.isAssignableFrom(params[i])) {
                    values[i] = activity;
                } else if (SurfaceView.class.isAssignableFrom(params[i])) {
                    values[i] = find(activity.getWindow().getDecorView(), SurfaceView.class);
                } else if (next < args.size()) {
                    values[i] = convert(args.get(next++), params[i]);
                } else {
                    values = null;
                }
            }
            if (values == null || next != args.size()) {
                continue;
            }
            Object result = method.invoke(dot < 0 ? activity : null, values);
            if (method.getReturnType() != void.class) {
                System.out.println("= " + result);
            }
            return;
        }
        throw new NoSuchMethodException(name + " with " + args.size() + " argument(s)");
    }

    /** Space-separated arguments; a JSON object or array (spaces and all) is one argument. */
    private static List<String> split(String text) {
        List<String> args = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            if (text.charAt(i) == ' ') {
                i++;
                continue;
            }
            int start = i;
            int depth = 0;
            boolean quoted = false;
            for (; i < text.length(); i++) {
                char c = text.charAt(i);
                if (quoted) {
                    if (c == '\\') {
                        i++;
                    } else if (c == '"') {
                        quoted = false;
                    }
                } else if (c == '"' && depth > 0) {
                    quoted = true;
                } else if (c == '{' || c == '[') {
                    depth++;
                } else if (c == '}' || c == ']') {
                    depth--;
                } else if (c == ' ' && depth <= 0) {
                    break;
                }
            }
            String arg = text.substring(start, i);
            args.add(arg.equals("\"\"") ? "" : arg);
        }
        return args;
    }

    private static Object convert(String arg, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(arg);
        }
        if (type == long.class || type == Long.class) {
            return Long.parseLong(arg);
        }
        if (type == float.class || type == Float.class) {
            return Float.parseFloat(arg);
        }
        if (type == double.class || type == Double.class) {
            return Double.parseDouble(arg);
        }
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(arg);
        }
        return arg;
    }

    /** A finger's press and release at the centre of the view, dispatched to the view's window. */
    private static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * The player's answer to the app's last permission request: the permissions named are granted
     * (to the app too), the others refused; then Android's result call to the activity.
     */
    private static void permit(Activity activity, String[] granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            throw new IllegalStateException("the app asked for no permission");
        }
        shadowOf(activity.getApplication()).grantPermissions(granted);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = Arrays.asList(granted).contains(request.requestedPermissions[i])
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The view of that id name (the app's, else Android's) in the top-most window showing it. */
    private static View view(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        if (id == 0) {
            id = activity.getResources().getIdentifier(idName, "id", "android");
        }
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (int i = roots.size() - 1; i >= 0 && id != 0; i--) {
            View view = roots.get(i).getVisibility() == View.VISIBLE ? roots.get(i).findViewById(id) : null;
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view " + idName + " on the screen");
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the main looper until it is idle and the stand-in server has had no open request for
     * 100 ms (bounded), then moves the clock one step so short delayed posts run, and again.
     */
    private static void settle(StandInServer server) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int round = 0; round < 2; round++) {
            long end = System.currentTimeMillis() + SETTLE_MS;
            long quietSince = System.currentTimeMillis();
            while (System.currentTimeMillis() < end) {
                looper.idle();
                if (server.openRequests() > 0) {
                    quietSince = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - quietSince >= 100) {
                    break;
                }
                Thread.sleep(10);
            }
            if (round == 0) {
                looper.idleFor(CLOCK_STEP);
            }
        }
    }
}
