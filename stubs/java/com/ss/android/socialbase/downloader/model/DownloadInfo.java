package com.ss.android.socialbase.downloader.model;

import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.network.IDownloadHttpConnection;
import java.io.File;
import java.util.List;
import org.json.JSONObject;

/**
 * Stand-in (downloader): one task, as it was built and as it runs. Statuses: -4 canceled,
 * -3 succeeded, -2 paused, -1 failed, 3 waiting, 4 downloading.
 */
public class DownloadInfo {
    public static final int STATUS_CANCELED = -4;
    public static final int STATUS_SUCCEEDED = -3;
    public static final int STATUS_PAUSED = -2;
    public static final int STATUS_FAILED = -1;
    public static final int STATUS_WAITING = 3;
    public static final int STATUS_DOWNLOADING = 4;

    public int id;
    public String url;
    public List<String> backUpUrls;
    public String name;
    public String savePath;
    public String md5;
    public int retryCount;
    public int minProgressTimeMsInterval;
    public boolean onlyWifi;
    public volatile long throttleNetSpeed;
    public long expectFileLength;
    public JSONObject setting;
    public volatile AbsDownloadListener listener;

    public volatile int status;
    public volatile String connectionUrl;
    public volatile long curBytes;
    public volatile long totalBytes;
    public volatile BaseException failedException;
    /** The run that may write this task's files; null while none may. */
    public volatile Object worker;
    public volatile IDownloadHttpConnection connection;

    public boolean isDownloadingStatus() {
        return status == STATUS_WAITING || status == STATUS_DOWNLOADING;
    }

    public File getTargetFile() {
        return new File(savePath, name);
    }

    public File getTempFile() {
        return new File(savePath, name + ".tmp");
    }
}
