package com.ss.android.socialbase.downloader.network;

import com.ss.android.socialbase.downloader.model.HttpHeader;
import java.io.IOException;
import java.util.List;

/** Stand-in (downloader): opens the connections of every download; null when none could be made. */
public interface IDownloadHttpService {
    IDownloadHttpConnection downloadWithConnection(int maxBytes, String url, List<HttpHeader> extraHeaders)
            throws IOException;
}
