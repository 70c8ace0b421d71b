package com.ss.android.socialbase.downloader.exception;

/** Stand-in (downloader): a reply with an HTTP error status. */
public class DownloadHttpException extends BaseException {
    private final int httpStatusCode;

    public DownloadHttpException(int errorCode, int httpStatusCode, String errorMessage) {
        super(errorCode, errorMessage);
        this.httpStatusCode = httpStatusCode;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}
