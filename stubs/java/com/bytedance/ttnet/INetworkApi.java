package com.bytedance.ttnet;

import app.base.NetHeader;
import app.base.TypedBody;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.ExtraInfo;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.ttnet.http.RequestContext;
import java.util.List;
import java.util.Map;

/** Stand-in (network stack): the streamed GET that DownloadHttpService makes; maxLength is not used. */
public interface INetworkApi {
    @GET
    Call<TypedBody> downloadFile(@AddCommonParam boolean addCommonParam, int maxLength, @Url String url,
            @QueryMap Map<String, String> queryMap, @HeaderList List<NetHeader> headers,
            @ExtraInfo RequestContext requestContext);
}
