package com.bytedance.news.common.settings.api;

import org.json.JSONObject;

/** Stand-in (settings framework): the outcome of a {@link RequestService#request()}. */
public class Response {
    public boolean success;
    public SettingsData settingsData;
    public JSONObject vidInfo;
}
