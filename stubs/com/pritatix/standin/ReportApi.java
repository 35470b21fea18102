package com.pritatix.standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stand-in's analytics endpoint: keeps every event posted to it; and Bugly's upload address
 * (the runner points Bugly at {@code <loginUrl>/bugly}): keeps every upload as it came.
 */
public class ReportApi {
    public static final List<Map<String, Object>> EVENTS = new CopyOnWriteArrayList<>();
    public static final List<byte[]> BUGLY_UPLOADS = new CopyOnWriteArrayList<>();

    static void register(StandInServer server) {
        server.register("/report", params -> {
            EVENTS.add(params);
            return StandInServer.ok(null);
        });
        server.keep("/bugly", BUGLY_UPLOADS);
    }
}
