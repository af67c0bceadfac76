/*
 * Receives the outcome of a QQ SDK request and, unless cancelled, shows an error as a short toast
 * or passes a successful response on to handleResponse as JSON.
 */
package com.welsara.kk.share;

import android.content.Context;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class AuthListener implements IUiListener {
    /**
     * Set by the first onCancel and never reset, so one cancel silences errors and completions for
     * the rest of this object's life.
     */
    private boolean cancelled;
    private Context context;

    @Override
    public void onCancel() {
        if (!this.cancelled) {
            this.cancelled = true;
        }
    }

    public AuthListener(Context context) {
        this.context = context;
    }

    @Override
    public void onWarning(int code) {
    }

    @Override
    public void onError(UiError uiError) {
        if (!this.cancelled) {
            Toast.makeText(this.context, "code:" + uiError.errorCode + ", msg:" + uiError.errorMessage + ", detail:" + uiError.errorDetail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onComplete(Object response) {
        // The response must be a JSONObject, because the cast below fails for any other type.
        if (!this.cancelled) {
            handleResponse((JSONObject) response);
        }
    }

    // Overridden by subclasses that consume the JSON response
    protected void handleResponse(JSONObject response) {
        throw null;
    }
}
