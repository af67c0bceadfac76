package com.tencent.tauth;

// Stand-in for the QQ SDK's error (Tencent QQ connect, not served by any registry): code, message and detail of a failed request.
public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int code, String message, String detail) {
        this.errorCode = code;
        this.errorMessage = message;
        this.errorDetail = detail;
    }
}
