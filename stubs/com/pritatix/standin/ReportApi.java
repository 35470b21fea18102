package com.pritatix.standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stand-in's analytics endpoint: keeps every event posted to it.
 */
public class ReportApi {
    public static final List<Map<String, Object>> EVENTS = new CopyOnWriteArrayList<>();

    static void register(StandInServer server) {
        server.register("/report", params -> {
            EVENTS.add(params);
            return StandInServer.ok(null);
        });
    }
}
