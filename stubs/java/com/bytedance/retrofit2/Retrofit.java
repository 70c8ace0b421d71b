package com.bytedance.retrofit2;

import java.lang.reflect.Proxy;

/**
 * Stand-in for the host's Retrofit-like network stack: makes an implementation of an annotated
 * interface whose methods return a {@link Call} to this base URL.
 */
public class Retrofit {
    private final String baseUrl;

    public Retrofit(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> new Call<>(baseUrl, method, args));
    }
}
