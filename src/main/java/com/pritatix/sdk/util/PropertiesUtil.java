package com.pritatix.sdk.util;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The SDK config: a properties file in the app's assets, loaded once by the Application.
 */
public class PropertiesUtil {
    public static final String CONFIG_FILE = "pritatix_sdk_config.properties";
    public static final String GAME = "game";
    public static final String CHANNEL_TYPE = "channelType";

    private static final Properties PROPERTIES = new Properties();

    public static synchronized void init(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            PROPERTIES.clear();
            PROPERTIES.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "读取SDK配置失败：" + e.getMessage());
        }
    }

    /**
     * The value of the key, or null when the config has no such key.
     */
    public static String getPropertiesValue(String key) {
        return key == null ? null : PROPERTIES.getProperty(key);
    }
}
