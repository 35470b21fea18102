/*
 * Connects the game to the SDK's plugs, login, payment, report and web-page code. initSDK stores
 * the activity that every later call uses, so it must run before any other call. Features are
 * looked up by tag in PlugManager. Results reach the game in one of two ways: through a Callable,
 * or as IPritaTixCallback.onResult(action, json), where the JSON is built by result or failure.
 * PritatixUserManager holds the logged-in user. pay, accountCenter and activate check for that
 * user first and answer a failure without one. Each activity lifecycle call is passed on to every
 * loaded plug, in the order getPlugs returns them.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.dialog.LoginDeviceManageDialog;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.presenter.OtherAccountBindPhonePresenter;
import com.pritatix.sdk.plug.LTPush;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.plug.util.LTPushUtil;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's entry: the game's activity inits it once and then makes every call through it.
 */
public class PritatixSDK {
    /**
     * An eager singleton. Its only state is mActivity, which the static initSDK writes through
     * this reference.
     */
    private static final PritatixSDK INSTANCE = new PritatixSDK();
    /**
     * This field is set only by initSDK and replaced on each call. Dialogs, plug calls and device
     * queries all use it.
     */
    private Activity mActivity;

    public static PritatixSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the plugs of the config, hands a push click that launched the app to the game, then
     * answers the Callable.
     */
    public static void initSDK(Activity activity, IPritaTixCallback callback, Callable<Boolean> callable) {
        INSTANCE.mActivity = activity;
        PlugManager.getInstance().loadPlugs(activity);
        LTPushUtil.getMainOnCreateData(activity);
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "SDK初始化完成");
        if (callable != null) {
            // The Callable gets true once the steps above have returned. None of those steps feeds
            // a false value into it.
            callable.call(true);
        }
    }

    public static void setGlobalNotificationListener(Callable<Object> listener) {
        LTPush.setListener(listener);
    }

    public String getPropertiesValue(String key) {
        return PropertiesUtil.getPropertiesValue(key);
    }

    /**
     * Hands the game's call to the plug registered under the tag; an unknown tag answers a
     * failure.
     */
    public void start(String tag, Callable callable, String param) {
        // The failure JSON is built on every call. It reaches the Callable only when no plug is
        // registered under the tag.
        ToolPlug plug = plug(tag, callable, failure("不支持的功能：" + tag));
        if (plug != null) {
            plug.start(mActivity, callable, param);
        }
    }

    /**
     * Same call with the arguments in another order. otherLogin uses this form, while pay uses the
     * other one.
     */
    public void start(String tag, String param, Callable callable) {
        start(tag, callable, param);
    }

    /**
     * The plug of the tag; for an unknown tag the Callable (when there is one) gets the failure
     * and null is returned.
     */
    private ToolPlug plug(String tag, Callable callable, Object failure) {
        // The failure is an Object so each caller picks its form: JSON text for share and request,
        // the integer -1 for connect and disconnect, null for calls with no Callable.
        ToolPlug plug = PlugManager.getInstance().getPlug(tag);
        if (plug == null) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "未找到插件：" + tag);
            if (callable != null) {
                callable.call(failure);
            }
        }
        return plug;
    }

    /**
     * Every result to the game (IPritaTixCallback.onResult, plug answers) has this shape:
     * {"status":"0" for success or a failure code,"message":text,"data":value}; data only when
     * there is one (a JSON object or array text is put as JSON).
     */
    public static String result(String status, String message, String data) {
        try {
            JSONObject json = new JSONObject().put("status", status).put("message", message);
            // Blank or null data leaves the key out, so result("0","已退出登录",null) gives
            // {"status":"0","message":"已退出登录"}.
            if (!PreCheck.isAnyBlankOrNull(data)) {
                String text = data.trim();
                // Trimmed text starting with { or [ is parsed so it nests as JSON. For example,
                // data {"a":1} gives ..."data":{"a":1} rather than a quoted string. Any other text
                // is put unparsed and untrimmed.
                json.put("data", text.startsWith("{") || text.startsWith("[") ? new JSONTokener(text).nextValue() : data);
            }
            return json.toString();
        } catch (Exception e) {
            // Reached when data looks like JSON but does not parse. The game then gets status -1
            // with the message, and a null message becomes the text "null".
            return failure(String.valueOf(message));
        }
    }

    /**
     * {"status":"-1","message":...}
     */
    public static String failure(String message) {
        try {
            return new JSONObject().put("status", "-1").put("message", message).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * With a null callback the result is dropped and nothing is logged.
     */
    private static void answer(IPritaTixCallback callback, String action, String result) {
        if (callback != null) {
            callback.onResult(action, result);
        }
    }

    /** A Callable that hands the answer it gets to the game as the action's result. */
    private static Callable<Object> toGame(final IPritaTixCallback callback, final String action) {
        return new Callable<Object>() {
            @Override
            public void call(Object object) {
                // String.valueOf turns a null answer into the text "null" and any other object
                // into its toString.
                answer(callback, action, String.valueOf(object));
            }
        };
    }

    /** The logged-in user; without one the game gets the action's failure and null is returned. */
    private UserBean loginUser(IPritaTixCallback callback, String action) {
        // Null when no one has logged in or after logout. The failure then goes to the game under
        // the given action name.
        UserBean user = PritatixUserManager.getInstance().getLoginUser();
        if (user == null) {
            answer(callback, action, failure("请先登录"));
        }
        return user;
    }

    private Callable<BaseBean> loginCallable(final IPritaTixCallback callback) {
        return new Callable<BaseBean>() {
            @Override
            public void call(BaseBean bean) {
                // A null bean becomes a -1 failure. Otherwise the server's status, message and
                // data pass through result, so JSON data nests in the answer.
                answer(callback, "Login", bean == null ? failure("登录失败")
                        : result(bean.getStatus(), bean.getMessage(), bean.getData()));
            }
        };
    }

    public void login(IPritaTixCallback callback) {
        PritatixUserManager.getInstance().login(mActivity, loginCallable(callback));
    }

    public void qqLogin(IPritaTixCallback callback) {
        // The second argument is the key prefix, so this call builds
        // {"qqLoginUrl":"/sdk/v3-3/qq_login.do","type":"qqLogin"}. A HashMap does not fix the key
        // order.
        otherLogin("QQLogin", "qqLogin", "/sdk/v3-3/qq_login.do", callback);
    }

    public void wxLogin(IPritaTixCallback callback) {
        otherLogin("WxLogin", "wxLogin", "/sdk/v3-3/wx_login.do", callback);
    }

    /**
     * A third-party login through the plug of the tag (as LoginIndexDialog's TapTap login): the
     * plug signs in at the path of the param's "<type>Url" and answers {"status","msg","data"}.
     * 15003 (no phone bound yet) binds a phone first; the result goes through handleLoginResult
     * to the game's LoginCallBack.
     */
    private void otherLogin(final String tag, String type, String loginUrl, IPritaTixCallback callback) {
        // The support check comes before setLoginCallable, so an unsupported tag leaves any
        // earlier login Callable in place.
        if (!PlugManager.getInstance().isPlugSupport(tag)) {
            answer(callback, "Login", failure("不支持的登录方式：" + tag));
            return;
        }
        // The plug's answer below goes to handleLoginResponse, not to callback. Storing the
        // Callable first is how the game's Login result is routed back to it.
        PritatixUserManager.getInstance().setLoginCallable(loginCallable(callback));
        Map<String, Object> param = new HashMap<>();
        param.put(type + "Url", loginUrl);
        param.put("type", type);
        start(tag, JsonUtil.getInstance().toJson(param), new Callable<Object>() {
            @Override
            public void call(Object obj) {
                Map<String, Object> map = JsonUtil.fromJson(String.valueOf(obj));
                BaseBean response = new BaseBean();
                // Each missing field has a fallback: no status gives "-10001", no msg gives the
                // tag plus 登录失败, and no data stays null. An answer that does not parse gets all
                // three fallbacks.
                response.setStatus(map == null || map.get("status") == null ? "-10001" : String.valueOf(map.get("status")));
                response.setMessage(map == null || map.get("msg") == null ? tag + "登录失败" : String.valueOf(map.get("msg")));
                response.setData(map == null || map.get("data") == null ? null : String.valueOf(map.get("data")));
                // Binding happens only for status 15003 whose data parses to a map. A 15003 with
                // unusable data falls through to handleLoginResponse like any other status.
                Map<String, Object> unionMap = "15003".equals(response.getStatus()) ? JsonUtil.fromJson(response.getData()) : null;
                if (unionMap != null) { // 第三方账号未绑定手机：绑定后登录
                    // This returns without calling handleLoginResponse. The presenter receives the
                    // parsed data and the tag and continues from there.
                    new OtherAccountBindPhonePresenter(mActivity, unionMap, tag).show();
                    return;
                }
                PritatixUserManager.getInstance().handleLoginResponse(mActivity, response, tag);
            }
        });
    }

    public void logout(IPritaTixCallback callback) {
        PritatixUserManager.getInstance().logout(mActivity);
        // The answer is status 0 whatever the user manager did, because nothing here checks how
        // logout went.
        answer(callback, "Logout", result("0", "已退出登录", null));
    }

    public void switchAccount(IPritaTixCallback callback) {
        // The game's callback first hears Logout with status 0, then Login when the new login flow
        // answers.
        logout(callback);
        login(callback);
    }

    /**
     * The order JSON (with the account added) goes to the plug whose tag the config names under
     * "payPlug"; its answer goes to the game as the Pay result.
     */
    public void pay(String data, IPritaTixCallback callback) {
        UserBean user = loginUser(callback, "Pay");
        if (user == null) {
            return;
        }
        Map<String, Object> order = JsonUtil.fromJson(data);
        // Null covers both blank and non-JSON order text, and both answer the same Pay failure.
        if (order == null) {
            answer(callback, "Pay", failure("订单数据为空或格式错误"));
            return;
        }
        // These puts overwrite any username or sid the game placed in the order, so the logged-in
        // account always wins.
        order.put("username", user.getUsername());
        order.put("sid", user.getSid());
        // The config value "payPlug" chooses the plug. If that value names no loaded plug, the
        // unknown-feature failure reaches the game as the Pay result through toGame.
        start(PropertiesUtil.getPropertiesValue("payPlug"), toGame(callback, "Pay"), JsonUtil.getInstance().toJson(order));
    }

    /** The device list of the logged-in user; binding a phone there answers the game. */
    public void accountCenter(final IPritaTixCallback callback) {
        final UserBean user = loginUser(callback, "AccountCenter");
        if (user == null) {
            return;
        }
        // The game hears back only when the dialog calls this Callable. The argument it passes is
        // ignored.
        new LoginDeviceManageDialog(mActivity, user, new Callable() {
            @Override
            public void call(Object bound) { // 账号绑定了手机号
                // The user is sent as JSON text, which result parses so it nests as an object
                // under data.
                answer(callback, "AccountCenter", result("0", "已绑定手机号", JsonUtil.getInstance().toJson(user)));
            }
        }).show();
    }

    /**
     * An activation-key input, then CommonHttpService.forceActivate; the server's answer goes to
     * the game.
     */
    public void activate(final IPritaTixCallback callback) {
        final UserBean user = loginUser(callback, "Activate");
        if (user == null) {
            return;
        }
        // The layout is inflated with no parent because AlertDialog.setView attaches it itself.
        View view = LayoutInflater.from(mActivity).inflate(ResUtil.getLayoutId(mActivity, "lt_bridge_activate_dialog"), null);
        final EditText keyEt = view.findViewById(ResUtil.getId(mActivity, "lt_activate_key"));
        // setCancelable(false) blocks back and outside touches, so the dialog closes through one
        // of the two buttons, and each button answers the game.
        new AlertDialog.Builder(mActivity).setTitle("账号激活").setView(view).setCancelable(false)
                .setPositiveButton("激活", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The key is read at click time and trimmed, so a key made only of spaces
                        // counts as empty.
                        String key = keyEt.getText().toString().trim();
                        // AlertDialog buttons dismiss the dialog, so after an empty key the user
                        // must call activate again to retry.
                        if (PreCheck.isAnyBlankOrNull(key)) {
                            ToastUtils.show("请输入激活码");
                            answer(callback, "Activate", failure("激活码为空"));
                            return;
                        }
                        CommonHttpService.forceActivate(mActivity, user, key, new Callable<BaseBean>() {
                            @Override
                            public void call(BaseBean bean) {
                                // Any status other than "0" also shows the server message as a
                                // toast. The game gets the full result in every case.
                                if (!"0".equals(bean.getStatus())) {
                                    ToastUtils.show(bean.getMessage());
                                }
                                answer(callback, "Activate", result(bean.getStatus(), bean.getMessage(), bean.getData()));
                            }
                        });
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A cancel answers status "1", which is distinct from the "-1" that
                        // failure uses.
                        answer(callback, "Activate", result("1", "取消激活", null));
                    }
                }).show();
    }

    /**
     * The help page with the role and the session; the game hears when it is closed.
     */
    public void helper(String roleLevel, String roleName, String zone, final IPritaTixCallback callback) {
        showWebPage(helpUrl(roleLevel, roleName, zone), new Runnable() {
            @Override
            public void run() {
                answer(callback, "Helper", result("0", "帮助页已关闭", null));
            }
        });
    }

    public void showHelpPage() {
        // Null role values are skipped by helpUrl, so this URL carries only the game, channel and
        // session parameters.
        showWebPage(helpUrl(null, null, null), null);
    }

    public void showWebView(String url) {
        // A blank URL only logs an error. No dialog opens and no one is answered.
        if (PreCheck.isAnyBlankOrNull(url)) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "ShowWebView的地址为空");
            return;
        }
        showWebPage(url, null);
    }

    /** The config's help URL with the role values given and the session as query parameters. */
    private String helpUrl(String roleLevel, String roleName, String zone) {
        UserBean user = PritatixUserManager.getInstance().getLoginUser();
        // A LinkedHashMap keeps the query in this order, for example
        // ?roleLevel=10&roleName=A&zone=1&game=...&channelNo=....
        Map<String, String> params = new LinkedHashMap<>();
        params.put("roleLevel", roleLevel);
        params.put("roleName", roleName);
        params.put("zone", zone);
        params.put("game", SdkConfigManager.getInstanse().getGame());
        params.put("channelNo", SdkConfigManager.getInstanse().getChannelNo());
        // Without a user these are empty strings. An empty string is still appended, as in
        // username=, because only null values are skipped.
        params.put("username", user == null ? "" : user.getUsername());
        params.put("sid", user == null ? "" : user.getSid());
        params.put("token", user == null ? "" : user.getToken());
        Uri.Builder builder = Uri.parse(SdkConfigManager.getInstanse().getHelpUrl()).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                // appendQueryParameter encodes each value, so names with spaces or non-ASCII text
                // stay valid in the URL.
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        return builder.build().toString();
    }

    /** A full-screen dialog showing the page; onClose runs when it is closed. */
    private void showWebPage(String url, final Runnable onClose) {
        // A full-screen, title-less theme lets the page cover the game.
        final Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(ResUtil.getLayoutId(mActivity, "lt_bridge_web_dialog"));
        WebView webView = dialog.findViewById(ResUtil.getId(mActivity, "lt_web_view"));
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing the
        // URL to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        dialog.findViewById(ResUtil.getId(mActivity, "lt_web_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss fires the dismiss listener below, so the close button and the back key
                // both reach onClose.
                dialog.dismiss();
            }
        });
        // The listener runs on every dismissal, including a back-key cancel, so onClose (when
        // given) runs once each time the page closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (onClose != null) {
                    onClose.run();
                }
            }
        });
        dialog.show();
    }

    /** The exit confirmation: status "0" quit, "1" stay. */
    public void quit(final IPritaTixCallback callback) {
        // The method only answers the game. Finishing the activity on status "0" is left to the
        // game.
        new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("确定要退出游戏吗？").setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(callback, "Quit", result("0", "确定退出", null));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(callback, "Quit", result("1", "取消退出", null));
                    }
                }).show();
    }

    public String getDeviceInfo() {
        // Numeric values such as sdkInt and screenWidth stay numbers in the JSON, not text.
        return new JSONObject(deviceInfo()).toString();
    }

    /** One value of getDeviceInfo, "" for a key it does not have. */
    public String getDeviceInfo(String key) {
        // The whole map is rebuilt on each call, so one key costs the same as the full set,
        // including the preference read for deviceId.
        Object value = deviceInfo().get(key);
        return value == null ? "" : String.valueOf(value);
    }

    private Map<String, Object> deviceInfo() {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("model", Build.MODEL);
        info.put("brand", Build.BRAND);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("osVer", Build.VERSION.RELEASE);
        info.put("sdkInt", Build.VERSION.SDK_INT);
        // A random UUID is created on the first call and then reused from preferences, so it
        // changes only if the app's data is cleared.
        info.put("deviceId", SdkConfigManager.getInstanse().getLtDeviceUUID(mActivity));
        info.put("imei", PhoneUtil.getImei(mActivity));
        info.put("mac", PhoneUtil.getMac(mActivity));
        // Pixel size from the activity's resources, reflecting the orientation at the time of the
        // call.
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        info.put("screenWidth", metrics.widthPixels);
        info.put("screenHeight", metrics.heightPixels);
        info.put("versionName", ApkUtil.getVersionName(mActivity));
        info.put("versionCode", ApkUtil.getVersionCode(mActivity));
        info.put("game", SdkConfigManager.getInstanse().getGame());
        info.put("channelNo", SdkConfigManager.getInstanse().getChannelNo());
        return info;
    }

    public void levelUpReport(String data, IPritaTixCallback callback) {
        // Each report method uses a fixed event name for the server and its own action name for
        // the game's callback.
        report("levelUp", data, null, toGame(callback, "LevelUpReport"));
    }

    public void loginReport(String data, IPritaTixCallback callback) {
        report("roleLogin", data, null, toGame(callback, "LoginReport"));
    }

    public void createRoleReport(String data, IPritaTixCallback callback) {
        report("createRole", data, null, toGame(callback, "CreateRoleReport"));
    }

    /** The game's own event (action) with its data; the channel tag goes with the event. */
    public void eventReport(String channelTag, String action, String param, Callable callable) {
        // A blank action answers a failure and sends nothing.
        if (PreCheck.isAnyBlankOrNull(action)) {
            if (callable != null) {
                callable.call(failure("事件名为空"));
            }
            return;
        }
        report(action, param, channelTag, callable);
    }

    /**
     * The data (a JSON object) sent as the event to the report URL; the Callable gets the result,
     * a failure for blank or unparseable data.
     */
    private void report(String event, String data, String channelTag, final Callable callable) {
        // Null for blank or non-object data, which answers a failure before anything is tracked.
        Map<String, Object> properties = JsonUtil.fromJson(data);
        if (properties == null) {
            if (callable != null) {
                callable.call(failure("上报数据为空或格式错误"));
            }
            return;
        }
        // Only eventReport passes a tag. The three role reports pass null, so their data gets no
        // channelTag key.
        if (channelTag != null) {
            properties.put("channelTag", channelTag);
        }
        ShushuLogHelper.getInstance().track(mActivity, event, properties, new Callable<String>() {
            @Override
            public void call(String answer) {
                // An answer that is not JSON, such as a network error text, is passed on wrapped
                // in failure.
                Map<String, Object> server = JsonUtil.fromJson(answer);
                if (callable != null) { // a network failure answers its text
                    // A server answer without status or message gives the text "null" for that
                    // field through String.valueOf.
                    callable.call(server == null ? failure(answer)
                            : result(String.valueOf(server.get("status")), String.valueOf(server.get("message")), null));
                }
            }
        });
    }

    public void share(String tag, String info, Callable<String> callable) {
        // An unknown tag answers the Callable with a JSON failure text that names the tag.
        ToolPlug plug = plug(tag, callable, unknownTag(tag));
        if (plug != null) {
            plug.share(mActivity, info, callable);
        }
    }

    public void invite(String tag, String info, Callable<String> callable) {
        ToolPlug plug = plug(tag, callable, unknownTag(tag));
        if (plug != null) {
            plug.invite(mActivity, info, callable);
        }
    }

    /** Connect and disconnect answer a code: 0 done, -1 failed (also for an unknown tag). */
    public void connect(String tag, Callable<Integer> callable) {
        // The -1 is boxed to an Integer, so connect hears the same code for an unknown tag as for
        // a failed connection.
        ToolPlug plug = plug(tag, callable, -1);
        if (plug != null) {
            plug.connect(mActivity, callable);
        }
    }

    public void disconnect(String tag, Callable<Integer> callable) {
        ToolPlug plug = plug(tag, callable, -1);
        if (plug != null) {
            plug.disconnect(mActivity, callable);
        }
    }

    public void showLeaderboards(String tag) {
        // With no Callable, an unknown tag only logs an error and the call does nothing else.
        ToolPlug plug = plug(tag, null, null);
        if (plug != null) {
            plug.showLeaderboards(mActivity);
        }
    }

    public void submitScore(String tag, String boardId, long score) {
        ToolPlug plug = plug(tag, null, null);
        if (plug != null) {
            plug.submitScore(mActivity, boardId, score);
        }
    }

    public void unlockAchievement(String tag, String achievementId, int step) {
        ToolPlug plug = plug(tag, null, null);
        if (plug != null) {
            plug.unlockAchievement(mActivity, achievementId, step);
        }
    }

    public void showAchievements(String tag) {
        ToolPlug plug = plug(tag, null, null);
        if (plug != null) {
            plug.showAchievements(mActivity);
        }
    }

    public void request(String tag, String info, Callable<String> callable) {
        ToolPlug plug = plug(tag, callable, unknownTag(tag));
        if (plug != null) {
            plug.request(mActivity, info, callable);
        }
    }

    public void getChannelExtInfo(String type, String tag, Callable<String> callable) {
        ToolPlug plug = plug(tag, callable, unknownTag(tag));
        if (plug != null) {
            plug.getChannelExtInfo(mActivity, type, callable);
        }
    }

    /**
     * Used as the failure answer by every String-typed tag call: share, invite, request and
     * getChannelExtInfo.
     */
    private static String unknownTag(String tag) {
        return failure("未找到渠道插件：" + tag);
    }

    public void onStart() {
        for (ToolPlug plug : PlugManager.getInstance().getPlugs()) {
            plug.onStart(mActivity);
        }
    }

    public void onRestart() {
        for (ToolPlug plug : PlugManager.getInstance().getPlugs()) {
            plug.onRestart(mActivity);
        }
    }

    public void onResume() {
        for (ToolPlug plug : PlugManager.getInstance().getPlugs()) {
            plug.onResume(mActivity);
        }
    }

    public void onPause() {
        for (ToolPlug plug : PlugManager.getInstance().getPlugs()) {
            plug.onPause(mActivity);
        }
    }

    public void onStop() {
        for (ToolPlug plug : PlugManager.getInstance().getPlugs()) {
            plug.onStop(mActivity);
        }
    }

    public void onDestroy() {
        for (ToolPlug plug : PlugManager.getInstance().getPlugs()) {
            plug.onDestroy(mActivity);
        }
    }

    /**
     * A push click that reaches the running app goes to the game, then to the plugs.
     */
    public void onNewIntent(Intent intent) {
        // The push data is handed to the game before any plug sees the intent.
        LTPushUtil.getOnNewIntentData(mActivity, intent);
        for (ToolPlug plug : PlugManager.getInstance().getPlugs()) {
            plug.onNewIntent(mActivity, intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every plug receives every activity result, so each plug must check the requestCode to
        // find its own.
        for (ToolPlug plug : PlugManager.getInstance().getPlugs()) {
            plug.onActivityResult(mActivity, requestCode, resultCode, data);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (ToolPlug plug : PlugManager.getInstance().getPlugs()) {
            plug.onConfigurationChanged(mActivity, newConfig);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every plug gets every permission result, so each plug must match the requestCode itself.
        for (ToolPlug plug : PlugManager.getInstance().getPlugs()) {
            plug.onRequestPermissionsResult(mActivity, requestCode, permissions, grantResults);
        }
    }
}
