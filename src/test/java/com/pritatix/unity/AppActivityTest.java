package com.pritatix.unity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebView;

import com.pritatix.sdk.util.ResUtil;
import com.pritatix.standin.ReportApi;
import com.pritatix.standin.StandInServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The Unity bridge as Unity drives it: AppActivity's calls, and what reaches UnityPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private static final String UNITY = "UnitySendMessage PritatixSdk ";
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        UnityPlayer.MESSAGES.clear();
        ReportApi.EVENTS.clear();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void launchAnswersInitThenLifecycle() {
        controller.pause().stop().restart().resume();
        assertEquals(Arrays.asList(UNITY + "InitCallBack success", UNITY + "onStart success",
                UNITY + "onReStart success", UNITY + "onStart success"), UnityPlayer.MESSAGES);
    }

    @Test
    public void propertiesAndDeviceInfo() throws Exception {
        assertEquals("m71single", activity.GetProperties("game"));
        assertEquals(Build.VERSION.RELEASE, activity.GetProperties("osVer"));
        assertNull(activity.GetProperties("noSuchKey"));
        JSONObject info = new JSONObject(activity.GetDeviceInfo());
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals("1001", info.getString("channelNo"));
        assertEquals(info.getString("deviceId"), activity.GetDeviceInfo("deviceId"));
        assertEquals("", activity.GetDeviceInfo("noSuchKey"));
    }

    @Test
    public void reportsPostTheRoleAndAnswerTheGame() throws Exception {
        activity.LevelUpReport("{\"roleId\":\"r1\",\"roleLevel\":12}");
        activity.LoginReport("{\"roleId\":\"r1\"}");
        activity.CreateRoleReport("{\"roleId\":\"r1\",\"roleName\":\"Ann\"}");
        assertEquals("0", status("LevelUpReportCallBack"));
        assertEquals("0", status("LoginReportCallBack"));
        assertEquals("0", status("CreateRoleReportCallBack"));
        assertEquals(12L, properties("levelUp").get("roleLevel"));
        assertEquals("r1", properties("roleLogin").get("roleId"));
        assertEquals("Ann", properties("createRole").get("roleName"));

        // blank or unparseable role data: a failure, nothing posted
        UnityPlayer.MESSAGES.clear();
        int posted = ReportApi.EVENTS.size();
        activity.LevelUpReport("");
        activity.LoginReport("{\"roleId\":");
        activity.CreateRoleReport(null);
        assertEquals("-1", status("LevelUpReportCallBack"));
        assertEquals("-1", status("LoginReportCallBack"));
        assertEquals("-1", status("CreateRoleReportCallBack"));
        assertEquals(posted, ReportApi.EVENTS.size());
    }

    @Test
    public void eventReportAnswersOnlyANamedCallback() throws Exception {
        activity.EventReport("Adjust", "purchase", "{\"amount\":6}", "evCb");
        assertEquals("0", status("evCb"));
        assertEquals(6L, properties("purchase").get("amount"));
        assertEquals("Adjust", properties("purchase").get("channelTag"));

        UnityPlayer.MESSAGES.clear();
        activity.EventReport("Adjust", "share", "{\"to\":\"qq\"}");
        assertEquals("qq", properties("share").get("to"));
        for (int i = 0; i < 30; i++) { // the server's answer reaches nobody
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(UnityPlayer.MESSAGES.isEmpty());
    }

    @Test
    public void unknownTagAnswersAFailure() throws Exception {
        activity.Share("Nobody", "{\"text\":\"hi\"}", "shareCb");
        activity.Connect("Nobody", "connectCb");
        activity.Start("Nobody", "{}", "startCb");
        JSONObject share = new JSONObject(message("shareCb"));
        assertEquals("-1", share.getString("status"));
        assertTrue(share.getString("message").contains("Nobody"));
        assertEquals("-1", message("connectCb"));
        assertEquals("-1", new JSONObject(message("startCb")).getString("status"));
    }

    @Test
    public void permissionTipAnswersAgreedAtDisagreed() throws Exception {
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION};
        activity.ShowPermissionTip("{\"tip\":\"拍照和语音需要权限\",\"permissions\":[\"" + String.join("\",\"", asked)
                + "\"]}", "permCb");
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("拍照和语音需要权限", shadowOf(tip).getMessage().toString());
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(asked, request.requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(asked[0], asked[1]);
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            results[i] = activity.checkSelfPermission(asked[i]);
        }
        activity.onRequestPermissionsResult(request.requestCode, asked, results);
        assertEquals(asked[0] + "," + asked[1] + "@" + asked[2], message("permCb"));

        activity.ShowPermissionTip("no permissions here", "badCb");
        assertEquals("", message("badCb"));
    }

    @Test
    public void pushInNewIntentReachesTheGlobalListener() throws Exception {
        activity.SetGlobalNotificationListener("pushCb");
        controller.newIntent(new Intent(activity, AppActivity.class).putExtra("JMessageExtra",
                "{\"msg_id\":\"m7\",\"n_title\":\"活动\",\"n_content\":\"开服啦\"}"));
        List<String> pushes = messages("pushCb");
        assertEquals(2, pushes.size());
        assertEquals("receiveMessage", new JSONObject(pushes.get(0)).getString("action"));
        JSONObject click = new JSONObject(pushes.get(1));
        assertEquals("clickMessage", click.getString("action"));
        assertEquals("m7", new JSONObject(click.getString("data")).getString("msgId"));
    }

    @Test
    public void quitAnswersTheChoice() throws Exception {
        activity.Quit();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        activity.Quit();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        List<String> answers = messages("QuitCallBack");
        assertEquals("0", new JSONObject(answers.get(0)).getString("status"));
        assertEquals("1", new JSONObject(answers.get(1)).getString("status"));
    }

    @Test
    public void showWebViewLoadsTheGivenUrl() {
        String url = "http://127.0.0.1:27182/notice?id=7";
        activity.ShowWebView(url);
        Dialog page = ShadowDialog.getLatestDialog();
        WebView web = page.findViewById(ResUtil.getId(activity, "lt_web_view"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        page.findViewById(ResUtil.getId(activity, "lt_web_close")).performClick();
        assertFalse(page.isShowing());
    }

    @Test
    public void callsThatNeedALoginFailWithoutOne() throws Exception {
        activity.Pay("{\"productId\":\"gem6\",\"amount\":6}");
        activity.AccountCenter();
        activity.Activate();
        assertEquals("-1", status("PayCallBack"));
        assertEquals("-1", status("AccountCenterCallBack"));
        assertEquals("-1", status("ActivateCallBack"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The messages Unity got for that method (waiting up to 10 s for the first). */
    private List<String> messages(String method) throws InterruptedException {
        List<String> found = new ArrayList<>();
        for (int i = 0; i < 1000 && found.isEmpty(); i++) {
            shadowOf(getMainLooper()).idle();
            for (String line : UnityPlayer.MESSAGES) {
                if (line.startsWith(UNITY + method + " ")) {
                    found.add(line.substring(UNITY.length() + method.length() + 1));
                }
            }
            if (found.isEmpty()) {
                Thread.sleep(10);
            }
        }
        return found;
    }

    private String message(String method) throws InterruptedException {
        List<String> found = messages(method);
        assertEquals(method, 1, found.size());
        return found.get(0);
    }

    private String status(String method) throws Exception {
        return new JSONObject(message(method)).getString("status");
    }

    /** The properties of the event of that name the report URL got (waiting up to 10 s). */
    @SuppressWarnings("unchecked")
    private Map<String, Object> properties(String event) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            for (Map<String, Object> posted : ReportApi.EVENTS) {
                if (event.equals(posted.get("event"))) {
                    return (Map<String, Object>) posted.get("properties");
                }
            }
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        throw new AssertionError("no event " + event);
    }
}
