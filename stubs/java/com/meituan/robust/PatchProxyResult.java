package com.meituan.robust;

/** Stand-in (hot-patch runtime): whether a patch answered, and its answer. */
public class PatchProxyResult {
    public boolean isSupported;
    public Object result;
}
