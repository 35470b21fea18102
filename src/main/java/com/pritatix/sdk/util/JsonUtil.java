package com.pritatix.sdk.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class JsonUtil {
    // Whole numbers in untyped JSON stay whole (status 0 reads back as "0", not "0.0").
    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .disableHtmlEscaping()
            .create();

    public static Gson getInstance() {
        return GSON;
    }

    /**
     * A JSON object as a map; null for blank or unparseable text.
     */
    public static Map<String, Object> fromJson(String json) {
        try {
            return GSON.fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "json解析失败：" + json);
            return null;
        }
    }
}
