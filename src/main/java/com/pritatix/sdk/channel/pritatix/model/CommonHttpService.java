/*
 * Builds request parameter maps for login, account, verification-code, phone-binding, identity and
 * device-management calls, posts them asynchronously through HttpUtilsNew, and returns the outcome
 * through a Callable. Each public method takes its base URL (login, account or help) from the
 * SdkConfigManager singleton and appends one of the path constants below, then hands off to one of
 * three dispatchers. startRequestTask parses the reply into a BaseBean, AES-decrypts its data
 * field and shows a toast on failure. startRequestTaskOut passes the raw reply string straight to
 * the caller. loginRequestTask reports failures as null or synthetic beans and can retry against
 * backup login hosts. When isShowTip is set, the progress tip is shown before posting and
 * dismissed inside the response callback, and the two authorization methods report every failure
 * through callBackFailed or callBackBoolean rather than toasts.
 */
package com.pritatix.sdk.channel.pritatix.model;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.HttpUtilsNew;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Every field and method is static, so the class holds no state of its own; the only shared state
 * it touches is the SdkConfigManager singleton and the single progress tip managed by
 * ProgressUtil.
 */
public class CommonHttpService {

    /**
     * Values placed in a request's type parameter; within this class PARENT_GUARD_SEND_CODE,
     * DEVICE_DEL_SET_SEND_CODE and LOGIN_VERIFY_SEND_CODE are inserted that way, and the others
     * are public values a caller can put into the map it passes to sendPhoneCode or
     * sendPhoneMtCode.
     */
    public static final String BIND_ACCOUNT_SEND_CODE = "BIND";
    public static final String VERIFY_CODE_SEND_CODE = "CHECK_FORCE";
    public static final String TAPTAP_BIND_SEND_CODE = "TAPTAP_BIND";
    public static final String PARENT_GUARD_SEND_CODE = "PARENTS_ACCOMPANY_APPLY";
    public static final String VERIFY_PHONE_CODE_SEND_CODE = "CHECK_FORCE_WITHOUT_PHONE";
    public static final String SMS_TYPE_MT = "mt";
    public static final String SMS_TYPE_MO = "mo";
    public static final String LOGIN_MT_SEND_CODE = "LOGIN_MT";
    /**
     * Path constants are concatenated directly onto a base URL with no separator handling, so each
     * starts with a slash and a base URL ending in a slash would produce a double slash.
     */
    public static final String PARENT_SEND_PHONE_CODE_URL = "/sdk/accompany/phone_code.do";
    public static final String FORCE_VERIFY_CODE = "/aes/force/verify_code";
    public static final String MODIFY_PWD_SEND_CODE = "PWD_BACK";
    public static final String SEND_CODE_URL = "/aes/message/send_phone_code";
    private static final String CHECK_LOGIN_URL = "/sdk/v3-3/check_login.do";
    private static final String PHONE_CODE_LOGIN_URL = "/sdk/v3-3/code_login.do";
    private static final String OTHER_ACCOUNT_BIND_PRITATIX_URL = "/sdk/taptap_bind.do";
    private static final String USERNAME_PWD_LOGIN_URL = "/sdk/v3-3/pwd_login.do";
    private static final String BIND_IDENTITY_URL = "/aes/force/bind_identity";
    private static final String GET_IDCARD_BIND_STATUS_URL = "/aes/id_card/get_bind_status";
    private static final String GET_PHONE_BIND_STATUS_URL = "/sdk/v3/phone/get_bind_status";
    private static final String GET_PHONE_BIND_STATUS_URL_BY_CLOUD = "/sdk/v3/phone/douyin_get_bind_status";
    private static final String BIND_PHONE_URL = "/aes/phone/bind";
    private static final String RESET_PWD_BY_PHONE_URL = "/aes/user/modify_pwd";
    private static final String SET_PWD_URL = "/aes/user/set_pwd";
    public static final String GET_SDK_NOTICE_URL = "/sdk_v3/get_notice.do";
    public static final String COMMIT_PARENT_INFO_URL = "/aes/force/add_guarder";
    public static final String CANCEL_ACCOUNT_DESTROY = "/aes/force/cancel_destroy";
    public static final String CANCEL_LOGIN_AUTH = "/aes/user/my_device_del";
    public static final String SEND_DEVICE_MANAGE_CODE = "/aes/message/send_device_manage_code";
    public static final String DEVICE_DEL_SET_SEND_CODE = "DEVICE_DEL_SET";
    public static final String SEND_LOGIN_VERIFY_CODE = "/aes/message/send_login_verify_code";
    /**
     * These two status values are strings, matching the string status that BaseBean carries here
     * (for example setStatus("-1001")), while the int constants below are numeric forms that this
     * class itself never compares against.
     */
    public static final String STATUS_HAVE_BINGED = "10011";
    public static final String GET_LOGIN_DEVICE_LIST = "/aes/user/my_login_device";
    public static final String STATUS_SUCCESS = "0";
    public static final int STATUS_LOGIN_MT = 70023;
    public static final int STATUS_SHOW_WINDOW = 31001;
    public static final int NEED_FILL_PARENT_INFO = 22003;
    public static final int STATUS_FORCE_VERIFY_BIND = 21001;
    public static final int STATUS_NEED_ID_CARD = 22001;
    public static final int STATUS_CANCEL_AUTH_NEED_CODE = 20020;

