package com.meituan.robust;

/** Stand-in (hot-patch runtime): a loaded patch that may replace the result of a method. */
public interface ChangeQuickRedirect {
    boolean isSupported(String methodId, Object[] args);

    Object accessDispatch(String methodId, Object self, Object[] args);
}
