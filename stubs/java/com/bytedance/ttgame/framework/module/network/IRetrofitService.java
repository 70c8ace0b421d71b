package com.bytedance.ttgame.framework.module.network;

import com.bytedance.retrofit2.Retrofit;

/** Stand-in (host app): the host's network stack, as modules ask for it. */
public interface IRetrofitService {
    Retrofit createNewRetrofit(String baseUrl);
}
