// Stand-in for SMSSDK (Mob's SMS sign-in service; not served, and no SMS can be sent here): makes a
// random code per phone number, writes it only to the log (tag "SMSSDK"), accepts only that code,
// and reports each outcome to the registered handlers on the main thread.
package cn.smssdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    private static final String TAG = "SMSSDK";

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
    private static final Map<String, String> codes = new HashMap<String, String>();
    private static final SecureRandom random = new SecureRandom();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Reading contacts is never asked for here. */
    public static void setAskPermisionOnReadContact(boolean ask) {
    }

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        if (TextUtils.isEmpty(phone) || !phone.matches("\\d{5,15}")) {
            post(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new IllegalArgumentException("invalid phone number: " + phone));
            return;
        }
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        synchronized (codes) {
            codes.put(country + ":" + phone, code);
        }
        Log.i(TAG, "verification code for +" + country + " " + phone + ": " + code);
        post(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, true);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String key = country + ":" + phone;
        boolean ok;
        synchronized (codes) {
            ok = code != null && code.equals(codes.get(key));
            if (ok) {
                codes.remove(key);
            }
        }
        if (ok) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("country", country);
            data.put("phone", phone);
            post(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        } else {
            post(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new IllegalArgumentException("wrong verification code"));
        }
    }

    private static void post(final int event, final int result, final Object data) {
        // Handlers run on the main thread in this stub, whereas SMSSDK calls afterEvent on a
        // background thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : handlers) {
                    handler.afterEvent(event, result, data);
                }
            }
        });
    }
}
