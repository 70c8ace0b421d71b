package com.ss.android.socialbase.downloader.depend;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/** Stand-in (downloader): the callbacks of one task, called on the main looper; each does nothing here. */
public abstract class AbsDownloadListener {
    public void onStart(DownloadInfo entity) {
    }

    public void onProgress(DownloadInfo entity) {
    }

    public void onPause(DownloadInfo entity) {
    }

    public void onCanceled(DownloadInfo entity) {
    }

    public void onSuccessed(DownloadInfo entity) {
    }

    public void onFailed(DownloadInfo entity, BaseException e) {
    }
}
