/*
 * Copies the access token, expiry and openid from a successful QQ response into the shared
 * ShareManager.qqAuth.
 */
package com.welsara.kk.share;

import android.content.Context;

import org.json.JSONObject;

class TokenAuthListener extends AuthListener {

    TokenAuthListener(ShareManager shareManager, Context context) {
        super(context);
    }

    @Override
    protected void handleResponse(JSONObject response) {
        if (response != null) {
            // All three keys are read before either setter runs, so a missing key throws, is
            // swallowed, and leaves qqAuth unchanged.
            try {
                String token = response.getString("access_token");
                String expiresIn = response.getString("expires_in");
                String openId = response.getString("openid");
                ShareManager.qqAuth.setAccessToken(token, expiresIn);
                ShareManager.qqAuth.setOpenId(openId);
            } catch (Exception e) {
            }
        }
    }
}
