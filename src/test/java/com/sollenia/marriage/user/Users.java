package com.sollenia.marriage.user;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.sollenia.marriage.AppDriver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Other users of the server for the profile and like tests: what their own apps did earlier (head photo,
 * likes, visits, gifts, the real-name check and a VIP order) through the server's API, with only the
 * server's test calls opening its gates; and reading a screen part by part.
 */
public class Users {
    private final AppDriver app;

    public Users(AppDriver app) {
        this.app = app;
    }

    /** A user who registered earlier, with a head photo that the operator approved. */
    public String add(String mobile, String nickName, int sex) {
        String id = app.server.addUser(mobile, nickName, sex, sex == 1 ? "1990-01-01" : "1995-05-05");
        call(id, "user/headPhotoAuthentication", "pictureUrl", app.server.getBaseUrl() + "/files/" + id + ".png");
        app.server.approveHeadPhoto(id);
        return id;
    }

    /** The user's real-name check, passed by the identity provider. */
    public void passRealName(String id) {
        call(id, "realAuth/certifyInitialize", "certName", "张三", "certNo", "11010519491231002X");
        app.server.passRealName(id);
    }

    /** A month of VIP, paid. */
    public void buyVip(String id) {
        call(id, "product/vipOrder", "productId", "11");
        app.server.markOrderPaid(app.server.latestOrderId(id));
    }

    /** Logs in from the app's start and taps through the swipe guide of a first visit to the main screen. */
    public void login(String phone) {
        app.loginAs(phone);
        long end = System.currentTimeMillis() + 5000;
        while (!app.screenName().endsWith("SwipeGuideDialog") && System.currentTimeMillis() < end) {
            app.idle();
        }
        for (int i = 0; i < 3 && app.screenName().endsWith("SwipeGuideDialog"); i++) {
            in(top(), "rl_view").performClick();
            app.idle();
        }
    }

    /** One API call as the user's own app makes it; the answer's envelope. */
    public JSONObject call(String token, String path, String... params) {
        try {
            StringBuilder form = new StringBuilder("token=" + token);
            for (int i = 0; i < params.length; i += 2) {
                form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(app.server.getBaseUrl() + "/v1/" + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.toString().getBytes("UTF-8"));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = c.getInputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            JSONObject answer = JSON.parseObject(out.toString("UTF-8"));
            if (answer.getIntValue("code") != 0) {
                throw new AssertionError(path + ": " + answer);
            }
            return answer;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first fragment of the class shown in the activity, child fragments included. */
    public <T extends Fragment> T fragment(Class<T> cls, int index) {
        return cls.cast(find(((FragmentActivity) app.activity).getSupportFragmentManager(), cls, new int[]{index}));
    }

    private static Fragment find(FragmentManager fm, Class<?> cls, int[] index) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f) && index[0]-- == 0) {
                return f;
            }
            Fragment child = f.isAdded() ? find(f.getChildFragmentManager(), cls, index) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The view of the top page (or dialog) of the page stack. */
    public View top() {
        return ((NavigateActivity) app.activity).getTopFragment().getView();
    }

    /** The first row of a list page, once it has loaded (at most 30 s). */
    public View firstRow(View page) {
        return row(page, 0);
    }

    /** A row of a list page, once it has loaded (at most 30 s). */
    public View row(View page, int index) {
        RecyclerView list = (RecyclerView) in(page, "listmoreview");
        long end = System.currentTimeMillis() + 30000;
        while (list.getChildCount() <= index && System.currentTimeMillis() < end) {
            app.idle();
            if (list.getAdapter().getItemCount() > index) {
                // a frame of the window lays out what the list asked for
                app.activity.getWindow().getDecorView().requestLayout();
            }
        }
        return list.getChildAt(index);
    }

    /** The view of that id inside the part. */
    public View in(View part, String idName) {
        View v = part.findViewById(app.activity.getResources().getIdentifier(idName, "id", app.activity.getPackageName()));
        if (v == null) {
            throw new AssertionError("no view " + idName);
        }
        return v;
    }

    public void click(View part, String idName) {
        in(part, idName).performClick();
        app.settle();
    }

    /** The texts shown in the part, one per line. */
    public static String text(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
