package com.meituan.robust;

/** Stand-in (hot-patch runtime): asks the installed redirect, if any, to answer a method call. */
public class PatchProxy {
    public static PatchProxyResult proxy(Object[] args, Object self, ChangeQuickRedirect redirect, boolean isStatic,
            String methodId) {
        PatchProxyResult result = new PatchProxyResult();
        if (redirect != null && redirect.isSupported(methodId, args)) {
            result.isSupported = true;
            result.result = redirect.accessDispatch(methodId, isStatic ? null : self, args);
        }
        return result;
    }
}
