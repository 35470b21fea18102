/*
 * Answers the login and account endpoints that register maps to handlers, so register must run
 * before any request because it loads the accounts, uplink phones and activation keys from the
 * JSON data file. A sent code is a random six-digit number (100000 to 999999) kept under
 * "type:phone" until one matching use removes it, and it is also kept per phone for lastCode. Each
 * login makes a session under a new random sid with a random token and records the device with its
 * login time. Most handlers find the session by sid and token, while activate matches sid and
 * username. Every registered handler is synchronized on the class, so the shared maps are used by
 * one request at a time.
 */
package com.pritatix.standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the game's login and account server. Accounts (name, password, bound phone, seeded
 * devices), the phones that must verify by uplink SMS and the activation keys come from
 * accounts.json beside this file (read from the project folder). Codes it sends are printed, as an
 * SMS gateway would, and kept as the phone's last code (lastCode). A phone that logs in by code
 * for the first time becomes an account of that name; third-party ids are tied to the account of
 * the phone they are bound with. State lives as long as the process.
 */
public class AccountApi {
    static final String DATA_FILE = "stubs/com/pritatix/standin/accounts.json";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static class Account {
        String username;
        String password;
        String phone;
        List<Map<String, Object>> devices = new ArrayList<>();
        Set<String> unionIds = new HashSet<>();
    }

    private static class Session {
        String username;
        String token;
        String loginAccess;
        String deviceId;
    }

    private static class Data {
        List<Account> accounts = new ArrayList<>();
        List<String> uplinkPhones = new ArrayList<>();
        String uplinkNumber;
        List<String> activationKeys = new ArrayList<>();
    }

    private static Data sData;
    private static final Map<String, Session> SESSIONS = new LinkedHashMap<>();
    /** Open codes by "type:phone"; uplink texts by phone; the last code each phone got. */
    private static final Map<String, String> CODES = new LinkedHashMap<>();
    private static final Map<String, String> UPLINK = new LinkedHashMap<>();
    private static final Map<String, String> OUTBOX = new LinkedHashMap<>();
    private static final Set<String> USED_KEYS = new HashSet<>();

