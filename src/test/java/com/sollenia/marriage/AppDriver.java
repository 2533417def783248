package com.sollenia.marriage;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.service.ServiceProvider;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.sollenia.marriage.utils.DialogStackUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import apiserver.ApiServer;
import cn.smssdk.SMSSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user would under Robolectric: the API server from stubs/ on a free port, the app
 * pointed at it, the launcher activity from the manifest, then the activities it starts; taps and
 * typing by view id name; the screen read back as text or a picture.
 */
public class AppDriver {
    public final ApiServer server;
    public Activity activity;
    private static long lastClock;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    public AppDriver() throws Exception {
        server = ApiServer.start(0);
        // frames come as the clock goes on, as on a phone; unpaused, Robolectric draws the next frame at once
        // and moves the clock for it, so an endless animation (the swipe guide's) runs hours ahead in one go
        ShadowChoreographer.setPaused(true);
        // the clock goes on from the last run, as a phone's does: Robolectric starts it again at each test, while
        // the screens' frame clock keeps the last run's time and would skip every frame until it is passed
        if (lastClock > SystemClock.uptimeMillis()) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(lastClock - SystemClock.uptimeMillis()));
        }
        System.setProperty("marriage.api.host", server.getBaseUrl());
    }

    /** Starts the launcher activity of the manifest and follows the activities it starts. */
    public Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(intent);
        return activity;
    }

    /**
     * From the start as a user would: consent (first start only), then the phone and the SMS code on the
     * register page; waits on the screen it leads to (the main screen for a user with base data).
     */
    public void loginAs(String phone) {
        launch();
        if (activity instanceof PrivacyActivity) {
            click("confirm");
        }
        settle();
        type("et_register_phone", phone);
        click("tv_send_code");
        type("et_register_psw", smsCode(phone));
        click("tv_register_next");
        settle();
    }

    /** Starts the launcher activity again, as the next start of the app (its saved data stays). */
    public Activity relaunch() {
        // the last run's screens went with its process
        endScreens();
        ServiceProvider.getInstance().setServiceManager(null);
        BaseApp.clearUserInfo();
        return launch();
    }

    private void open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            controllers.add(controller);
            activity = controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        idle();
    }

    /**
     * Lets 200 ms pass, on the clock too, so that posted and delayed work runs while the app's background
     * threads go on; then follows a started activity.
     */
    public void idle() {
        for (int i = 0; i < 5; i++) {
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        }
        // and on while the screens' background work still runs (at most 10 s), as a user waits for a screen to fill
        ThreadPoolExecutor workers = ReflectionHelpers.getStaticField(BaseUIFragment.class, "WORKERS");
        long end = System.currentTimeMillis() + 10000;
        while (workers.getActiveCount() > 0 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(activity.getPackageName())) {
            open(next);
        }
    }

    /** The user leaves with the Home key: the app's activities are paused and stopped, the app goes on running. */
    public void home() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop();
        }
        idle();
    }

    /** Lets two seconds pass, as a user waits for a screen to settle, and on while the app still talks to the server. */
    public void settle() {
        for (int i = 0; i < 10; i++) {
            idle();
        }
        waitFor(() -> server.quietMillis() > 500);
    }

    /** Waits until the text shows on the screen (at most 10 s); false if it never does. */
    public boolean waitForText(String text) {
        return waitFor(() -> screenText().contains(text));
    }

    /** Lets the app run until the condition holds (at most 10 s); false if it never does. */
    public boolean waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    public View view(String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View found = null;
        for (View root : roots()) {
            View v = root.findViewById(id);
            if (v != null && v.isShown()) {
                found = v;
            }
        }
        if (found == null) {
            throw new AssertionError("no view shown with id " + idName + " on " + screenName());
        }
        return found;
    }

    public void click(String idName) {
        view(idName).performClick();
        idle();
    }

    public void type(String idName, String text) {
        ((EditText) view(idName)).setText(text);
        idle();
    }

    /** The other app that the action started (picker, camera, crop) answers. */
    public void answer(String action, Intent result) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("nothing started for " + action, started);
        assertEquals(action, started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        settle();
    }

    /** A picture file of one colour, as a user's gallery holds one. */
    public static File image(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** The SMS stand-in's code for the phone, read from the log as a user would read the message. */
    public String smsCode(String phone) {
        String code = null;
        Pattern p = Pattern.compile(phone + "\\D*(\\d{4,6})");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
            Matcher m = p.matcher(item.msg);
            if (m.find()) {
                code = m.group(1);
            }
        }
        return code;
    }

    /** The text of the last toast, whether plain or on the framework's own toast view. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        if (text == null && toast.getView() != null) {
            StringBuilder sb = new StringBuilder();
            collect(toast.getView(), sb);
            text = sb.toString().trim();
        }
        return text;
    }

    /** The activity and its top fragment, e.g. "MainActivity > RegisterFragment". */
    public String screenName() {
        String name = activity.getClass().getSimpleName();
        if (activity instanceof NavigateActivity) {
            BaseUIFragment<?> top = ((NavigateActivity) activity).getTopFragment();
            if (top != null) {
                name += " > " + top.getClass().getSimpleName();
            }
        }
        return name;
    }

    /** Every text shown, window by window (dialogs last), one per line. */
    public String screenText() {
        StringBuilder sb = new StringBuilder();
        for (View root : roots()) {
            collect(root, sb);
        }
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                sb.append(t).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View v : views) {
            Context c = v.getContext();
            while (!(c instanceof Activity) && c instanceof ContextWrapper) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (c == activity) {
                roots.add(v);
            }
        }
        if (roots.isEmpty()) {
            roots.add(activity.getWindow().getDecorView());
        }
        return roots;
    }

    /** Writes a picture of the screen (the activity's window and any dialog over it). */
    public void screenshot(File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth() > 0 ? decor.getWidth() : 320;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 470;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots()) {
            if (root.getWidth() > 0) {
                canvas.save();
                canvas.translate((w - root.getWidth()) / 2f, (h - root.getHeight()) / 2f);
                root.draw(canvas);
                canvas.restore();
            }
        }
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    public void stop() {
        // the process ends: its screens go, so that nothing of this run answers in the next
        endScreens();
        lastClock = SystemClock.uptimeMillis();
        server.stop();
        System.clearProperty("marriage.api.host");
        endProcess();
    }

    private void endScreens() {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen that fails to close goes with the process all the same
            }
        }
        controllers.clear();
    }

    /**
     * Robolectric keeps static fields from one test to the next; a real run would start a new
     * process: no services, user, context or preferences are left for the next run.
     */
    private static void endProcess() {
        ServiceProvider.getInstance().setServiceManager(null);
        BaseApp.clearUserInfo();
        ReflectionHelpers.setStaticField(BaseApp.class, "appContext", null);
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        ReflectionHelpers.setStaticField(ErrorManager.class, "instance", null);
        ReflectionHelpers.setStaticField(NetworkProvider.class, "instance", null);
        ReflectionHelpers.<List<?>>getStaticField(SMSSDK.class, "handlers").clear();
        ReflectionHelpers.setStaticField(DialogStackUtils.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // NineOldAndroids keeps its running animators per thread: an endless one left here would hold back every
        // later animator's frames (the looper's pending frame went with the run)
        for (String list : new String[] {"sAnimationHandler", "sAnimations", "sPendingAnimations", "sDelayedAnims", "sEndingAnims", "sReadyAnims"}) {
            ReflectionHelpers.<ThreadLocal<?>>getStaticField(com.nineoldandroids.animation.ValueAnimator.class, list).remove();
        }
    }
}
