package com.bytedance.ttgame.framework.module.spi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in (host app): the registry through which the host hands its services to modules. */
public class ModuleManager {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    public static <T> void registerService(Class<T> type, T service) {
        SERVICES.put(type, service);
    }

    public static <T> T getService(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }
}
