package com.bytedance.ttgame.framework.module.network;

import com.bytedance.retrofit2.Retrofit;

/** Stand-in (host app): the host's IRetrofitService, which the host registers with ModuleManager. */
public class RetrofitService implements IRetrofitService {
    @Override
    public Retrofit createNewRetrofit(String baseUrl) {
        return new Retrofit(baseUrl);
    }
}
