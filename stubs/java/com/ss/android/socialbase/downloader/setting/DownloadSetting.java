package com.ss.android.socialbase.downloader.setting;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

/** Stand-in (downloader): settings kept by task id; the downloader reads those the task was built with. */
public class DownloadSetting {
    private static final Map<Integer, JSONObject> TASK_SETTINGS = new ConcurrentHashMap<>();

    public static void addTaskDownloadSetting(int id, JSONObject setting) {
        TASK_SETTINGS.put(id, setting);
    }
}