    static void register(StandInServer server) throws Exception {
        sData = StandInServer.GSON.fromJson(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8), Data.class);
        server.register("/aes/message/send_phone_code", AccountApi::sendPhoneCode);
        server.register("/sdk/v3-3/code_login.do", AccountApi::codeLogin);
        server.register("/sdk/v3-3/pwd_login.do", AccountApi::pwdLogin);
        server.register("/sdk/v3-3/check_login.do", AccountApi::checkLogin);
        server.register("/aes/user/my_login_device", AccountApi::deviceList);
        server.register("/aes/user/my_device_del", AccountApi::cancelAuth);
        server.register("/aes/message/send_device_manage_code", AccountApi::sendDeviceCode);
        server.register("/sdk/v3/phone/get_bind_status", AccountApi::bindStatus);
        server.register("/aes/phone/bind", AccountApi::bindPhone);
        server.register("/sdk/v3-3/taptap_login.do", AccountApi::thirdLogin);
        server.register("/sdk/v3-3/qq_login.do", AccountApi::thirdLogin);
        server.register("/sdk/v3-3/wx_login.do", AccountApi::thirdLogin);
        server.register("/sdk/taptap_bind.do", AccountApi::thirdBind);
        server.register("/aes/force/activate", AccountApi::activate);
    }

    /** The last SMS code sent to the phone, null when none was. */
    public static synchronized String lastCode(String phone) {
        return OUTBOX.get(phone);
    }

    private static synchronized String sendPhoneCode(Map<String, Object> p) throws Exception {
        String phone = StandInServer.text(p, "phone");
        String type = StandInServer.text(p, "type");
        if (!phone.matches("1\\d{10}")) {
            return StandInServer.fail(10007, "手机号格式不正确");
        }
        if ("LOGIN_MT".equals(type)) {
            Account bound = byPhone(phone);
            if (bound != null && !phone.equals(bound.username)) {
                return StandInServer.fail(10004, "该手机号绑定的账号名与手机号不一致，请使用账号密码登录");
            }
            if (sData.uplinkPhones.contains(phone)) {
                String content = "DL" + digits();
                UPLINK.put(phone, content);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("content", content);
                data.put("number", sData.uplinkNumber);
                return StandInServer.answer(70023, "请发送短信完成验证", data);
            }
        }
        send(type, phone);
        return StandInServer.ok(null);
    }

    private static synchronized String codeLogin(Map<String, Object> p) throws Exception {
        String phone = StandInServer.text(p, "phone");
        String code = StandInServer.text(p, "code");
        boolean valid = "mo".equals(StandInServer.text(p, "type")) ? code.equals(UPLINK.remove(phone))
                : takeCode("LOGIN_MT", phone, code);
        if (!valid) {
            return StandInServer.fail(10006, "验证码错误，请重新输入");
        }
        return login(phoneAccount(phone), p);
    }

    private static synchronized String pwdLogin(Map<String, Object> p) throws Exception {
        String name = StandInServer.text(p, "username");
        Account account = byName(name) != null ? byName(name) : byPhone(name);
        if (account == null || account.password == null || !account.password.equals(StandInServer.text(p, "password"))) {
            return StandInServer.fail(10001, "账号或密码错误");
        }
        return login(account, p);
    }

    private static synchronized String checkLogin(Map<String, Object> p) throws Exception {
        Session session = session(p, true);
        if (session == null || !session.username.equals(StandInServer.text(p, "username"))) {
            return expired();
        }
        return StandInServer.ok(userData(byName(session.username), StandInServer.text(p, "sid"), session));
    }

    private static synchronized String deviceList(Map<String, Object> p) throws Exception {
        Account account = account(p);
        if (account == null) {
            return expired();
        }
        device(account, StandInServer.text(p, "deviceId")).put("deviceName", StandInServer.text(p, "deviceType"));
        return StandInServer.ok(account.devices);
    }

    /** A bound account needs the code sent by send_device_manage_code (20020 until one is given, 10006 for a wrong one). */
    private static synchronized String cancelAuth(Map<String, Object> p) throws Exception {
        Account account = account(p);
        if (account == null) {
            return expired();
        }
        String code = StandInServer.text(p, "code");
        if (account.phone != null && code.isEmpty()) {
            return StandInServer.fail(20020, "为了账号安全，请先完成短信验证");
        }
        if (account.phone != null && !takeCode("DEVICE_DEL_SET", account.phone, code)) {
            return StandInServer.fail(10006, "验证码错误，请重新输入");
        }
        String target = StandInServer.text(p, "targetDeviceId");
        account.devices.removeIf(d -> target.equals(d.get("deviceId")));
        SESSIONS.values().removeIf(s -> s.username.equals(account.username) && target.equals(s.deviceId));
        return StandInServer.ok(null);
    }

    private static synchronized String sendDeviceCode(Map<String, Object> p) throws Exception {
        Account account = account(p);
        if (account == null) {
            return expired();
        }
        if (account.phone == null) {
            return StandInServer.fail(10008, "账号未绑定手机号");
        }
        send("DEVICE_DEL_SET", account.phone);
        return StandInServer.ok(null);
    }

    private static synchronized String bindStatus(Map<String, Object> p) throws Exception {
        Account account = account(p);
        if (account == null) {
            return expired();
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("isBind", account.phone != null);
        data.put("phone", account.phone);
        return StandInServer.ok(data);
    }

    private static synchronized String bindPhone(Map<String, Object> p) throws Exception {
        Account account = account(p);
        if (account == null) {
            return expired();
        }
        String phone = StandInServer.text(p, "phone");
        Account bound = byPhone(phone);
        if (bound != null && bound != account) {
            return StandInServer.fail(10011, "该手机号已绑定其他账号");
        }
        if (!takeCode("BIND", phone, StandInServer.text(p, "code"))) {
            return StandInServer.fail(10006, "验证码错误，请重新输入");
        }
        account.phone = phone;
        return StandInServer.ok(null);
    }

    /** A third-party id: its account's login, or 15003 with the id until a phone is bound. */
    private static synchronized String thirdLogin(Map<String, Object> p) throws Exception {
        String unionId = StandInServer.text(p, "unionId");
        for (Account account : sData.accounts) {
            if (account.unionIds.contains(unionId)) {
                return login(account, p);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("unionId", unionId);
        data.put("type", StandInServer.text(p, "type"));
        return StandInServer.answer(15003, "请绑定手机号", data);
    }

    private static synchronized String thirdBind(Map<String, Object> p) throws Exception {
        String phone = StandInServer.text(p, "phone");
        if (!takeCode("TAPTAP_BIND", phone, StandInServer.text(p, "code"))) {
            return StandInServer.fail(10006, "验证码错误，请重新输入");
        }
        Account account = phoneAccount(phone);
        account.unionIds.add(StandInServer.text(p, "unionId"));
        return login(account, p);
    }

    /** Each key of the data file activates once. */
    private static synchronized String activate(Map<String, Object> p) throws Exception {
        if (session(p, false) == null) {
            return expired();
        }
        String key = StandInServer.text(p, "key");
        if (!sData.activationKeys.contains(key) || !USED_KEYS.add(key)) {
            return StandInServer.fail(10009, "激活码无效或已被使用");
        }
        return StandInServer.ok(null);
    }

    /** A new session on the device (param "serial"), which joins the account's devices. */
    private static String login(Account account, Map<String, Object> p) throws Exception {
        Session session = new Session();
        session.username = account.username;
        session.token = UUID.randomUUID().toString();
        session.loginAccess = UUID.randomUUID().toString();
        session.deviceId = StandInServer.text(p, "serial");
        String sid = UUID.randomUUID().toString();
        SESSIONS.put(sid, session);
        device(account, session.deviceId).put("loginTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return StandInServer.ok(userData(account, sid, session));
    }

    private static Map<String, Object> userData(Account account, String sid, Session session) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("username", account.username);
        user.put("sid", sid);
        user.put("token", session.token);
        user.put("loginAccess", session.loginAccess);
        user.put("bind", account.phone == null ? "0" : "1");
        user.put("phoneNum", account.phone);
        return user;
    }

    /** The account of the session (sid and token), null when there is none. */
    private static Account account(Map<String, Object> p) {
        Session session = session(p, true);
        return session == null ? null : byName(session.username);
    }

    private static String expired() throws Exception {
        return StandInServer.fail(10002, "登录已失效，请重新登录");
    }

    /** The session of the sid, if the token (or else the username) matches. */
    private static Session session(Map<String, Object> p, boolean byToken) {
        Session session = SESSIONS.get(StandInServer.text(p, "sid"));
        if (session == null || !(byToken ? session.token : session.username).equals(StandInServer.text(p, byToken ? "token" : "username"))) {
            return null;
        }
        return session;
    }

    private static Map<String, Object> device(Account account, String deviceId) {
        for (Map<String, Object> device : account.devices) {
            if (deviceId.equals(device.get("deviceId"))) {
                return device;
            }
        }
        Map<String, Object> device = new LinkedHashMap<>();
        device.put("deviceId", deviceId);
        device.put("deviceName", "Android设备");
        device.put("location", "");
        account.devices.add(device);
        return device;
    }

    private static void send(String type, String phone) {
        String code = digits();
        CODES.put(type + ":" + phone, code);
        OUTBOX.put(phone, code);
        System.out.println("[SMS " + phone + "] 验证码 " + code + "（" + type + "）");
    }

    /** True, and the code is used up, when it is the open code of that type for the phone. */
    private static boolean takeCode(String type, String phone, String code) {
        return !code.isEmpty() && code.equals(CODES.get(type + ":" + phone)) && CODES.remove(type + ":" + phone) != null;
    }

    private static String digits() {
        return String.valueOf(100000 + RANDOM.nextInt(900000));
    }

    private static Account byName(String username) {
        for (Account account : sData.accounts) {
            if (account.username.equals(username)) {
                return account;
            }
        }
        return null;
    }

    private static Account byPhone(String phone) {
        for (Account account : sData.accounts) {
            if (phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    /** The account bound to the phone; a new one named by the phone when there is none. */
    private static Account phoneAccount(String phone) {
        Account account = byPhone(phone);
        if (account == null) {
            account = new Account();
            account.username = phone;
            account.phone = phone;
            sData.accounts.add(account);
        }
        return account;
    }
}
