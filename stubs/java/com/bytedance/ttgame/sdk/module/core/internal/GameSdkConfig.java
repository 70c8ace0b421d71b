package com.bytedance.ttgame.sdk.module.core.internal;

import java.util.UUID;

/** Stand-in (host app): the SDK's configuration; the unique id is made once a process. */
public class GameSdkConfig {
    private static final String UNIQUE_ID = UUID.randomUUID().toString();

    public static String getUniqueId() {
        return UNIQUE_ID;
    }
}
