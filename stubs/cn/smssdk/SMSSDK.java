package cn.smssdk;

import android.util.Log;

import com.mob.MobSDK;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

// Stand-in for Mob's SMS sign-in SDK (not served by any registry): makes a code for the phone, writes it to the log as the SMS would arrive, and reports a submitted code verified only when it matches, through the registered handlers.
public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    static final String TAG = "SMSSDK";
    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Random random = new Random();

    /** This stand-in reads no contacts: it only logs the setting. */
    public static void setAskPermisionOnReadContact(boolean ask) {
        Log.i(TAG, "ask permission on read contact: " + ask);
    }

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    /** Makes a 4-digit code for the phone and logs the SMS; extra, when given, is told too. */
    public static void getVerificationCode(String country, String phone, String tempCode, String templateId, EventHandler extra) {
        if (!MobSDK.isReady()) {
            notify(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new Throwable("MobSDK未初始化或未同意隐私政策"), extra);
            return;
        }
        String code = String.format("%04d", random.nextInt(10000));
        synchronized (codes) {
            codes.put(country + phone, code);
        }
        Log.i(TAG, "SMS to +" + country + " " + phone + " (template " + templateId + "): 验证码 " + code);
        notify(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, false, extra);
    }

    /** Verified only when code matches the last one sent to the phone; a verified code is used up. */
    public static void submitVerificationCode(String country, String phone, String code) {
        boolean ok;
        synchronized (codes) {
            ok = code != null && code.equals(codes.get(country + phone));
            if (ok) codes.remove(country + phone);
        }
        if (ok) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("country", country);
            data.put("phone", phone);
            notify(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data, null);
        } else {
            notify(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("验证码错误"), null);
        }
    }

    private static void notify(int event, int result, Object data, EventHandler extra) {
        for (EventHandler handler : handlers) handler.afterEvent(event, result, data);
        if (extra != null) extra.afterEvent(event, result, data);
    }
}
