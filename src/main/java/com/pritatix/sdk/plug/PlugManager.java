package com.pritatix.sdk.plug;

import android.content.Context;

import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The plugs of the SDK config: key "plugs", a comma-separated list of tag:className. A class may
 * stand under several tags; it is created and inited once.
 */
public class PlugManager {
    private static final PlugManager INSTANCE = new PlugManager();
    private final Map<String, ToolPlug> mPlugs = new LinkedHashMap<>();

    public static PlugManager getInstance() {
        return INSTANCE;
    }

    /**
     * Creates and inits the plugs named in the config; a class that cannot be loaded is skipped.
     */
    public synchronized void loadPlugs(Context context) {
        mPlugs.clear();
        String plugs = PropertiesUtil.getPropertiesValue("plugs");
        if (PreCheck.isAnyBlankOrNull(plugs)) {
            return;
        }
        Map<String, ToolPlug> byClass = new LinkedHashMap<>();
        for (String entry : plugs.split(",")) {
            String[] tagAndClass = entry.trim().split(":");
            if (tagAndClass.length != 2) {
                continue;
            }
            String className = tagAndClass[1].trim();
            try {
                ToolPlug plug = byClass.get(className);
                if (plug == null) {
                    plug = (ToolPlug) Class.forName(className).getDeclaredConstructor().newInstance();
                    plug.init(context);
                    byClass.put(className, plug);
                }
                mPlugs.put(tagAndClass[0].trim(), plug);
            } catch (Exception e) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "插件加载失败 " + entry + "：" + e);
            }
        }
    }

    public synchronized boolean isPlugSupport(String tag) {
        return tag != null && mPlugs.containsKey(tag);
    }

    /**
     * The plug registered under the tag, null when there is none.
     */
    public synchronized ToolPlug getPlug(String tag) {
        return tag == null ? null : mPlugs.get(tag);
    }

    /**
     * Every loaded plug once, for the lifecycle calls.
     */
    public synchronized Collection<ToolPlug> getPlugs() {
        List<ToolPlug> plugs = new ArrayList<>();
        for (ToolPlug plug : mPlugs.values()) {
            if (!plugs.contains(plug)) {
                plugs.add(plug);
            }
        }
        return plugs;
    }
}
