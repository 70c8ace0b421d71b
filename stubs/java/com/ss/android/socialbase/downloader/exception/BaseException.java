package com.ss.android.socialbase.downloader.exception;

/** Stand-in (downloader): why a download failed, as the downloader's error code and message. */
public class BaseException extends Exception {
    private final int errorCode;

    public BaseException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
