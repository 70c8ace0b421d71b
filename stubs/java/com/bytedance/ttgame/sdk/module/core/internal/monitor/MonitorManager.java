package com.bytedance.ttgame.sdk.module.core.internal.monitor;

import org.json.JSONObject;

/** Stand-in (host app): the monitor service; each event is printed as one line. */
public class MonitorManager {
    public static void monitorEvent(String event, JSONObject category, JSONObject metric, JSONObject extra) {
        System.out.println("monitor " + event + " category=" + category + " metric=" + metric + " extra=" + extra);
    }
}