    public static final int STATUS_FORCE_VERIFY_UNBIND = 21002;
    public static final int STATUS_PWD_ERROR = 10001;
    public static final int STATUS_IP_LIMIT = 70005;
    public static final int NEW_STATUS_SUCCESS = 0;
    public static final int STATUS_ACCOUNT_DESTROY = 22002;
    public static final int STATUS_NEED_ACTIVATE = 22004;
    public static final int STATUS_GO_LOGIN_PAGE = 10004;
    public static final int STATUS_NOT_ADULT_LOGIN = 20025;
    public static final int STATUS_PWD_FORCE_VERIFY_BIND = 21003;
    public static final String LT_CHECK_PAY_WALLOW = "/sdk/pay!checkUserWallow.action";
    public static final String LOGIN_CHECK_FORCE_URL = "/sdk/v3-3/check_force.do";
    public static final String LOGIN_VERIFY_SEND_CODE = "LOGIN_VERIFY";
    public static final String FORCE_ACTIVATE_CODE = "/aes/force/activate";
    /**
     * Fallback value for toggleShowAuthLogin, run through AesUtil.decrypt only when the
     * configuration has no showAuthLogin entry.
     */
    public static final String SHOW_AUTH_LOGIN_URL = "";

    /**
     * Password login sends the credentials as UserBean returns them, plus the device fields shared
     * by all login calls (os fixed to "1", unique serial, version code and name).
     */
    public static void userNamePwdLogin(Activity context, UserBean user, Callable<BaseBean> callable) {
        Map map = new HashMap();
        map.put("username", user.getUsername());
        map.put("password", user.getUserpwd());
        map.put("game", SdkConfigManager.getInstanse().getGame());
        map.put("channelNo", SdkConfigManager.getInstanse().getChannelNo());
        map.put("media", PropertiesUtil.getPropertiesValue("media"));
        map.put("os", "1");
        map.put("serial", PhoneUtil.getUniqueSerial(context));
        map.put("versionCode", ApkUtil.getVersionCode(context));
        map.put("versionName", ApkUtil.getVersionName(context));
        // Retry index 0 marks the primary login host; loginRequestTask moves to the backup hosts
        // by rewriting this URL's prefix when the reply is the poor-network message.
        loginRequestTask(context, map, true, callable, SdkConfigManager.getInstanse().getLoginUrl() + USERNAME_PWD_LOGIN_URL, 0);

    }

    /**
     * 静默登录
     * @param context
     * @param user
     * @param callable
     */
    public static void checkLogin(Activity context, UserBean user, Callable<BaseBean>callable ){
        // Reuses the stored session (sid and token) instead of a password; a null user throws
        // before any request is sent, because nothing here catches it.
        Map map = new HashMap();
        map.put("username",user.getUsername());
        map.put("sid",user.getSid());
        map.put("token",user.getToken());
        map.put("game", SdkConfigManager.getInstanse().getGame());
        map.put("channelNo", SdkConfigManager.getInstanse().getChannelNo());
        map.put("media", PropertiesUtil.getPropertiesValue("media"));
        map.put("os", "1");
        map.put("serial", PhoneUtil.getUniqueSerial(context));
        map.put("versionCode", ApkUtil.getVersionCode(context));
        map.put("versionName", ApkUtil.getVersionName(context));
        loginRequestTask(context,map,true, callable, SdkConfigManager.getInstanse().getLoginUrl() + CHECK_LOGIN_URL, 0);
    }

    /**
     * 手机验证码登录
     */
    public static void phoneCodeLogin(Activity context, String phone, String code, String type, Callable callable) {
        // The type argument is forwarded unchanged, and the raw Callable receives either a
        // BaseBean or null, as loginRequestTask decides.
        Map map = new HashMap();
        map.put("phone", phone);
        map.put("code", code);
        map.put("game", SdkConfigManager.getInstanse().getGame());
        map.put("channelNo", SdkConfigManager.getInstanse().getChannelNo());
        map.put("media", PropertiesUtil.getPropertiesValue("media"));
        map.put("serial", PhoneUtil.getUniqueSerial(context));
        map.put("os", "1");
        map.put("type", type);
        map.put("versionCode", ApkUtil.getVersionCode(context));
        map.put("versionName", ApkUtil.getVersionName(context));
        loginRequestTask(context, map, true, callable, SdkConfigManager.getInstanse().getLoginUrl() + PHONE_CODE_LOGIN_URL, 0);

    }

