package com.bytedance.news.common.settings.api;

/** Stand-in (settings framework): fetches the settings of one source. */
public interface RequestService {
    Response request();
}
