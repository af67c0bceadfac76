package com.baidu.mobstat;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stand-in for the Baidu analytics SDK (not served by any registry): records the app's events in memory and in the log, once the user's consent is given.
public class StatService {
    static final String TAG = "StatService";
    /** The recorded events, oldest first, as "id:label" (a timed event as "id:label:millis"). */
    public static final List<String> events = new ArrayList<>();
    private static final Map<String, Long> startTimes = new HashMap<>();
    private static boolean authorized;

    public static void setAuthorizedState(Context context, boolean state) {
        authorized = state;
    }

    public static void start(Context context) {
        record("start", context.getPackageName());
    }

    public static void onEvent(Context context, String eventId, String label) {
        record(eventId, label);
    }

    public static synchronized void onEventStart(Context context, String eventId, String label) {
        startTimes.put(eventId + ":" + label, SystemClock.elapsedRealtime());
    }

    /** Records the time since the matching onEventStart; without one nothing is recorded. */
    public static synchronized void onEventEnd(Context context, String eventId, String label) {
        Long start = startTimes.remove(eventId + ":" + label);
        if (start != null) {
            record(eventId, label + ":" + (SystemClock.elapsedRealtime() - start));
        }
    }

    private static synchronized void record(String eventId, String label) {
        if (!authorized) return;
        events.add(eventId + ":" + label);
        Log.i(TAG, "event " + eventId + ":" + label);
    }
}
