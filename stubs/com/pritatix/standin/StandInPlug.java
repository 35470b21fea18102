package com.pritatix.standin;

import android.content.Context;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.HttpUtilsNew;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the third-party SDKs the SDK reaches through plugs (TapTap, QQ, WeChat sign-in and
 * the like), which are not part of this build: no outside service, the user is signed in at once.
 * The param's "type" picks the behaviour; so far TapTap sign-in.
 * Sign-in ("tapLogin"): this install's stand-in third-party id (made once) is posted to the login
 * server at the path of the param's "<type>Url", like the SDK's logins; the answer map is
 * status, data (decrypted for 0 and 15003, else as the server sent it) and msg.
 */
public class StandInPlug extends ToolPlug {

    /** One thing the plug does for a call. */
    interface Behaviour {
        void run(Context context, Map<String, Object> param, Callable<Object> callable);
    }

    private final Map<String, Behaviour> mBehaviours = new HashMap<>();

    public StandInPlug() {
        mBehaviours.put("tapLogin", this::signIn);
    }

    @Override
    public void start(Context context, Callable<Object> callable, String param) {
        Map<String, Object> map = JsonUtil.fromJson(param);
        Behaviour behaviour = map == null ? null : mBehaviours.get(String.valueOf(map.get("type")));
        if (behaviour == null) {
            callable.call(answer("-1", "", "不支持的调用：" + param));
            return;
        }
        behaviour.run(context, map, callable);
    }

    private void signIn(Context context, Map<String, Object> param, final Callable<Object> callable) {
        String type = String.valueOf(param.get("type"));
        Map<String, Object> form = new HashMap<>();
        form.put("unionId", thirdPartyId(context, type));
        form.put("type", type);
        form.put("game", SdkConfigManager.getInstanse().getGame());
        form.put("serial", PhoneUtil.getUniqueSerial(context));
        String url = SdkConfigManager.getInstanse().getLoginUrl() + param.get(type + "Url");
        HttpUtilsNew.asyncPostNew(url, form, new Callable<String>() {
            @Override
            public void call(String result) {
                BaseBean bean = null;
                try {
                    bean = JsonUtil.getInstance().fromJson(result, BaseBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bean == null) {
                    callable.call(answer("-1", "", result));
                    return;
                }
                String data = bean.getData();
                if ("0".equals(bean.getStatus()) || "15003".equals(bean.getStatus())) {
                    data = AesUtil.decrypt(data);
                }
                callable.call(answer(bean.getStatus(), data, bean.getMessage()));
            }
        });
    }

    /** The id the third party knows this install's user by, made once per type. */
    private static String thirdPartyId(Context context, String type) {
        String key = "standin_" + type + "_id";
        String id = (String) SharedPreferencesUtil.get(context, key, "");
        if (id.isEmpty()) {
            id = type + "-" + UUID.randomUUID();
            SharedPreferencesUtil.put(context, key, id);
        }
        return id;
    }

    private static String answer(String status, String data, String msg) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("status", status);
        map.put("data", data);
        map.put("msg", msg);
        return JsonUtil.getInstance().toJson(map);
    }
}
