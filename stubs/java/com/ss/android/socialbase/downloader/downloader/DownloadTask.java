package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import java.util.List;
import org.json.JSONObject;

/** Stand-in (downloader): builds one task; {@link #download()} hands it to the downloader. */
public class DownloadTask {
    private final Downloader downloader;
    private final DownloadInfo info = new DownloadInfo();
    private String taskKey;

    DownloadTask(Downloader downloader) {
        this.downloader = downloader;
    }

    public DownloadTask url(String url) {
        info.url = url;
        info.connectionUrl = url;
        return this;
    }

    /** A key that names the task in place of its URL. */
    public DownloadTask taskKey(String taskKey) {
        this.taskKey = taskKey;
        return this;
    }

    /** URLs tried in turn when the main one fails. */
    public DownloadTask backUpUrls(List<String> urls) {
        info.backUpUrls = urls;
        return this;
    }

    public DownloadTask name(String name) {
        info.name = name;
        return this;
    }

    public DownloadTask savePath(String savePath) {
        info.savePath = savePath;
        return this;
    }

    public DownloadTask md5(String md5) {
        info.md5 = md5;
        return this;
    }

    public DownloadTask minProgressTimeMsInterval(int ms) {
        info.minProgressTimeMsInterval = ms;
        return this;
    }

    /** How often a URL is tried again after a network error. */
    public DownloadTask retryCount(int count) {
        info.retryCount = count;
        return this;
    }

    public DownloadTask mainThreadListener(AbsDownloadListener listener) {
        info.listener = listener;
        return this;
    }

    /** No monitor runs in this stand-in. */
    public DownloadTask monitorScene(String scene) {
        return this;
    }

    /** No monitor runs in this stand-in. */
    public DownloadTask needSDKMonitor(boolean need) {
        return this;
    }

    /** The length the file must have, checked when the setting force_check_file_length is 1. */
    public DownloadTask expectFileLength(long length) {
        info.expectFileLength = length;
        return this;
    }

    public DownloadTask onlyWifi(boolean onlyWifi) {
        info.onlyWifi = onlyWifi;
        return this;
    }

    /** Bytes a second, 0 for no limit. */
    public DownloadTask throttleNetSpeed(long speed) {
        info.throttleNetSpeed = speed;
        return this;
    }

    public DownloadTask downloadSetting(JSONObject setting) {
        info.setting = setting;
        return this;
    }

    /** Queues the task and returns its id. */
    public int download() {
        info.id = downloader.getDownloadId(taskKey != null && !taskKey.isEmpty() ? taskKey : info.url, info.savePath);
        return downloader.download(info);
    }
}
