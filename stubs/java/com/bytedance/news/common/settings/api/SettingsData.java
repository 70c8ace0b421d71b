package com.bytedance.news.common.settings.api;

import org.json.JSONObject;

/** Stand-in (settings framework): the settings object of a reply; the second argument is not kept. */
public class SettingsData {
    private final JSONObject settings;

    public SettingsData(JSONObject settings, JSONObject extra) {
        this.settings = settings;
    }

    public JSONObject getSettings() {
        return settings;
    }
}
