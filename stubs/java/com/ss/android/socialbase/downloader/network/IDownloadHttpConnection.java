package com.ss.android.socialbase.downloader.network;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in (downloader): one open HTTP response. */
public interface IDownloadHttpConnection {
    InputStream getInputStream() throws IOException;

    String getResponseHeaderField(String name);

    int getResponseCode() throws IOException;

    void setThrottleNetSpeedWhenRunning(long speed);

    /** Aborts the transfer from another thread. */
    void cancel();

    /** Releases the connection once it is read. */
    void end();
}
