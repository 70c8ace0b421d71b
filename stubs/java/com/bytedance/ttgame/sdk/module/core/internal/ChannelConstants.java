package com.bytedance.ttgame.sdk.module.core.internal;

/** Stand-in (host app): where the SDK server is, set by the system property gsdk.server.url. */
public class ChannelConstants {
    public static String GSDK_SERVER_URL = System.getProperty("gsdk.server.url", "http://127.0.0.1:8000");
}
