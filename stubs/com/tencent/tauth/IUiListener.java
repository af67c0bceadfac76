package com.tencent.tauth;

// Stand-in for the QQ SDK's callback (Tencent QQ connect, not served by any registry): the outcome of a QQ sign-in or share.
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
