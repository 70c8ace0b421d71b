package com.bytedance.retrofit2;

import app.base.NetHeader;
import app.base.NetResponse;
import app.base.TypedBody;
import com.bytedance.retrofit2.http.ExtraInfo;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.Query;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.ttnet.http.RequestContext;
import com.google.gson.Gson;
import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (network stack): one request of a {@link Retrofit} interface method, run over
 * HttpURLConnection by {@link #execute()}. A TypedBody result streams the response, error
 * replies included, at most at the throttle speed when one is set; any other result type is
 * parsed from JSON with Gson, and is null for an error reply.
 */
public class Call<T> {
    private final String baseUrl;
    private final Method method;
    private final Object[] args;
    private volatile HttpURLConnection connection;
    private volatile boolean canceled;
    private volatile long throttleNetSpeed;

    Call(String baseUrl, Method method, Object[] args) {
        this.baseUrl = baseUrl;
        this.method = method;
        this.args = args;
    }

    @SuppressWarnings("unchecked")
    public NetResponse<T> execute() throws IOException {
        String path = method.getAnnotation(GET.class).value();
        StringBuilder query = new StringBuilder();
        List<NetHeader> headers = new ArrayList<>();
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation a : annotations[i]) {
                if (a instanceof Url) {
                    path = (String) args[i];
                } else if (a instanceof Query) {
                    addQuery(query, ((Query) a).value(), args[i]);
                } else if (a instanceof QueryMap) {
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) args[i]).entrySet()) addQuery(query, e.getKey(), e.getValue());
                } else if (a instanceof HeaderList) {
                    headers.addAll((List<NetHeader>) args[i]);
                } else if (a instanceof ExtraInfo) {
                    throttleNetSpeed = ((RequestContext) args[i]).throttle_net_speed;
                }
            }
        }
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + path + query).openConnection();
        connection = c;
        if (canceled) throw new IOException("Canceled");
        for (NetHeader h : headers) {
            if (h != null) c.setRequestProperty(h.getName(), h.getValue());
        }
        int code = c.getResponseCode();
        List<NetHeader> responseHeaders = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : c.getHeaderFields().entrySet()) {
            if (e.getKey() == null) continue;
            for (String value : e.getValue()) responseHeaders.add(new NetHeader(e.getKey(), value));
        }
        InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
        if (in == null) in = new ByteArrayInputStream(new byte[0]);
        Type type = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
        Object body = null;
        if (type == TypedBody.class) {
            body = new TypedBody(new Throttled(in));
        } else if (code < 400) {
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                body = new Gson().fromJson(reader, type);
            }
        }
        return new NetResponse<>(code, responseHeaders, (T) body);
    }

    private static void addQuery(StringBuilder query, Object name, Object value) {
        if (value == null) return;
        query.append(query.length() == 0 ? '?' : '&')
                .append(URLEncoder.encode(String.valueOf(name), StandardCharsets.UTF_8)).append('=')
                .append(URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8));
    }

    /** Changes the speed of a running transfer, in bytes a second; 0 lifts the limit. */
    public void setThrottleNetSpeed(long speed) {
        throttleNetSpeed = speed;
    }

    public void cancel() {
        canceled = true;
        HttpURLConnection c = connection;
        if (c != null) c.disconnect();
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Reads no faster than the call's throttle speed, counted from the last change of speed. */
    private class Throttled extends FilterInputStream {
        private long speed;
        private long since;
        private long bytes;

        Throttled(InputStream in) {
            super(in);
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            long limit = throttleNetSpeed;
            if (limit != speed) {
                speed = limit;
                since = System.nanoTime();
                bytes = 0;
            }
            if (limit > 0) len = (int) Math.min(len, Math.max(1, limit / 10));
            int n = super.read(b, off, len);
            if (n > 0 && limit > 0) {
                bytes += n;
                long waitMs = (since + bytes * 1_000_000_000L / limit - System.nanoTime()) / 1_000_000;
                try {
                    if (waitMs > 0) Thread.sleep(waitMs);
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
            return n;
        }
    }
}
