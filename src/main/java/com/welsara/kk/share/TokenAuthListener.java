package com.welsara.kk.share;

import android.content.Context;

import org.json.JSONObject;

class TokenAuthListener extends AuthListener {

    TokenAuthListener(ShareManager shareManager, Context context) {
        super(context);
    }

    @Override
    protected void handleResponse(JSONObject jSONObject) {
        String string;
        // All three keys are read before anything is set. A missing key throws and is swallowed,
        // so qqAuth keeps its previous token and openid.
        if (jSONObject != null) {
            try {
                String string2 = jSONObject.getString("access_token");
                String string3 = jSONObject.getString("expires_in");
                string = jSONObject.getString("openid");
                ShareManager.qqAuth.setAccessToken(string2, string3);
                ShareManager.qqAuth.setOpenId(string);
            } catch (Exception unused) {
            }
        }
    }
}
