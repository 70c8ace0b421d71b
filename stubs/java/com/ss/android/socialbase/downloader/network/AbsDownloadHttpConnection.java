package com.ss.android.socialbase.downloader.network;

/** Stand-in (downloader): the base of the connections an IDownloadHttpService returns. */
public abstract class AbsDownloadHttpConnection implements IDownloadHttpConnection {
}
