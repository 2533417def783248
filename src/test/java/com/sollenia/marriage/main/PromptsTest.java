/*
 * Robolectric tests that use AppDriver and its in-process server to check which prompt the main
 * screen shows after login and again after a relaunch. Each test first edits server data (the
 * operator version record or the config popList) or the notification state, then logs in, so the
 * app decides its prompts from that data at start. The relaunch steps check what the app kept from
 * the earlier run: a prompt already answered or shown that day does not come back. setUp registers
 * the one account that every test logs in as, and tearDown stops the driver.
 */
package com.sollenia.marriage.main;

import android.app.NotificationManager;
import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solsabex.framework.utils.AppPreferences;
import com.sollenia.marriage.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's prompts: upgrade (L1), notifications (L2), campaign pop-ups, one a start, and their links (L3), the swipe guide and the dialog queue (L5). */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {
    /**
     * The notification prompt's text; tests search the whole screen text for it to tell whether
     * that prompt is up.
     */
    private static final String PUSH_TIP = "及时接收TA的消息和评论";
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // The arguments after the mobile number are the nickname, the sex value and the birth
        // date.
        app.server.addUser("13800000001", "小明", 1, "1990-01-01");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Edits the version record in the server's operator data in place, so the next login reads it.
     * Force 1 makes declining close the app and 0 lets the user stay, as the two upgrade tests
     * show. The feature text is what the first test looks for in the dialog.
     */
    private void newVersion(String versionNum, int force) {
        JSONObject version = app.server.getOperatorData().getJSONObject("version");
        version.put("versionNum", versionNum);
        version.put("isForceUpdate", force);
        version.put("newFeature", "新的聊天功能");
    }

    /** Campaign pop-ups with the ids 7, 8 … in the config's popList, one for each link. */
    private void popUps(String... urls) {
        // The ids start at 7, so the first link's pop-up is stamped under pref_activity7 and the
        // second under pref_activity8; the campaign test reads those keys.
        JSONArray pops = new JSONArray();
        for (int i = 0; i < urls.length; i++) {
            JSONObject pop = new JSONObject();
            pop.put("id", 7 + i);
            pop.put("title", "活动");
            pop.put("picture", "");
            pop.put("url", urls[i]);
            pop.put("popType", 0);
            pops.add(pop);
        }
        // A new array is built on each call, so the list holds only the links passed this time.
        app.server.setConfig("popList", pops);
    }

    /**
     * Robolectric's NotificationManager shadow reports notifications disabled, so the app's check
     * at login finds them off and queues its prompt.
     */
    private void notificationsOff() {
        NotificationManager manager = (NotificationManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).setNotificationsEnabled(false);
    }

    @Test
    public void newerVersionAsksToUpgradeAndStaysWhenDeclined() {
        newVersion("1.1", 0);
        app.loginAs("13800000001");
        // With versionNum 1.1 the upgrade dialog is on top as soon as login ends.
        assertEquals("MainActivity > UIDialog", app.screenName());
        assertTrue(app.screenText().contains("新的聊天功能"));
        app.click("dialog_common_cancel");
        // Declining an optional upgrade goes back to MainFragment, and the activity is not
        // finishing.
        app.waitFor(() -> app.screenName().endsWith("MainFragment"));
        assertEquals("MainActivity > MainFragment", app.screenName());
        assertFalse(app.activity.isFinishing());
    }

    @Test
    public void forcedUpgradeDeclinedClosesTheAppAndTheSameVersionAsksNothing() {
        newVersion("1.1", 1);
        app.loginAs("13800000001");
        app.click("dialog_common_cancel");
        // Declining a forced upgrade finishes the activity.
        assertTrue(app.activity.isFinishing());

        // With versionNum "1" the next start goes straight to MainFragment, unlike "1.1" above.
        newVersion("1", 1);
        app.relaunch();
        // settle gives the start-up prompts their chance to appear before the screen name is read.
        app.settle();
        assertEquals("MainActivity > MainFragment", app.screenName());
    }

    @Test
    public void notificationPromptOpensSettingsOnceADay() {
        notificationsOff();
        app.loginAs("13800000001");
        assertTrue(app.screenText().contains(PUSH_TIP));
        // the click alone: the driver's idle drops an activity of another app
        app.view("dialog_common_confirm").performClick();
        // The shadow records the started settings intent instead of opening it, and
        // getNextStartedActivity takes it off that record.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS",
                shadowOf(app.activity).getNextStartedActivity().getAction());

        // A relaunch on the same day does not show the prompt that has already been shown.
        app.relaunch();
        app.settle();
        assertEquals("MainActivity > MainFragment", app.screenName());
        assertFalse(app.screenText().contains(PUSH_TIP));
    }

    @Test
    public void campaignPopUpsShowOneAStartOpenTheirLinksAndComeBeforeTheNotificationPrompt() {
        notificationsOff();
        // The first link is an openWeb with an encoded path on {host} and the second an
        // openArtical with an article id; they lead to the WebFragment and the
        // ArticalDetailFragment below.
        popUps("hybird://method/openWeb?url=" + "{host}%2Fhtml%2FuserPolicy.html", "hybird://method/openArtical?id=2001");
        app.loginAs("13800000001");
        // queued at level 2, before the notification prompt at level 5; the first is shown and stamped
        assertEquals("MainActivity > ActivityDialog", app.screenName());
        assertFalse(app.screenText().contains(PUSH_TIP));
        // Only the pop-up that was shown gets a time stamp; the second one still reads -1.
        assertTrue(AppPreferences.getLong("pref_activity7") > 0);
        assertEquals(-1L, (long) AppPreferences.getLong("pref_activity8"));
        // Tapping the picture lets the queue go on, so the notification prompt shows next, and the
        // link's WebFragment is on top once that prompt is cancelled.
        app.click("iv_activity");
        app.settle();
        assertTrue(app.screenText().contains(PUSH_TIP));
        app.click("dialog_common_cancel");
        app.waitFor(() -> app.screenName().endsWith("WebFragment"));
        assertEquals("MainActivity > WebFragment", app.screenName());

        // the second on the next start that day, here a link to an article
        app.relaunch();
        app.settle();
        assertEquals("MainActivity > ActivityDialog", app.screenName());
        app.click("iv_activity");
        assertEquals("MainActivity > ArticalDetailFragment", app.screenName());
        assertTrue(app.waitForText("如何写好自我介绍"));

        // A third start on the same day shows nothing, because both pop-ups are stamped and the
        // notification prompt has been handled.
        app.relaunch();
        app.settle();
        assertEquals("MainActivity > MainFragment", app.screenName());
    }

    @Test
    public void swipeGuideShowsOnceWhenTheFirstCardsCome() throws Exception {
        // A second user whose head photo is submitted over HTTP and then approved gives the
        // logged-in user a first card.
        String other = app.server.addUser("13800000002", "小红", 2, "1992-01-01");
        // The form goes straight to the server's /v1 endpoint with the id returned by addUser as
        // token, and 200 shows it was accepted before the approval.
        HttpURLConnection c = (HttpURLConnection) new URL(app.server.getBaseUrl() + "/v1/user/headPhotoAuthentication").openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(("token=" + other + "&pictureUrl=" + app.server.getBaseUrl() + "/files/a.png").getBytes("UTF-8"));
        out.close();
        assertEquals(200, c.getResponseCode());
        app.server.approveHeadPhoto(other);

        app.loginAs("13800000001");
        // The cards load after login, so waitFor polls until the guide dialog appears.
        app.waitFor(() -> app.screenName().endsWith("SwipeGuideDialog"));
        assertEquals("MainActivity > SwipeGuideDialog", app.screenName());
        // The first tap moves to the guide's next page and the second closes it.
        app.click("rl_view");
        assertTrue(app.screenText().contains("向左滑动不喜欢"));
        app.click("rl_view");
        assertEquals("MainActivity > MainFragment", app.screenName());

        // The guide is shown once: a relaunch with the cards still there goes straight to
        // MainFragment.
        app.relaunch();
        app.settle();
        assertEquals("MainActivity > MainFragment", app.screenName());
    }
}
