package com.bytedance.ttnet.http;

/** Stand-in (network stack): per-request options. */
public class RequestContext {
    /** Bytes a second the response is read at, 0 for no limit. */
    public long throttle_net_speed;
}
