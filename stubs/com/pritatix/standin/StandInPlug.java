package com.pritatix.standin;

import android.app.AlertDialog;
import android.content.Context;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.HttpUtilsNew;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for the third-party SDKs the SDK reaches through plugs (TapTap, QQ and WeChat sign-in,
 * payment, the social/leaderboard platform, ads), which are not part of this build: no outside
 * service, the user signs in, pays or watches at once. start's param "type" picks the behaviour;
 * the Pay and Ads subclasses (tags of their own) do one thing whatever the param.
 * Sign-in ("tapLogin", "qqLogin", "wxLogin"): this install's stand-in third-party id (made once
 * per type) is posted to the login server at the path of the param's "<type>Url", like the SDK's
 * logins; the answer map is status, data (decrypted for 0 and 15003, else as the server sent it)
 * and msg.
 * Pay: the order back with its orderId, unpaid (status "1") unless a test set it paid.
 * Ads: a dialog shows the param's ad; watched answers "0", skipped "1", the param with "rewarded".
 * Platform calls: share/invite/request answer their input; connect/disconnect keep the connection;
 * the scores submitted are the ones the leaderboard shows, best first; achievement steps add up;
 * getChannelExtInfo answers the state of that type (connected, scores, achievements).
 * Answers other than sign-in have PritatixSDK.result's shape.
 */
public class StandInPlug extends ToolPlug {

    /** One thing the plug does for a call. */
    interface Behaviour {
        void run(Context context, Map<String, Object> param, Callable<Object> callable);
    }

    private static boolean sPaid;
    private final Map<String, Behaviour> mBehaviours = new HashMap<>();
    /** The behaviour of every start (subclasses), else the param's "type" picks it. */
    String mType;
    private int mOrders;
    private boolean mConnected;
    private final Map<String, List<Long>> mScores = new TreeMap<>();
    private final Map<String, Integer> mAchievements = new TreeMap<>();

    public StandInPlug() {
        mBehaviours.put("tapLogin", this::signIn);
        mBehaviours.put("qqLogin", this::signIn);
        mBehaviours.put("wxLogin", this::signIn);
        mBehaviours.put("pay", this::pay);
        mBehaviours.put("ad", this::showAd);
    }

    /** The payment plug (the config's payPlug tag). */
    public static class Pay extends StandInPlug {
        public Pay() {
            mType = "pay";
        }
    }

    /** The ad plug. */
    public static class Ads extends StandInPlug {
        public Ads() {
            mType = "ad";
        }
    }

    /** Whether payments from now on are paid (only tests set it; unpaid otherwise). */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    @Override
    public void start(Context context, Callable<Object> callable, String param) {
        Map<String, Object> map = JsonUtil.fromJson(param);
        Behaviour behaviour = map == null ? null : mBehaviours.get(mType != null ? mType : String.valueOf(map.get("type")));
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

    private void pay(Context context, Map<String, Object> order, Callable<Object> callable) {
        order.remove("sid");
        if (order.get("orderId") == null) {
            order.put("orderId", "standin-" + (++mOrders));
        }
        order.put("paid", sPaid);
        callable.call(PritatixSDK.result(sPaid ? "0" : "1", sPaid ? "支付成功" : "未支付", JsonUtil.getInstance().toJson(order)));
    }

    private void showAd(Context context, final Map<String, Object> param, final Callable<Object> callable) {
        new AlertDialog.Builder(context).setTitle("广告").setMessage("正在播放广告 " + param.get("adId")).setCancelable(false)
                .setPositiveButton("看完了", (dialog, which) -> adResult(param, true, callable))
                .setNegativeButton("跳过", (dialog, which) -> adResult(param, false, callable)).show();
    }

    private static void adResult(Map<String, Object> param, boolean watched, Callable<Object> callable) {
        param.put("rewarded", watched);
        callable.call(PritatixSDK.result(watched ? "0" : "1", watched ? "广告已看完" : "广告已跳过", JsonUtil.getInstance().toJson(param)));
    }

    @Override
    public void share(Context context, String info, Callable<String> callable) {
        callable.call(PritatixSDK.result("0", "分享成功", info));
    }

    @Override
    public void invite(Context context, String info, Callable<String> callable) {
        callable.call(PritatixSDK.result("0", "邀请已发送", info));
    }

    @Override
    public void connect(Context context, Callable<Integer> callable) {
        mConnected = true;
        callable.call(0);
    }

    /** -1 when not connected. */
    @Override
    public void disconnect(Context context, Callable<Integer> callable) {
        callable.call(mConnected ? 0 : -1);
        mConnected = false;
    }

    @Override
    public void submitScore(Context context, String boardId, long score) {
        List<Long> scores = mScores.get(boardId);
        if (scores == null) {
            mScores.put(boardId, scores = new ArrayList<>());
        }
        scores.add(score);
        Collections.sort(scores, Collections.reverseOrder());
    }

    @Override
    public void showLeaderboards(Context context) {
        show(context, "排行榜", mScores);
    }

    @Override
    public void unlockAchievement(Context context, String achievementId, int step) {
        mAchievements.merge(achievementId, step, Integer::sum);
    }

    @Override
    public void showAchievements(Context context) {
        show(context, "成就", mAchievements);
    }

    /** One line a key: "key: value". */
    private static void show(Context context, String title, Map<String, ?> entries) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, ?> entry : entries.entrySet()) {
            text.append(text.length() > 0 ? "\n" : "").append(entry.getKey()).append(": ").append(entry.getValue());
        }
        new AlertDialog.Builder(context).setTitle(title).setMessage(text.length() > 0 ? text : "暂无").setPositiveButton("关闭", null).show();
    }

    @Override
    public void request(Context context, String info, Callable<String> callable) {
        callable.call(PritatixSDK.result("0", "请求完成", info));
    }

    @Override
    public void getChannelExtInfo(Context context, String type, Callable<String> callable) {
        Map<String, Object> state = new HashMap<>();
        state.put("connected", mConnected);
        state.put("scores", mScores);
        state.put("achievements", mAchievements);
        callable.call(state.containsKey(type) ? PritatixSDK.result("0", type, JsonUtil.getInstance().toJson(state.get(type)))
                : PritatixSDK.failure("没有该信息：" + type));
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
