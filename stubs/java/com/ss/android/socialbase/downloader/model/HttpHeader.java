package com.ss.android.socialbase.downloader.model;

/** Stand-in (downloader): a header the downloader adds to a request. */
public class HttpHeader {
    public final String name;
    public final String value;

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
