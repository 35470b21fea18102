package com.pritatix.standin;

import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.SdkConfigManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the game's activity ("refined operation") server. The activities come from
 * refined_activities.json, one per scene; a scene whose value is text is answered with that text
 * as the whole body ("" = a blank answer), an unknown scene with status 1. Each player gets their
 * own copy of an activity, whose gift statuses follow the reports and rewards they send. A
 * received random gift (isRandomGift 2) is replaced by the next gift of the activity's
 * randomPool. Every ${img}/NAME.png of the data is served as a one-colour placeholder picture.
 */
public class RefinedApi {
    static final String DATA_FILE = "stubs/com/pritatix/standin/refined_activities.json";
    /** Every activity request's params, in order. */
    public static final List<Map<String, Object>> INFO_REQUESTS = new CopyOnWriteArrayList<>();
    /** Every gift status reported: userId, giftId, status. */
    public static final List<Map<String, String>> REPORTS = new CopyOnWriteArrayList<>();
    private static final Map<String, Map<String, Object>> PLAYER_ACTIVITIES = new ConcurrentHashMap<>();
    private static Map<String, Object> sScenes;

    static void register(StandInServer server) throws Exception {
        String base = String.valueOf(SdkConfigManager.getInstanse().getPlugConfig("refinedOperation").get("refinedUrl"));
        String data = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)
                .replace("${img}", base + "/refined/img");
        sScenes = StandInServer.GSON.fromJson(data, new TypeToken<Map<String, Object>>() {}.getType());
        Matcher image = Pattern.compile("/refined/img/[\\w.]+\\.png").matcher(data);
        while (image.find()) {
            final byte[] png = png(image.group());
            server.register(image.group(), params -> png);
        }
        server.register("/api/business/v2/activity_info", RefinedApi::activityInfo);
        server.register("/api/business/v2/activity_report", RefinedApi::report);
        server.register("/api/business/v2/get_reward", RefinedApi::reward);
    }

    private static Object activityInfo(Map<String, Object> params) throws Exception {
        INFO_REQUESTS.add(params);
        Object scene = sScenes.get(StandInServer.text(params, "scene"));
        if (scene == null) {
            return StandInServer.fail(1, "当前场景暂无活动");
        }
        if (scene instanceof String) {
            return scene;
        }
        String key = player(params, String.valueOf(((Map<?, ?>) scene).get("activityId")));
        Map<String, Object> answer = copy(PLAYER_ACTIVITIES.computeIfAbsent(key, k -> copy(scene)));
        answer.remove("randomPool");
        return StandInServer.ok(answer);
    }

    @SuppressWarnings("unchecked")
    private static Object report(Map<String, Object> params) throws Exception {
        Map<String, Object> activity = PLAYER_ACTIVITIES.get(player(params, StandInServer.text(params, "activityId")));
        if (activity == null) {
            return StandInServer.fail(1, "活动不存在");
        }
        for (Map<String, Object> info : (List<Map<String, Object>>) params.get("statusInfo")) {
            String giftId = StandInServer.text(info, "giftId");
            String status = StandInServer.text(info, "status");
            REPORTS.add(Map.of("userId", StandInServer.text(params, "userId"), "giftId", giftId, "status", status));
            Map<String, Object> gift = gift(activity, giftId);
            if (gift != null) {
                gift.put(statusKey(gift), status);
            }
        }
        return StandInServer.ok(null);
    }

    @SuppressWarnings("unchecked")
    private static Object reward(Map<String, Object> params) throws Exception {
        Map<String, Object> activity = PLAYER_ACTIVITIES.get(player(params, StandInServer.text(params, "activityId")));
        Map<String, Object> gift = activity == null ? null : gift(activity, StandInServer.text(params, "giftId"));
        if (gift == null || !"5".equals(gift.get(statusKey(gift)))) {
            return StandInServer.fail(2, "该礼包暂不可领取");
        }
        List<Map<String, Object>> pool = (List<Map<String, Object>>) activity.get("randomPool");
        if ("2".equals(gift.get("isRandomGift")) && pool != null && !pool.isEmpty()) {
            List<Map<String, Object>> gifts = (List<Map<String, Object>>) activity.get("giftList");
            Map<String, Object> next = pool.remove(0);
            gifts.set(gifts.indexOf(gift), next);
            return StandInServer.ok(next);
        }
        gift.put(statusKey(gift), "6");
        return StandInServer.ok(null);
    }

    private static String player(Map<String, Object> params, String activityId) {
        return StandInServer.text(params, "userId") + "|" + StandInServer.text(params, "roleId") + "|" + activityId;
    }

    private static Map<String, Object> copy(Object json) {
        return StandInServer.GSON.fromJson(StandInServer.GSON.toJson(json), new TypeToken<Map<String, Object>>() {}.getType());
    }

    /** The fixed, final or listed gift with this id, null when there is none. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> gift(Map<String, Object> activity, String giftId) {
        List<Object> gifts = new ArrayList<>(Arrays.asList(activity.get("fixedGiftBean"), activity.get("finalGiftBean")));
        gifts.addAll((List<Object>) activity.get("giftList"));
        for (Object item : gifts) {
            Map<String, Object> gift = (Map<String, Object>) item;
            if (gift != null && (giftId.equals(gift.get("giftId")) || giftId.equals(gift.get("finalGiftId")))) {
                return gift;
            }
        }
        return null;
    }

    private static String statusKey(Map<String, Object> gift) {
        return gift.containsKey("finalGiftId") ? "finalGiftStatus" : "giftStatus";
    }

    /** A 64x64 PNG of one colour taken from the path. */
    private static byte[] png(String path) throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, path.hashCode() & 0xFFFFFF);
        image.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
