package com.pritatix.sdk.plug;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Push messages to the game. Messages that come before the game has set its listener (a push
 * click that launched the app) wait for it.
 */
public class LTPush {
    private static Callable<Object> sListener;
    private static final List<String> PENDING = new ArrayList<>();

    public static synchronized void setListener(Callable<Object> listener) {
        sListener = listener;
        if (listener != null) {
            List<String> pending = new ArrayList<>(PENDING);
            PENDING.clear();
            for (String message : pending) {
                listener.call(message);
            }
        }
    }

    /**
     * Hands one push event to the game as {"type","action","data","desc"}; data is the message.
     */
    public static synchronized void notifyGame(String type, String action, String data, String desc) {
        String message;
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("action", action);
            json.put("data", data);
            json.put("desc", desc);
            message = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        BaseUtil.logDebugMsg("com.pritatix.sdk.LTPush", "通知游戏：" + message);
        if (sListener == null) {
            PENDING.add(message);
        } else {
            sListener.call(message);
        }
    }
}
