/*
 * Drives AppActivity through the methods Unity calls and checks what comes back by reading
 * UnityPlayer.MESSAGES, where each line holds the method name and its argument, mostly JSON with
 * status and data. setUp starts StandInServer and clears the recorded messages, the posted report
 * events and the SDK singletons, because all of them outlive a test. Answers arrive from other
 * threads, so every read goes through helpers that idle the main looper and poll in 10 ms steps.
 * Tests that need a user first log in through the real dialogs, typing into views found by
 * resource name.
 */
package com.pritatix.unity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.channel.pritatix.dialog.LoginDialog;
import com.pritatix.sdk.channel.pritatix.dialog.LoginIndexDialog;
import com.pritatix.sdk.channel.pritatix.dialog.PhoneCodeVerifyDialog;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.standin.AccountApi;
import com.pritatix.standin.ReportApi;
import com.pritatix.standin.StandInPlug;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The Unity bridge as Unity drives it: AppActivity's calls, and what reaches UnityPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * messages() expects each line as this prefix, then the method name, a space and the argument,
     * for example UNITY + "LoginCallBack " + the JSON answer.
     */
    private static final String UNITY = "UnitySendMessage PritatixSdk ";
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // Both lists are cleared before the activity is built, so the InitCallBack and onStart
        // messages of the launch stay recorded for launchAnswersInitThenLifecycle.
        UnityPlayer.MESSAGES.clear();
        ReportApi.EVENTS.clear();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        DialogStack.getInstance().clear(); // the SDK's singletons outlive a test
        // Ends any login the user manager kept from an earlier test, so tests such as
        // callsThatNeedALoginFailWithoutOne start logged out.
        PritatixUserManager.getInstance().logout(activity);
        // Undoes the setPaid(true) in payAnswersUnpaidUnlessPaid, so Pay answers unpaid unless a
        // test says otherwise.
        StandInPlug.setPaid(false);
    }

    @Test
    public void launchAnswersInitThenLifecycle() {
        // setup() already created, started and resumed the activity, which gave InitCallBack and
        // the first onStart. restart() runs onRestart and then onStart, which adds onReStart and a
        // second onStart; pause, stop and resume add nothing.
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
        // The one-argument form returns one field of the same JSON as a string; an unknown key
        // gives "" here, while GetProperties gives null.
        assertEquals(info.getString("deviceId"), activity.GetDeviceInfo("deviceId"));
        assertEquals("", activity.GetDeviceInfo("noSuchKey"));
    }

    @Test
    public void reportsPostTheRoleAndAnswerTheGame() throws Exception {
        // The three calls return at once. status() then polls for each callback, and properties()
        // waits for each posted event.
        activity.LevelUpReport("{\"roleId\":\"r1\",\"roleLevel\":12}");
        activity.LoginReport("{\"roleId\":\"r1\"}");
        activity.CreateRoleReport("{\"roleId\":\"r1\",\"roleName\":\"Ann\"}");
        assertEquals("0", status("LevelUpReportCallBack"));
        assertEquals("0", status("LoginReportCallBack"));
        assertEquals("0", status("CreateRoleReportCallBack"));
        // Each report is posted under its own event name: LevelUpReport as levelUp, LoginReport as
        // roleLogin and CreateRoleReport as createRole. The level is compared as 12L because the
        // test expects the posted properties to hold the number as a Long.
        assertEquals(12L, properties("levelUp").get("roleLevel"));
        assertEquals("r1", properties("roleLogin").get("roleId"));
        assertEquals("Ann", properties("createRole").get("roleName"));

        // blank or unparseable role data: a failure, nothing posted
        UnityPlayer.MESSAGES.clear();
        // Counting first lets the last assertion show that none of the three failing calls posted
        // an event, whatever was posted earlier.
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
        // With a fourth argument the answer goes to that Unity method, here evCb, and the tag
        // given first is added to the posted properties as channelTag.
        activity.EventReport("Adjust", "purchase", "{\"amount\":6}", "evCb");
        assertEquals("0", status("evCb"));
        assertEquals(6L, properties("purchase").get("amount"));
        assertEquals("Adjust", properties("purchase").get("channelTag"));

        UnityPlayer.MESSAGES.clear();
        // The three-argument form still posts the event. The loop below then gives any reply about
        // 300 ms (30 rounds of 10 ms) to appear before MESSAGES is checked to be empty.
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
        // For an unknown tag, Share and Start answer JSON with status -1, and Share's message
        // names the tag; Connect answers the bare string -1.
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
        // The argument is JSON with the dialog text under tip and the permission names under
        // permissions; String.join writes them as a quoted array.
        activity.ShowPermissionTip("{\"tip\":\"拍照和语音需要权限\",\"permissions\":[\"" + String.join("\",\"", asked)
                + "\"]}", "permCb");
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("拍照和语音需要权限", shadowOf(tip).getMessage().toString());
        // The permissions are requested only from the positive button's handler, so the looper is
        // idled before the last request is read.
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(asked, request.requestedPermissions);
        // Only CAMERA is granted. Filling the results from checkSelfPermission gives GRANTED for
        // it and DENIED for the other two, which is the order of values a device would hand back.
        shadowOf(activity.getApplication()).grantPermissions(asked[0]);
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            results[i] = activity.checkSelfPermission(asked[i]);
        }
        activity.onRequestPermissionsResult(request.requestCode, asked, results);
        // Granted names come before the @ and denied names after it, each group joined by commas,
        // which gives CAMERA@RECORD_AUDIO,ACCESS_FINE_LOCATION in full permission names.
        assertEquals(asked[0] + "@" + asked[1] + "," + asked[2], message("permCb"));

        // An argument that is not JSON is answered with an empty string.
        activity.ShowPermissionTip("no permissions here", "badCb");
        assertEquals("", message("badCb"));
    }

    @Test
    public void pushInNewIntentReachesTheGlobalListener() throws Exception {
        activity.SetGlobalNotificationListener("pushCb");
        // newIntent delivers the extra through onNewIntent. The JMessageExtra JSON gives pushCb
        // two messages in order: receiveMessage, then clickMessage, whose data carries msg_id as
        // msgId.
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
        // Each Quit shows a new alert. The positive button answers status 0 and the negative one
        // 1, and both answers are already recorded when messages() reads them in order.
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
        // Tapping the close view found by resource name must dismiss the page dialog.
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
        // Without a login each call answers -1 and opens no dialog, which getLatestDialog
        // returning null shows.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void smsLoginAnswersLoginCallBack() throws Exception {
        // Phone login: a number and the ticked agreement lead to PhoneCodeVerifyDialog.
        // AccountApi.codeLogin then treats a phone with no account as a new account named by the
        // phone, so username is the number.
        activity.Login();
        LoginIndexDialog index = dialog(LoginIndexDialog.class);
        type(index, "lt_et_phone", "13800000071");
        tap(index, "lt_cb_agreement");
        tap(index, "lt_next_step");
        PhoneCodeVerifyDialog code = dialog(PhoneCodeVerifyDialog.class);
        // lastCode is read directly, not through await, so this relies on the code having been
        // sent before PhoneCodeVerifyDialog shows.
        type(code, "lt_et_code", AccountApi.lastCode("13800000071"));
        tap(code, "lt_btn_code_confirm");
        assertEquals("13800000071", data("LoginCallBack", "0").getString("username"));
    }

    @Test
    public void qqLoginBindsAPhoneOnFirstUse() throws Exception {
        // AccountApi.thirdLogin answers 15003 for an id that belongs to no account, which brings
        // up the bind dialog. After the bind, LoginCallBack carries the phone as username.
        activity.QQLogin();
        bindPhone("13800000072"); // 15003：先绑定手机号
        JSONObject user = data("LoginCallBack", "0");
        assertEquals("13800000072", user.getString("username"));
        assertEquals("QQLogin", user.getString("loginMode")); // 绑定后仍是发起登录的方式
    }

    @Test
    public void payAnswersUnpaidUnlessPaid() throws Exception {
        // Unpaid, the answer has status 1 and data that echoes productId and the logged-in
        // username with paid false. After setPaid(true) the answer has status 0 and echoes
        // orderId.
        login("player02", "pass0202");
        activity.Pay("{\"productId\":\"gem6\",\"amount\":6}");
        JSONObject unpaid = data("PayCallBack", "1");
        assertEquals("gem6", unpaid.getString("productId"));
        assertEquals("player02", unpaid.getString("username"));
        assertFalse(unpaid.getBoolean("paid"));

        UnityPlayer.MESSAGES.clear();
        StandInPlug.setPaid(true);
        activity.Pay("{\"orderId\":\"o-9\",\"amount\":6}");
        assertEquals("o-9", data("PayCallBack", "0").getString("orderId"));
    }

    @Test
    public void accountCenterListsTheDevicesAndAnswersABoundPhone() throws Exception {
        login("player03", "pass0303");
        activity.AccountCenter();
        // The list fills only after the server answers, so every shown dialog is searched for a
        // device list with at least one row, rather than taking only the latest dialog.
        ListView devices = await(() -> {
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                ListView list = shown.isShowing() ? shown.findViewById(ResUtil.getId(activity, "lt_login_manage_device_lv")) : null;
                if (list != null && list.getAdapter().getCount() > 0) {
                    return list;
                }
            }
            return null;
        });
        assertEquals(1, devices.getAdapter().getCount()); // 本机
        // getView builds row 0 afresh, with no convertView, only so its cancel view can be found
        // and tapped.
        tap(devices.getAdapter().getView(0, null, devices).findViewById(ResUtil.getId(activity, "lt_tv_device_cancel")));
        bindPhone("13800000073"); // 未绑定手机：取消授权前先绑定
        assertEquals("13800000073", data("AccountCenterCallBack", "0").getString("phoneNum"));
    }

    @Test
    public void logoutAndSwitchAccountClearTheSession() throws Exception {
        login("player01", "pass0101");
        activity.Logout();
        assertEquals("0", status("LogoutCallBack"));
        assertNull(PritatixUserManager.getInstance().getLoginUser());

        login("player01", "pass0101"); // 会话已清：登录框，不静默登录
        // SwitchAccount also answers through LogoutCallBack, then leaves LoginIndexDialog showing.
        activity.SwitchAccount();
        assertEquals("0", status("LogoutCallBack"));
        assertNull(PritatixUserManager.getInstance().getLoginUser());
        assertNotNull(dialog(LoginIndexDialog.class));
    }

    @Test
    public void helperOpensTheHelpUrlWithRoleAndSession() throws Exception {
        // Each query parameter of the help URL is checked: the three role arguments as given, and
        // username, sid and token taken from this login's answer.
        JSONObject user = login("player02", "pass0202");
        activity.Helper("12", "Ann", "s1");
        Dialog page = ShadowDialog.getLatestDialog();
        Uri url = Uri.parse(shadowOf((WebView) page.findViewById(ResUtil.getId(activity, "lt_web_view"))).getLastLoadedUrl());
        assertEquals("127.0.0.1", url.getHost());
        for (String[] param : new String[][]{{"roleLevel", "12"}, {"roleName", "Ann"}, {"zone", "s1"},
                {"username", "player02"}, {"sid", user.getString("sid")}, {"token", user.getString("token")}}) {
            assertEquals(param[1], url.getQueryParameter(param[0]));
        }
        page.findViewById(ResUtil.getId(activity, "lt_web_close")).performClick();
        assertEquals("0", status("HelperCallBack"));
    }

    @Test
    public void activateSendsTheKeyOnce() throws Exception {
        login("player02", "pass0202");
        for (String expected : new String[]{"0", "10009"}) { // 每个激活码只能用一次
            UnityPlayer.MESSAGES.clear();
            // Both rounds type the same key. AccountApi.activate accepts it the first time and
            // answers 10009 the second time, because the key is already in its used set.
            activity.Activate();
            AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) input.findViewById(ResUtil.getId(activity, "lt_activate_key"))).setText("PRTX-ACT-0001");
            input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(expected, status("ActivateCallBack"));
        }
    }

    @Test
    public void platformAndAdsThroughTheStandInPlug() throws Exception {
        // Under the Platform and Ads tags, Share echoes its data and Connect answers the bare
        // string 0. The leaderboard lists 500 before 300 although 500 was submitted later.
        activity.Share("Platform", "{\"text\":\"hi\"}", "shareCb");
        assertEquals("hi", data("shareCb", "0").getString("text"));
        activity.Connect("Platform", "connectCb");
        assertEquals("0", message("connectCb"));
        activity.SubmitScore("Platform", "board1", 300);
        activity.SubmitScore("Platform", "board1", 500);
        activity.ShowLeaderboards("Platform");
        assertEquals("board1: [500, 300]", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        activity.ShowAd("Ads", "{\"adId\":\"r1\"}", "adCb");
        // The ad shows as an alert, and confirming it answers adCb with the ad id and rewarded
        // true.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject ad = data("adCb", "0");
        assertEquals("r1", ad.getString("adId"));
        assertTrue(ad.getBoolean("rewarded"));
    }

    /** Logs in through the login dialog's account button; the user of LoginCallBack. */
    private JSONObject login(String account, String password) throws Exception {
        // MESSAGES is cleared before and after, so data() finds exactly this LoginCallBack and
        // later assertions in the calling test don't see it.
        UnityPlayer.MESSAGES.clear();
        activity.Login();
        // The index dialog starts with phone login; lt_account_login opens LoginDialog for name
        // and password.
        tap(dialog(LoginIndexDialog.class), "lt_account_login");
        LoginDialog dialog = dialog(LoginDialog.class);
        type(dialog, "lt_et_account", account);
        type(dialog, "lt_et_password", password);
        tap(dialog, "lt_cb_agreement");
        tap(dialog, "lt_btn_login");
        JSONObject user = data("LoginCallBack", "0");
        UnityPlayer.MESSAGES.clear();
        return user;
    }

    /** Binds the phone in the bind dialog that shows, with the code the stand-in sent it. */
    private void bindPhone(String phone) {
        CommonScaleDialog bind = dialog(CommonScaleDialog.class);
        type(bind, "lt_et_phone", phone);
        tap(bind, "lt_tv_send_code");
        // The code is awaited because tapping send-code only starts a request that is served on
        // another thread; lastCode stays null until the code is sent.
        type(bind, "lt_et_code", await(() -> AccountApi.lastCode(phone)));
        tap(bind, "lt_btn_bind");
    }

    /** The latest dialog of the type that is still showing (waiting up to 10 s). */
    private static <T extends Dialog> T dialog(Class<T> type) {
        // Dialogs are walked newest first, and the first one of the type that is still showing is
        // returned, so a dismissed dialog of the same type is passed over.
        return await(() -> {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (int i = dialogs.size() - 1; i >= 0; i--) {
                if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                    return type.cast(dialogs.get(i));
                }
            }
            return null;
        });
    }

    /** Runs the main looper until the value is there (the stand-in server answers on its own threads). */
    private static <T> T await(Supplier<T> value) {
        // The looper is idled each round because answers reach the test through main-thread
        // callbacks. An interrupt becomes an AssertionError, so callers need no checked exception.
        for (int i = 0; i < 1000; i++) {
            shadowOf(getMainLooper()).idle();
            T result = value.get();
            if (result != null) {
                return result;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    private void type(Dialog dialog, String idName, String text) {
        ((EditText) dialog.findViewById(ResUtil.getId(activity, idName))).setText(text);
    }

    private void tap(Dialog dialog, String idName) {
        tap(dialog.findViewById(ResUtil.getId(activity, idName)));
    }

    /** A click after the click guard's half second. */
    private static void tap(View view) {
        // Moving the looper's clock 600 ms first gets past the 500 ms guard, so taps in quick
        // succession are not dropped; idling after the click runs whatever the click posted.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The messages Unity got for that method (waiting up to 10 s for the first). */
    private List<String> messages(String method) throws InterruptedException {
        List<String> found = new ArrayList<>();
        // Polling stops once any line matches, and every line matching at that moment is returned.
        // After 1000 empty rounds an empty list is returned, not thrown.
        for (int i = 0; i < 1000 && found.isEmpty(); i++) {
            shadowOf(getMainLooper()).idle();
            for (String line : UnityPlayer.MESSAGES) {
                // The trailing space keeps one method name from matching a longer name that starts
                // the same way, such as evCb and evCb2.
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
        // Fails, naming the method, unless exactly one message came, so both no message after the
        // wait and duplicate messages fail.
        assertEquals(method, 1, found.size());
        return found.get(0);
    }

    /** The data of the method's one message, whose status is checked. */
    private JSONObject data(String method, String status) throws Exception {
        JSONObject answer = new JSONObject(message(method));
        // The whole answer is the failure text, so a wrong status shows what was actually sent.
        assertEquals(answer.toString(), status, answer.getString("status"));
        return answer.getJSONObject("data");
    }

    private String status(String method) throws Exception {
        return new JSONObject(message(method)).getString("status");
    }

    /** The properties of the event of that name the report URL got (waiting up to 10 s). */
    @SuppressWarnings("unchecked")
    private Map<String, Object> properties(String event) throws InterruptedException {
        // Events already posted are searched before each idle, and the first one with that name
        // wins. After 1000 rounds without it the method throws.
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
