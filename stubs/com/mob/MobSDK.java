package com.mob;

import android.content.Context;
import android.util.Log;

// Stand-in for Mob's base SDK (not served by any registry): holds the app context and the user's privacy consent, which SMSSDK needs before it sends a code.
public class MobSDK {
    static Context context;
    static boolean policyGranted;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        Log.i("MobSDK", "init " + context.getPackageName());
    }

    /** Stores the consent, then runs callback when one is given. */
    public static void submitPolicyGrantResult(boolean granted, Runnable callback) {
        policyGranted = granted;
        if (callback != null) callback.run();
    }

    /** True once init ran and the user agreed to the privacy policy. */
    public static boolean isReady() {
        return context != null && policyGranted;
    }
}