    /**
     * 一键登录
     */
    public static void verifyOneClickLogin(Activity context, String url, Map map, Callable callable) {
        // The caller's map is copied rather than modified, and a null map is allowed; because the
        // SDK fields are added after putAll, they overwrite any caller entries with the same key,
        // for example a caller-supplied "os".
        Map loginMap = new HashMap();
        if (map != null) {
            loginMap.putAll(map);
        }
        loginMap.put("game", SdkConfigManager.getInstanse().getGame());
        loginMap.put("channelNo", SdkConfigManager.getInstanse().getChannelNo());
        loginMap.put("os", "1");
        loginMap.put("serial", PhoneUtil.getUniqueSerial(context));
        loginMap.put("versionCode", ApkUtil.getVersionCode(context));
        loginMap.put("versionName", ApkUtil.getVersionName(context));
        loginMap.put("media", PropertiesUtil.getPropertiesValue("media"));
        // Only this login path sends the package name, and the URL comes fully formed from the
        // caller rather than from the login base plus a constant.
        loginMap.put("packageName", context.getPackageName());
        loginRequestTask(context, loginMap, true, callable, url, 0);
    }

    public static void checkForceLogin(Activity context, UserBean user, Callable callable) {
        // Any exception while the map is built, such as a null user, is only printed, and the
        // callable is then never invoked, so a caller waiting on the callback gets no answer.
        try {
            Map map = new HashMap();
            map.put("game", SdkConfigManager.getInstanse().getGame());
            map.put("channelNo", SdkConfigManager.getInstanse().getChannelNo());
            map.put("username", user.getUsername());
            map.put("sid", user.getSid());
            map.put("loginAccess", user.getLoginAccess());
            map.put("serial", PhoneUtil.getUniqueSerial(context));
            map.put("os", "1");
            map.put("versionCode", ApkUtil.getVersionCode(context));
            map.put("versionName", ApkUtil.getVersionName(context));
            loginRequestTask(context, map, true, callable, SdkConfigManager.getInstanse().getLoginUrl() + LOGIN_CHECK_FORCE_URL, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds game to the caller's map in place, so the map must be mutable; if the put fails, the
     * error is only printed and the request is still sent with the map as it stands.
     */
    public static void sendPhoneMtCode(Activity context, Map map, Callable callable) {
        try {
            map.put("game", SdkConfigManager.getInstanse().getGame());
        } catch (Exception e) {
            e.printStackTrace();
        }
        startRequestTask(context, map, true, callable, SdkConfigManager.getInstanse().getAccountUrl() + SEND_CODE_URL);
    }

    /**
     * 发送短信
     */
    public static void sendPhoneCode(Activity context, Map params, Callable<BaseBean> callable) {
        // Same behaviour as sendPhoneMtCode: the caller's map is changed in place and the reply
        // goes through the decrypting startRequestTask.
        try {
            params.put("game", SdkConfigManager.getInstanse().getGame());
        } catch (Exception e) {
            e.printStackTrace();
        }
        startRequestTask(context, params, true, callable, SdkConfigManager.getInstanse().getAccountUrl() + SEND_CODE_URL);
    }


    /**
     * 发送家长模式验证码
     */
    public static void sendParentPhoneCode(Activity context, String phone, Callable<BaseBean> callable) {
        // Posts to the help base URL, and unlike the other code requests it sends no game or
        // channel fields, only the phone and the fixed type.
        Map map = new HashMap();
        map.put("phone", phone);
        map.put("type", PARENT_GUARD_SEND_CODE);
        startRequestTask(context, map, true, callable, SdkConfigManager.getInstanse().getHelpUrl() + PARENT_SEND_PHONE_CODE_URL);
    }

    /**
     * The type parameter carries the user's destroy status, so the server receives whatever state
     * UserBean holds at call time; an exception during setup is printed and no callback follows.
     */
    public static void cancelDestroy(Activity context, UserBean user, Callable<BaseBean> callable) {
        try {
            Map map = new HashMap();
            map.put("username", user.getUsername());
            map.put("sid", user.getSid());
            map.put("game", SdkConfigManager.getInstanse().getGame());
            map.put("channelNo", SdkConfigManager.getInstanse().getChannelNo());
            map.put("loginAccess", user.getLoginAccess());
            map.put("type", user.getUserDestroyStatus());
            startRequestTask(context, map, true, callable, SdkConfigManager.getInstanse().getAccountUrl() + CANCEL_ACCOUNT_DESTROY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends both this device's id, from SdkConfigManager, and the target device id, along with a
     * code; sendDeviceManageCode requests a code of type DEVICE_DEL_SET for the same session
     * fields.
     */
    public static void cancelLoginAuth(Activity context, UserBean user, String targetDeviceId, String code, Callable<BaseBean> callable) {
        try {
            Map map = new HashMap();
            map.put("game", SdkConfigManager.getInstanse().getGame());
            map.put("channelNo", SdkConfigManager.getInstanse().getChannelNo());
            map.put("sid", user.getSid());
            map.put("myDeviceId", SdkConfigManager.getInstanse().getLtDeviceUUID(context));
            map.put("targetDeviceId", targetDeviceId);
            map.put("code", code);
            map.put("token", user.getToken());
            map.put("os", "1");
            startRequestTask(context, map, true, callable, SdkConfigManager.getInstanse().getAccountUrl() + CANCEL_LOGIN_AUTH);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The deviceId sent here is this device's id, so the request identifies which device is asking
     * for the code.
     */
    public static void sendDeviceManageCode(Activity ctx, UserBean user, Callable<BaseBean> callable) {
        try {
            Map map = new HashMap();
            map.put("game", SdkConfigManager.getInstanse().getGame());
            map.put("channelNo", SdkConfigManager.getInstanse().getChannelNo());
            map.put("type", DEVICE_DEL_SET_SEND_CODE);
            map.put("username", user.getUsername());
            map.put("sid", user.getSid());
            map.put("token", user.getToken());
            map.put("deviceId", SdkConfigManager.getInstanse().getLtDeviceUUID(ctx));
            map.put("os", "1");
            startRequestTask(ctx, map, true, callable, SdkConfigManager.getInstanse().getAccountUrl() + SEND_DEVICE_MANAGE_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs only the game, the fixed LOGIN_VERIFY type and a username, so it can be called before
     * any session exists.
     */
    public static void sendLoginVerifyCode(Activity context, String userName, Callable<BaseBean> callable) {
        try {
            Map map = new HashMap();
            map.put("game", SdkConfigManager.getInstanse().getGame());
            map.put("type", LOGIN_VERIFY_SEND_CODE);
            map.put("username", userName);
            startRequestTask(context, map, true, callable, SdkConfigManager.getInstanse().getAccountUrl() + SEND_LOGIN_VERIFY_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setPwd(Activity context, String userName, String password, String code, String token, Callable<BaseBean> callable) {
        // The new password is DES-encrypted before it is put in the map; the four-argument
        // startRequestTask always shows the progress tip.
        String pwdStr = DesUtil.encrypt(password);
        Map map = new HashMap();
        map.put("username", userName);
        map.put("password", pwdStr);
        map.put("code", code);
        map.put("token", token);
        startRequestTask(context, map, callable, SdkConfigManager.getInstanse().getAccountUrl() + SET_PWD_URL);
    }

    public static void resetPwdByPhone(Activity context, String userName, String password, String phone, String code, Callable<BaseBean> callable) {
        // As in setPwd, the password is DES-encrypted first, and the phone and code identify the
        // account instead of a token.
        String pwdStr = DesUtil.encrypt(password);
        Map map = new HashMap();
        map.put("username", userName);
        map.put("phone", phone);
        map.put("password", pwdStr);
        map.put("code", code);
        startRequestTask(context, map, callable, SdkConfigManager.getInstanse().getAccountUrl() + RESET_PWD_BY_PHONE_URL);
    }

    public static void getPhoneBindStatus(Activity context, UserBean user, boolean isShowTip, Callable<BaseBean> callable) {
        // With a null user, a toast is shown and the callable is never called, so callers must not
        // rely on a callback in that case; isShowTip controls only the progress tip.
        if (user == null) {
            Toast.makeText(context, "登录态已过期，请重新登录", Toast.LENGTH_SHORT).show();
        } else {
            Map map = new HashMap();
            map.put("sid", user.getSid());
            map.put("game", SdkConfigManager.getInstanse().getGame());
            map.put("channelNo", SdkConfigManager.getInstanse().getChannelNo());
            map.put("token", user.getToken());
            startRequestTask(context, map, isShowTip, callable, SdkConfigManager.getInstanse().getAccountUrl() + GET_PHONE_BIND_STATUS_URL);
        }
    }

    public static void getPhoneBindStatusByCloud(Activity context, UserBean user, Callable<BaseBean> callable) {
        // Same null-user handling as getPhoneBindStatus, but it always shows the progress tip and
        // posts to a different account endpoint.
        if (user == null) {
            Toast.makeText(context, "登录态已过期，请重新登录", Toast.LENGTH_SHORT).show();
        } else {
            Map map = new HashMap();
            map.put("sid", user.getSid());
            map.put("token", user.getToken());
            map.put("game", SdkConfigManager.getInstanse().getGame());
            map.put("channelNo", SdkConfigManager.getInstanse().getChannelNo());
            startRequestTask(context, map, true, callable, SdkConfigManager.getInstanse().getAccountUrl() + GET_PHONE_BIND_STATUS_URL_BY_CLOUD);
        }
    }

    public static void bindPhone(Activity context, String userName, String sid, String token, String phone, String code, Callable<BaseBean> callable) {
        // Game and channel come from PropertiesUtil here rather than from SdkConfigManager as in
        // the other methods, so if the two sources differ, this request carries different values.
        String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        String channel = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        Map map = new HashMap();
        map.put("game", game);
        map.put("channelNo", channel);
        map.put("username", userName);
        map.put("phone", phone);
        map.put("code", code);
        //token校验
        map.put("sid", sid);
        map.put("token", token);
        startRequestTask(context, map, callable, SdkConfigManager.getInstanse().getAccountUrl() + BIND_PHONE_URL);
    }

    /**
     * Uses PhoneUtil.getSerialno(context) instead of getUniqueSerial, and posts to the login base
     * URL but through the decrypting startRequestTask rather than loginRequestTask, so no
     * backup-host retry happens.
     */
    public static void otherAccountBindPhone(Activity context, String unionId, String phone, String code, String type, Callable<BaseBean> callable) {
        Map map = new HashMap();
        map.put("unionId", unionId);
        map.put("phone", phone);
        map.put("code", code);
        map.put("type", type);
        map.put("game", SdkConfigManager.getInstanse().getGame());
        map.put("channelNo", SdkConfigManager.getInstanse().getChannelNo());
        map.put("serial", PhoneUtil.getSerialno(context));
        map.put("os", "1");
        map.put("versionCode", ApkUtil.getVersionCode(context));
        map.put("versionName", ApkUtil.getVersionName(context));
        startRequestTask(context, map, callable, SdkConfigManager.getInstanse().getLoginUrl() + OTHER_ACCOUNT_BIND_PRITATIX_URL);
    }

    /**
     * 查询实名认证绑定状态
     */
    public static void getIdcardBindStatus(Activity context, String userName, Callable<BaseBean> callable) {
        // Sends only the username, with no session fields.
        Map map = new HashMap();
        map.put("username", userName);
        startRequestTask(context, map, callable, SdkConfigManager.getInstanse().getAccountUrl() + GET_IDCARD_BIND_STATUS_URL);
    }

    /**
     * 实名认证
     */
    public static void bindIdCard(Activity context, UserBean user, String userName, String idCard, Callable<BaseBean> callable) {
        // The userName argument is sent as realName, while the account username is taken from
        // user; a null user throws before the request.
        Map map = new HashMap();
        map.put("username", user.getUsername());
        map.put("sid", user.getSid());
        map.put("game", SdkConfigManager.getInstanse().getGame());
        map.put("channelNo", SdkConfigManager.getInstanse().getChannelNo());
        map.put("loginAccess", user.getLoginAccess());
        map.put("idCard", idCard);
        map.put("realName", userName);
        startRequestTask(context, map, callable, SdkConfigManager.getInstanse().getAccountUrl() + BIND_IDENTITY_URL);
    }


    /**
     * 获取公告
     *
     * @param context
     * @param user
     * @param callable
     */
    public static void getNotice(Activity context, UserBean user, Callable callable) {
        // Uses startRequestTaskOut with no tip, so the callable receives the raw, still-encrypted
        // reply string rather than a BaseBean.
        Map map = new HashMap();
        map.put("sid", user.getSid());
        map.put("token", user.getToken());
        map.put("game", SdkConfigManager.getInstanse().getGame());
        map.put("channelNo", SdkConfigManager.getInstanse().getChannelNo());
        startRequestTaskOut(context, map, false, callable, SdkConfigManager.getInstanse().getLoginUrl() + GET_SDK_NOTICE_URL);
    }

    /**
     * 提交家长模式信息
     */
    public static void commitParentInfo(Activity context, UserBean user, String birth, String phone, String phoneCode, Callable<BaseBean> callable) {
        // The phone code is sent under the key "code"; the reply goes through the decrypting
        // dispatcher with the progress tip shown.
        Map params = new HashMap();
        params.put("username", user.getUsername());
        params.put("sid", user.getSid());
        params.put("game", SdkConfigManager.getInstanse().getGame());
        params.put("channelNo", SdkConfigManager.getInstanse().getChannelNo());
        params.put("loginAccess", user.getLoginAccess());
        params.put("birth", birth);
        params.put("phone", phone);
        params.put("code", phoneCode);
        startRequestTask(context, params, true, callable, SdkConfigManager.getInstanse().getAccountUrl() + COMMIT_PARENT_INFO_URL);
    }

    /**
     * 验证验证码
     *
     * @param context
     * @param user
     * @param phone
     * @param code
     * @param type
     * @param callable
     */
    public static void forceVerifyCode(Activity context, UserBean user, String phone, String code, String type, Callable<BaseBean> callable) {
        try {
            // Any exception while building the map is printed and the callable is not invoked.
            Map params = new HashMap();
            params.put("username", user.getUsername());
            params.put("sid", user.getSid());
            params.put("game", SdkConfigManager.getInstanse().getGame());
            params.put("channelNo", SdkConfigManager.getInstanse().getChannelNo());
            params.put("loginAccess", user.getLoginAccess());
            params.put("phone", phone);
            params.put("code", code);
            params.put("type", type);
            startRequestTask(context, params, true, callable, SdkConfigManager.getInstanse().getAccountUrl() + FORCE_VERIFY_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取当前登陆过的设备列表
     *
     * @param context
     * @param user
     * @param callable
     */
    public static void getLoginDeviceList(Activity context, UserBean user, Callable<String> callable) {
        // The callable is typed Callable<String> because startRequestTaskOut delivers the raw
        // reply, so the caller has to parse and decrypt the device list itself.
        try {
            Map params = new HashMap();
            params.put("game", SdkConfigManager.getInstanse().getGame());
            params.put("channelNo", SdkConfigManager.getInstanse().getChannelNo());
            params.put("sid", user.getSid());
            params.put("token", user.getToken());
            params.put("deviceId", SdkConfigManager.getInstanse().getLtDeviceUUID(context));
            params.put("deviceType", SdkConfigManager.getInstanse().getLtDeviceName());
            params.put("os", "1");
            startRequestTaskOut(context, params, true, callable, SdkConfigManager.getInstanse().getAccountUrl() + GET_LOGIN_DEVICE_LIST);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 强制激活
     *
     * @param context
     * @param user
     * @param key
     * @param callable
     */
    public static void forceActivate(Activity context, UserBean user, String key, Callable<BaseBean> callable) {
        try {
            // The key argument is sent as "key" next to the session fields; a setup exception is
            // printed and no callback follows.
            Map map = new HashMap();
            map.put("username", user.getUsername());
            map.put("sid", user.getSid());
            map.put("game", SdkConfigManager.getInstanse().getGame());
            map.put("channelNo", SdkConfigManager.getInstanse().getChannelNo());
            map.put("loginAccess", user.getLoginAccess());
            map.put("key", key);
            startRequestTask(context, map, true, callable, SdkConfigManager.getInstanse().getAccountUrl() + FORCE_ACTIVATE_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Convenience overload that always shows the progress tip.
     */
    private static void startRequestTask(Activity context, Map params, Callable<BaseBean> callable, String url) {
        startRequestTask(context, params, true, callable, url);
    }

    /**
     * 对外的请求
     *
     * @param context
     * @param params
     * @param isShowTip
     * @param callable
     * @param url
     */
    public static void startRequestTaskOut(final Activity context, Map params, final boolean isShowTip, final Callable callable, String url) {
        // The callable receives the reply exactly as HttpUtilsNew returns it, including an empty
        // result; an exception thrown by the callable itself is caught here and shown as a
        // data-format toast.
        if (isShowTip) {
            ProgressUtil.showTip(context, "");
        }
        HttpUtilsNew.asyncPostJson(url, params, new Callable<String>() {
            @Override
            public void call(String result) {
                try {
                    if (isShowTip) {
                        ProgressUtil.dismiss();
                    }
                    callable.call(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, ResUtil.getString(context, ResId.string.lt_data_format_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shared dispatcher for most account requests: on any failure it shows a toast and does not
     * call the callable, so the callable only ever receives a non-null BaseBean.
     */
    public static void startRequestTask(final Activity context, Map params, final boolean isShowTip, final Callable callable, String url) {
        if (isShowTip) {
            ProgressUtil.showTip(context, "");
        }
        HttpUtilsNew.asyncPostJson(url, params, new Callable<String>() {
            @Override
            public void call(String result) {
                try {
                    if (isShowTip) {
                        ProgressUtil.dismiss();
                    }
                    // An empty reply gives the network-abnormal text with "(-1001)" appended, for
                    // example "...(-1001)", and no callback.
                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(context, ResUtil.getString(context, ResId.string.lt_network_abnormal_msg) + "(-1001)", Toast.LENGTH_SHORT).show();
                    } else if (result.contains("您当前网络不佳，请稍后再试")) {
                        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                    } else {
                        // Parsed with the shared JsonUtil instance; a null bean means the reply
                        // could not be mapped and ends in a format toast.
                        BaseBean baseBean = JsonUtil.getInstance().fromJson(result, BaseBean.class);
                        if (baseBean == null) {
                            Toast.makeText(context, ResUtil.getString(context, ResId.string.lt_data_format_msg), Toast.LENGTH_SHORT).show();
                        } else {
                            // Non-blank data is AES-decrypted and written back, so the callable
                            // sees plaintext in getData(); blank or null data is passed on
                            // untouched.
                            if (!PreCheck.isAnyBlankOrNull(baseBean.getData())) {
                                //解密
                                String data = AesUtil.decrypt(baseBean.getData());
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "解密后的data：" + data);
                                baseBean.setData(data);
                            }
                            callable.call(baseBean);
                        }
                    }
                } catch (Exception e) {
                    // Catches decryption or parse errors and also exceptions thrown from inside
                    // callable.call, and reports all of them with the same data-format toast.
                    e.printStackTrace();
                    Toast.makeText(context, ResUtil.getString(context, ResId.string.lt_data_format_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * 登录请求，网络不佳时依次切换到备用登录地址重试
     */
    private static void loginRequestTask(final Activity context, final Map params, final boolean isShowTip, final Callable callable, final String url, final int urlRetry) {
        // Login dispatcher using asyncPostNew; unlike startRequestTask, it always invokes the
        // callable, either with null, with a synthetic bean or with the parsed bean.
        if (isShowTip) {
            ProgressUtil.showTip(context, "");
        }
        HttpUtilsNew.asyncPostNew(url, params, new Callable<String>() {
            @Override
            public void call(String result) {
                if (isShowTip) {
                    ProgressUtil.dismiss();
                }
                // An empty reply shows a toast and calls back with null, so login callers must
                // handle a null result.
                if (TextUtils.isEmpty(result)) {
                    Toast.makeText(context, "您当前网络不佳，请稍后再试", Toast.LENGTH_SHORT).show();
                    callable.call(null);
                } else if (result.contains("您当前网络不佳，请稍后再试")) {
                    // A login-retry setting of "2" disables the host fallback and returns at once
                    // a bean with status "-1001" and the server message.
                    if ("2".equals(SdkConfigManager.getInstanse().getLoginRetry())) {
                        BaseBean baseBean = new BaseBean();
                        baseBean.setMessage(result);
                        baseBean.setStatus("-1001");
                        callable.call(baseBean);
                    } else {
                        // Example: the first attempt posts to loginUrl+"/sdk/v3-3/pwd_login.do"
                        // with urlRetry 0; on a poor-network reply, the prefix is replaced by
                        // backup host 1 and urlRetry becomes 1, then by backup host 2 with
                        // urlRetry 2, and a third such reply yields the "-1001" bean, so at most
                        // three attempts are made and each one shows the tip again.
                        if (urlRetry == 0) {
                            // String.replace swaps every occurrence of the base; if the URL does
                            // not contain that base, as can happen with a caller-built URL, it
                            // comes back unchanged and the same URL is posted again.
                            String backUrl = url.replace(SdkConfigManager.getInstanse().getLoginUrl(), SdkConfigManager.getInstanse().getBackupLoginUrl1());
                            loginRequestTask(context, params, isShowTip, callable, backUrl, 1);
                        } else if (urlRetry == 1) {
                            String backUrl = url.replace(SdkConfigManager.getInstanse().getBackupLoginUrl1(), SdkConfigManager.getInstanse().getBackupLoginUrl2());
                            loginRequestTask(context, params, isShowTip, callable, backUrl, 2);
                        } else {
                            BaseBean baseBean = new BaseBean();
                            baseBean.setMessage(result);
                            baseBean.setStatus("-1001");
                            callable.call(baseBean);
                        }
                    }
                } else {
                    try {
                        // Uses a new Gson here rather than JsonUtil; a null bean calls back with
                        // null.
                        BaseBean baseBean = new Gson().fromJson(result, BaseBean.class);
                        if (baseBean == null) {
                            callable.call(null);
                        } else {
                            if (!PreCheck.isAnyBlankOrNull(baseBean.getData())) {
                                //解密
                                String data = AesUtil.decrypt(baseBean.getData());
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "解密后的data：" + data);
                                baseBean.setData(data);
                            }
                            callable.call(baseBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callable.call(null);
                    }
                }
            }
        });

    }

    /**
     * Path suffix read through AesUtil.decrypt before it is appended to the login base URL.
     */
    public static final String AUTH_LOGIN_URL = "";
    /**
     * 授权登录
     */
    public static void authLogin(final Activity context, String authCode,UserBean user,final boolean isShowTip,final Callable callable){
        try {
            // The tip is shown before the null-user check, which is why that early return must
            // dismiss it again.
            if (isShowTip) {
                ProgressUtil.showTip(context, "");
            }
            if (user==null){
                if (isShowTip) {
                    ProgressUtil.dismiss();
                }
                // A null user gives status "-1001" with an empty message and sends no request.
                callBackFailed("-1001","",callable);
                return;
            }
            String url =SdkConfigManager.getInstanse().getLoginUrl()+ AesUtil.decrypt(AUTH_LOGIN_URL);
            Map<String,Object> params=new HashMap<>();
            params.put("authCode",authCode);
            params.put("toSid",user.getSid());
            params.put("loginToken",user.getToken());
            params.put("game", SdkConfigManager.getInstanse().getGame());
            params.put("channelNo", SdkConfigManager.getInstanse().getChannelNo());
            // Uses the no-argument getSerialno overload, unlike the login methods, which pass the
            // context.
            params.put("serial",PhoneUtil.getSerialno());
            params.put("os", "1");
            params.put("versionCode", ApkUtil.getVersionCode(context));
            params.put("versionName", ApkUtil.getVersionName(context));
            HttpUtilsNew.asyncPostNew(url, params, new Callable<String>() {
                @Override
                public void call(String result) {
                    if (isShowTip) {
                        ProgressUtil.dismiss();
                    }
                    // Each failure gets its own status so callers can tell them apart: "-1002"
                    // empty reply, "-1003" poor network, "-1004" null bean, "-1005" parse or
                    // decrypt error, and "-1006" an exception while the request is being prepared.
                    if (TextUtils.isEmpty(result)) {
                        callBackFailed("-1002", ResUtil.getString(context, ResId.string.lt_network_abnormal_msg), callable);
                    } else if (result.contains("您当前网络不佳，请稍后再试")) {
                        callBackFailed("-1003","您当前网络不佳，请稍后再试",callable);
                    } else {
                        try {
                            BaseBean baseBean = new Gson().fromJson(result, BaseBean.class);
                            if (baseBean == null) {
                                callBackFailed("-1004",ResUtil.getString(context, ResId.string.lt_data_format_msg),callable);
                            } else {
                                if (!PreCheck.isAnyBlankOrNull(baseBean.getData())) {
                                    //解密
                                    String data = AesUtil.decrypt(baseBean.getData());
                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "解密后的data：" + data);
                                    baseBean.setData(data);
                                }
                                // On success the bean's data is already decrypted; the status the
                                // server sent is passed through untouched for the caller to
                                // interpret.
                                callable.call(baseBean);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callBackFailed("-1005", ResUtil.getString(context, ResId.string.lt_data_format_msg), callable);
                        }
                    }
                }
            });
        }catch (Exception e){
            BaseUtil.logErrorMsg(ConstantUtil.TAG,"");
            callBackFailed("-1006", ResUtil.getString(context, ResId.string.lt_data_format_msg), callable);
            e.printStackTrace();
        }
    }

    /**
     * Asks the server whether authorization login should be offered; the callable always receives
     * a Boolean, and every failure path maps to false.
     */
    public static void   toggleShowAuthLogin(final Activity context,UserBean user,final boolean isShowTip,final Callable callable){
        try {
            if (isShowTip) {
                ProgressUtil.showTip(context, "");
            }
            if (user==null){
                if (isShowTip) {
                    ProgressUtil.dismiss();
                }
               callBackBoolean(false,callable);
                return;
            }
            // A configured showAuthLogin URL takes precedence; only when it is blank or missing is
            // the decrypted constant used, and in that case it is used as the whole URL with no
            // base prefix.
            String url = SdkConfigManager.getInstanse().getUrlApi("showAuthLogin");

            if (PreCheck.isAnyBlankOrNull(url)) {
                url = AesUtil.decrypt(SHOW_AUTH_LOGIN_URL);
            }
            Map<String,Object> params=new HashMap<>();
            params.put("sid",user.getSid());
            // This endpoint takes the game under "gameCode" rather than "game", and the request
            // goes through asyncPostJson, not asyncPostNew.
            params.put("gameCode", SdkConfigManager.getInstanse().getGame());
            HttpUtilsNew.asyncPostJson(url, params, new Callable<String>() {
                @Override
                public void call(String result) {
                    if (isShowTip) {
                        ProgressUtil.dismiss();
                    }
                    if (TextUtils.isEmpty(result)) {
                        callBackBoolean(false,callable);
                    } else if (result.contains("您当前网络不佳，请稍后再试")) {
                        callBackBoolean(false,callable);
                    } else {
                        try {
                            BaseBean baseBean = new Gson().fromJson(result, BaseBean.class);
                            if (baseBean == null) {
                                callBackBoolean(false,callable);
                             } else {
                                if (!PreCheck.isAnyBlankOrNull(baseBean.getData())) {
                                    //解密
                                    String data = AesUtil.decrypt(baseBean.getData());
                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "" + data);
                                    // The decrypted data is read as a generic map; if the data
                                    // yields no map, the lookup throws, the catch below handles
                                    // it, and the result is false.
                                    Map<String,Object>snsMap= new Gson().fromJson(data,Map.class);
                                    // String.valueOf accepts both a JSON boolean and the string
                                    // "true"; for example, qualify true or "true" gives true,
                                    // while a missing key becomes "null" and gives false.
                                    boolean qualify = "true".equals(String.valueOf(snsMap.get("qualify")));
                                    callBackBoolean(qualify,callable);
                                } else {
                                    callBackBoolean(false,callable);
                                }
                            }
                        } catch (Exception e) {
                            BaseUtil.logErrorMsg(ConstantUtil.TAG,"");
                            e.printStackTrace();
                            callBackBoolean(false,callable);
                        }
                    }

                }
            });
        }catch (Exception e){
            BaseUtil.logErrorMsg(ConstantUtil.TAG,"");
            callBackBoolean(false,callable);
            e.printStackTrace();
        }
    }


    /**
     * 授权登录的回调
     * @param status
     * @param message
     * @param callable
     */
    private static void callBackFailed(String status,String message,Callable callable){
        // Wraps a failure into a BaseBean with the given status and message; a null callable is
        // ignored, and an exception from the callable is logged instead of propagating to the
        // network callback.
        try {
            if (callable!=null){
                BaseBean baseBean=new BaseBean();
                baseBean.setMessage(message);
                baseBean.setStatus(status);
                callable.call(baseBean);
            }
        }catch (Exception e){
            BaseUtil.logErrorMsg(ConstantUtil.TAG,"回调外部失败");
            e.printStackTrace();
        }
    }

    /**
     * Delivers the result as a boxed Boolean; a null callable is ignored and exceptions from the
     * callable are only logged.
     */
    private static void callBackBoolean(boolean result,Callable callable){
        try {
            if (callable!=null){
                callable.call(result);
            }
        }catch (Exception e){
            BaseUtil.logErrorMsg(ConstantUtil.TAG,"回调外部失败");
            e.printStackTrace();
        }
    }
}
