/*
 * Exercises PritatixUserManager.login from end to end. Each test opens the login dialogs on a
 * Robolectric activity, types into and taps their views by resource-id name, and runs the main
 * looper while StandInServer's account API answers from other threads. Every login result lands in
 * results, so a test checks the status of the n-th result; "0" means success, and its data parses
 * to a UserBean. setUp starts the server, empties DialogStack and logs out, so no session or
 * stacked dialog carries over from one test to the next.
 */
package com.pritatix.sdk.channel.pritatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.bean.LoginDeviceBean;
import com.pritatix.sdk.channel.pritatix.dialog.LoginDeviceManageDialog;
import com.pritatix.sdk.channel.pritatix.dialog.LoginDialog;
import com.pritatix.sdk.channel.pritatix.dialog.LoginIndexDialog;
import com.pritatix.sdk.channel.pritatix.dialog.PhoneCodeVerifyDialog;
import com.pritatix.sdk.channel.pritatix.dialog.VerifySmsDialog;
import com.pritatix.sdk.channel.pritatix.view.WelcomeBar;
import com.pritatix.sdk.dialog.CommonDialog;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.dialog.IDialog;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.standin.AccountApi;
import com.pritatix.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * The channel's login and account jobs through PritatixUserManager.login and the dialogs it opens,
 * against the stand-in account server (accounts from stubs/com/pritatix/standin/accounts.json).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginChannelTest {
    private Activity activity;
    /**
     * Every callback from the manager, in order, across all logins in a test; the helpers index
     * into it by count.
     */
    private final List<BaseBean> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // Dialogs left stacked by an earlier test would otherwise count in the size checks that
        // expect 0.
        DialogStack.getInstance().clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Without a saved session, login shows the index dialog instead of signing in silently.
        PritatixUserManager.getInstance().logout(activity);
    }

    @Test
    public void smsLoginAfterPrivacyConsentAndAWrongCode() {
        LoginIndexDialog index = openLogin();
        type(index, "lt_et_phone", "13800000001");
        tap(index, "lt_next_step");
        // The agreement box is left unticked here, so next step first asks for privacy consent in
        // a CommonDialog, and agreeing lets the code request go on.
        tap(shown(CommonDialog.class), "lt_btn_dialog_positive"); // 同意隐私政策，登录继续
        PhoneCodeVerifyDialog codeDialog = await(PhoneCodeVerifyDialog.class);
        // The code 000000 is refused with status 10006 and a toast, and the code dialog stays open
        // for another try.
        type(codeDialog, "lt_et_code", "000000");
        tap(codeDialog, "lt_btn_code_confirm");
        await(() -> results.size() == 1);
        assertEquals("10006", results.get(0).getStatus());
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertTrue(codeDialog.isShowing());

        // AccountApi.lastCode reads the code the server issued for this phone, so this attempt
        // succeeds and becomes result 2.
        type(codeDialog, "lt_et_code", AccountApi.lastCode("13800000001"));
        tap(codeDialog, "lt_btn_code_confirm");
        UserBean user = awaitSuccess(2);
        assertEquals("13800000001", user.getUsername());
        // The welcome bar masks the middle four digits, so 13800000001 becomes 138****0001.
        assertEquals("138****0001，欢迎回来！", ((TextView) view(last(WelcomeBar.class), "welcome_text")).getText().toString());
        assertFalse(index.isShowing() || codeDialog.isShowing());
        assertEquals(0, DialogStack.getInstance().size());
        assertEquals(user.getSid(), PritatixUserManager.getInstance().getLoginUser().getSid());
        // The saved session string contains the token;
        // savedSessionLogsInSilentlyElseTheDialogShows edits this same entry.
        assertTrue(((String) SharedPreferencesUtil.get(activity, PritatixUserManager.LOGIN_USER_KEY, "")).contains(user.getToken()));
        assertEquals(Arrays.asList("13800000001"), PritatixUserManager.getInstance().getUsernameHistoryList(activity));
    }

    @Test
    public void uplinkSmsOn70023() {
        // The server's answer for this number opens VerifySmsDialog for an uplink SMS rather than
        // the code dialog.
        sendCode("13900000009");
        VerifySmsDialog smsDialog = await(VerifySmsDialog.class);
        tap(smsDialog, "lt_btn_send_sms");
        // The dialog starts a SENDTO intent to the service number, with a body of DL and six
        // digits; confirming afterwards completes the login.
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:1069000000", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").matches("DL\\d{6}"));
        tap(smsDialog, "lt_btn_sms_confirm");
        assertEquals("13900000009", awaitSuccess(1).getUsername());
    }

    @Test
    public void phoneOfANamedAccountLeadsToPasswordLogin() {
        sendCode("13800000002");
        // Polls for the latest AlertDialog that is showing. A ProgressDialog is also an
        // AlertDialog, so loading boxes are skipped.
        AlertDialog alert = await(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog(); // 不是加载框
            return latest instanceof ProgressDialog || latest == null || !latest.isShowing() ? null : latest;
        });
        assertTrue(shadowOf(alert).getMessage().toString().contains("账号名与手机号不一致"));
        // The negative button leads to the password dialog with the phone already filled into the
        // account field.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        LoginDialog pwdDialog = await(LoginDialog.class);
        assertEquals("13800000002", ((EditText) view(pwdDialog, "lt_et_account")).getText().toString());
        // The wrong password gives status 10001 and a toast, and the same dialog then logs in as
        // alice with the right password.
        tap(pwdDialog, "lt_cb_agreement");
        type(pwdDialog, "lt_et_password", "wrong");
        tap(pwdDialog, "lt_btn_login");
        await(() -> results.size() == 1);
        assertEquals("10001", results.get(0).getStatus());
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());

        type(pwdDialog, "lt_et_password", "alice888");
        tap(pwdDialog, "lt_btn_login");
        assertEquals("alice", awaitSuccess(2).getUsername());
    }

    @Test
    public void anEmptyLoginAnswerFailsTheLogin() throws Exception {
        // The login endpoint is made to answer with an empty body. register gives back the
        // previous handler, which finally registers again so later tests get normal answers.
        StandInServer server = StandInServer.start();
        StandInServer.Api pwdLogin = server.register("/sdk/v3-3/pwd_login.do", params -> "");
        try {
            tap(openLogin(), "lt_account_login");
            LoginDialog dialog = await(LoginDialog.class);
            type(dialog, "lt_et_account", "alice");
            type(dialog, "lt_et_password", "alice888");
            tap(dialog, "lt_cb_agreement");
            tap(dialog, "lt_btn_login");
            await(() -> results.size() == 1);
            // An empty answer still reaches the callback, as a failure with status -1.
            assertEquals("-1", results.get(0).getStatus());
        } finally {
            server.register("/sdk/v3-3/pwd_login.do", pwdLogin);
        }
    }

    @Test
    public void historyPopupFillsThePhoneAndDeletesAfterConfirm() {
        // Saved in this order, the newer number is the first entry in the popup list.
        PritatixUserManager.getInstance().saveLoginUsername(activity, "13800000011");
        PritatixUserManager.getInstance().saveLoginUsername(activity, "13800000012");
        LoginIndexDialog index = openLogin();
        tap(index, "lt_tv_history");
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = pop.getContentView().findViewById(ResUtil.getId(activity, "lt_lv_user"));
        ListAdapter adapter = list.getAdapter();
        assertEquals("13800000012", adapter.getItem(0));
        // Deleting asks for confirmation. Only after the positive button and an idle looper is the
        // number gone from both the stored history and the adapter.
        adapter.getView(0, null, list).findViewById(ResUtil.getId(activity, "user_del")).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("13800000011"), PritatixUserManager.getInstance().getUsernameHistoryList(activity));
        assertEquals(1, adapter.getCount());
        // Picking the remaining entry fills the phone field and closes the popup.
        list.performItemClick(adapter.getView(0, null, list), 0, 0);
        assertEquals("13800000011", ((EditText) view(index, "lt_et_phone")).getText().toString());
        assertFalse(pop.isShowing());
    }

    @Test
    public void tapTapLoginBindsAPhoneOnFirstUse() {
        // The SDK is initialised only in this test, before the TapTap button is used.
        PritatixSDK.initSDK(activity, null, null);
        LoginIndexDialog index = openLogin();
        tap(index, "lt_cb_agreement");
        tap(index, "lt_tap_login");
        // The bind-phone dialog is found by its IDialog name rather than by its class.
        Dialog bind = await(() -> named("TaptapBindPhone"));
        type(bind, "lt_et_phone", "13800000021");
        tap(bind, "lt_tv_send_code");
        // The code is read only after the server has issued one for this number; reading it
        // earlier could give null.
        await(() -> AccountApi.lastCode("13800000021") != null);
        type(bind, "lt_et_code", AccountApi.lastCode("13800000021"));
        tap(bind, "lt_btn_bind");
        assertEquals("13800000021", awaitSuccess(1).getUsername());

        // After logout the same TapTap login goes straight through, because the account now has a
        // bound phone.
        PritatixUserManager.getInstance().logout(activity);
        index = openLogin();
        tap(index, "lt_cb_agreement");
        tap(index, "lt_tap_login");
        assertEquals("13800000021", awaitSuccess(2).getUsername()); // 已绑定：直接登录
    }

    @Test
    public void savedSessionLogsInSilentlyElseTheDialogShows() {
        // The password login saves the session that the silent attempt then reuses.
        UserBean user = passwordLogin("player01", "pass0101");
        openLoginSilently();
        // The silent login gives the second result with the same sid, and no index dialog appears.
        assertEquals(user.getSid(), awaitSuccess(2).getSid());
        assertNull(shown(LoginIndexDialog.class));

        String saved = (String) SharedPreferencesUtil.get(activity, PritatixUserManager.LOGIN_USER_KEY, "");
        // With the token replaced by "expired", the silent attempt fails into the index dialog and
        // adds no result, so results stays at 2.
        SharedPreferencesUtil.put(activity, PritatixUserManager.LOGIN_USER_KEY, saved.replace(user.getToken(), "expired"));
        openLoginSilently();
        await(LoginIndexDialog.class);
        assertEquals(2, results.size());
    }

    @Test
    public void deviceListCancelsAuthorisationAfterTheSmsCode() {
        UserBean user = passwordLogin("alice", "alice888");
        // The device dialog is opened directly, with the logged-in user and no bind callback.
        LoginDeviceManageDialog manage = new LoginDeviceManageDialog(activity, user, null);
        manage.show();
        // deviceList waits for a showing list with more than one row, so that alice-pad's row can
        // be tapped.
        ListView list = deviceList();
        int pad = position(list.getAdapter(), "alice-pad");
        int devices = list.getAdapter().getCount();
        tap(list.getAdapter().getView(pad, null, list), "lt_tv_device_cancel");
        tap(shown(CommonDialog.class), "lt_btn_dialog_positive");
        // Cancelling alice-pad needs an SMS check first, and the list keeps every device until the
        // code is accepted.
        PhoneCodeVerifyDialog codeDialog = await(PhoneCodeVerifyDialog.class); // 20020：先短信验证
        assertEquals(devices, list.getAdapter().getCount());
        tap(codeDialog, "lt_tv_send_code");
        await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Once a code has been sent, the send button stays disabled.
        assertFalse(view(codeDialog, "lt_tv_send_code").isEnabled());
        type(codeDialog, "lt_et_code", "000000");
        tap(codeDialog, "lt_btn_code_confirm");
        await(() -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code leaves the same verify dialog in place instead of opening a second one.
        assertSame(codeDialog, last(PhoneCodeVerifyDialog.class)); // 错误的验证码不再开第二个验证框
        // The correct code is the one issued for alice's phone, 13800000002.
        type(codeDialog, "lt_et_code", AccountApi.lastCode("13800000002"));
        tap(codeDialog, "lt_btn_code_confirm");
        // The removal lands only after the server answers, so the wait is on the row count
        // dropping by one.
        await(() -> list.getAdapter().getCount() == devices - 1);
        assertEquals(-1, position(list.getAdapter(), "alice-pad"));
        assertFalse(codeDialog.isShowing());
    }

    @Test
    public void unboundAccountBindsAPhoneFromTheDeviceList() {
        // player02 has no bound phone, so the cancel action on p2-phone opens a bind dialog
        // instead of cancelling the device.
        UserBean user = passwordLogin("player02", "pass0202");
        List<Object> bound = new ArrayList<>();
        new LoginDeviceManageDialog(activity, user, bound::add).show();
        ListView list = deviceList();
        tap(list.getAdapter().getView(position(list.getAdapter(), "p2-phone"), null, list), "lt_tv_device_cancel");
        Dialog bind = named("DeviceManagementBindPhone");
        type(bind, "lt_et_phone", "13800000031");
        tap(bind, "lt_tv_send_code");
        // The send-code answer must arrive before lastCode is read and before binding.
        await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())); // 发码的回应先到，再绑定
        type(bind, "lt_et_code", AccountApi.lastCode("13800000031"));
        tap(bind, "lt_btn_bind");
        await(() -> !bound.isEmpty());
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // Binding sets the same UserBean's bind flag to "1", calls the callback and closes the
        // dialog.
        assertEquals("1", user.getBind());
        assertFalse(bind.isShowing());
    }

    @Test
    public void logoutClearsTheSessionAndBackCancelsTheLogin() {
        passwordLogin("player01", "pass0101");
        // logout clears the current user, so the next login shows the index dialog.
        PritatixUserManager.getInstance().logout(activity);
        assertNull(PritatixUserManager.getInstance().getLoginUser());
        LoginIndexDialog index = openLogin(); // 无会话：不静默登录
        // Back cancels the login with status -1 as the second result and leaves no dialog stacked.
        tap(index, "lt_tv_back");
        assertEquals(2, results.size());
        assertEquals("-1", results.get(1).getStatus());
        assertFalse(index.isShowing());
        assertEquals(0, DialogStack.getInstance().size());
    }

    /** Asks the index dialog (agreement ticked) for a login code. */
    private void sendCode(String phone) {
        LoginIndexDialog index = openLogin();
        tap(index, "lt_cb_agreement");
        type(index, "lt_et_phone", phone);
        tap(index, "lt_next_step");
    }

    /** Logs in through the index dialog's account button. */
    private UserBean passwordLogin(String account, String password) {
        // The expected result number is one past what has arrived so far, so the helper works
        // after earlier logins.
        int count = results.size() + 1;
        LoginIndexDialog index = openLogin();
        tap(index, "lt_account_login");
        LoginDialog dialog = await(LoginDialog.class);
        type(dialog, "lt_et_account", account);
        type(dialog, "lt_et_password", password);
        tap(dialog, "lt_cb_agreement");
        tap(dialog, "lt_btn_login");
        return awaitSuccess(count);
    }

    private LoginIndexDialog openLogin() {
        openLoginSilently();
        return await(LoginIndexDialog.class);
    }

    private void openLoginSilently() {
        // login may answer at once from a saved session or open the index dialog; the caller
        // decides what to wait for.
        PritatixUserManager.getInstance().login(activity, results::add);
    }

    private UserBean awaitSuccess(int count) {
        await(() -> results.size() == count);
        // count is 1-based, so count - 1 indexes results; a non-zero status fails the test with
        // the server's message.
        BaseBean result = results.get(count - 1);
        assertEquals(result.getMessage(), "0", result.getStatus());
        return JsonUtil.getInstance().fromJson(result.getData(), UserBean.class);
    }

    private ListView deviceList() {
        return await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                View lv = dialog.isShowing() ? view(dialog, "lt_login_manage_device_lv") : null;
                // Only a showing list with more than one row counts as loaded.
                if (lv != null && ((ListView) lv).getAdapter().getCount() > 1) {
                    return (ListView) lv;
                }
            }
            return null;
        });
    }

    /**
     * Returns -1 when no row has the device id, which the check after removal relies on.
     */
    private static int position(ListAdapter adapter, String deviceId) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (deviceId.equals(((LoginDeviceBean) adapter.getItem(i)).getDeviceId())) {
                return i;
            }
        }
        return -1;
    }

    /** The latest shown dialog of the type that is still showing, null when none. */
    private static <T extends Dialog> T shown(Class<T> type) {
        T dialog = last(type);
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The latest dialog of the type shown so far (it may be closed by now). */
    private static <T extends Dialog> T last(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks back from the newest shown dialog, so the latest instance of the type wins.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i))) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    private static Dialog named(String name) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Matches only showing IDialog dialogs with that name; the first one in show order
            // wins.
            if (dialog.isShowing() && dialog instanceof IDialog && name.equals(((IDialog) dialog).getIDialogName())) {
                return dialog;
            }
        }
        return null;
    }

    private static <T extends Dialog> T await(Class<T> type) {
        return await(() -> shown(type));
    }

    private static void await(BooleanSupplier condition) {
        // Maps true to a non-null value so the Supplier loop can stop on it.
        await(() -> condition.getAsBoolean() ? Boolean.TRUE : null);
    }

    /** Runs the main looper until the value is there: the stand-in server answers on its own threads. */
    private static <T> T await(Supplier<T> value) {
        // The deadline is ten seconds from the first check. Each pass runs queued main-thread
        // work, then sleeps 10 ms so the server threads can deliver their answers.
        long end = System.currentTimeMillis() + 10000;
        T result;
        while ((result = value.get()) == null) {
            // Fails with "timed out" once the deadline has passed while the value is still null.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return result;
    }

    private View view(Dialog dialog, String idName) {
        return dialog.findViewById(ResUtil.getId(activity, idName));
    }

    private void type(Dialog dialog, String idName, String text) {
        ((EditText) view(dialog, idName)).setText(text);
    }

    private void tap(Dialog dialog, String idName) {
        tap(view(dialog, idName), null);
    }

    /** A click (on the view, or on its child of that id) after the click guard's half second. */
    private void tap(View view, String idName) {
        // Advancing the clock 600 ms first gets past the half-second click guard, so taps in quick
        // succession are not ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNotNull(view);
        (idName == null ? view : view.findViewById(ResUtil.getId(activity, idName))).performClick();
        // Idles after the click so that work posted by the click handler runs before the next
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
