package com.ss.android.socialbase.downloader.utils;

import com.ss.android.socialbase.downloader.exception.BaseException;

/** Stand-in (downloader): helpers on the downloader's errors. */
public class DownloadUtils {
    /** The code of a download that got no connection or lost it. */
    public static final int ERROR_NETWORK = 1060;

    public static boolean isNetworkError(BaseException e) {
        if (e == null) return false;
        switch (e.getErrorCode()) {
            case ERROR_NETWORK:
            case 1022: case 1023: case 1041: case 1042: case 1048: case 1049: case 1055:
                return true;
            default:
                return false;
        }
    }
}
