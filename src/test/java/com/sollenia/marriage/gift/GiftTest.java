/*
 * Sends a gift from another user's profile under Robolectric, then checks the sender's coins, the
 * receiver's charm and the chat card against the test server. setUp makes both users with approved
 * head photos. Each test funds the sender, reaches the gift dialog through
 * openGiftDialogOnHerProfile, taps send and reads balances back from the server. Views come from
 * the top fragment, because the dialog shares a window with the page under it.
 */
package com.sollenia.marriage.gift;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.sollenia.marriage.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** H1 send a gift from a profile: the coins are spent on the server and the card shows in the chat. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class GiftTest {
    private AppDriver app;
    private String me;
    private String her;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        me = userWithHeadPhoto("13800000002", "小明", 1);
        her = userWithHeadPhoto("13800000003", "小红", 2);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void sendAGiftFromTheProfile() throws Exception {
        // The gift sent by default costs 10 here, so 90 coins should remain and her charm should
        // rise by 10.
        app.server.giveCoins(me, 100);
        openGiftDialogOnHerProfile();
        assertEquals("100", text("tv_coin"));

        tap("tv_give_gift");
        app.settle();
        assertEquals("赠送成功", AppDriver.toastText());
        assertEquals(90, coins(me));
        assertEquals(10, app.server.getUser(her).getIntValue("charm"));
        assertTrue(app.screenText(), app.screenText().contains("10心动值 1人送礼"));

        tap("tv_sayhi");
        app.settle();
        assertEquals("MainActivity > ImGiftDialog", app.screenName());
        ((ListView) app.view("rc_list")).setSelection(0);
        app.idle();
        assertTrue(app.screenText(), app.screenText().contains("送给@ 小红一份玫瑰礼物"));
    }

    @Test
    public void notEnoughCoinsLeadsToRecharge() throws Exception {
        app.server.giveCoins(me, 5);
        openGiftDialogOnHerProfile();
        assertEquals("5", text("tv_coin"));

        tap("tv_give_gift");
        app.settle();
        assertEquals("星光币不足,请及时充值！", AppDriver.toastText());
        assertEquals(5, coins(me));
        assertEquals(0, app.server.getUser(her).getIntValue("charm"));

        tap("tv_recharge");
        app.settle();
        assertEquals("MainActivity > MyJJCoinFragment", app.screenName());
    }

    @Test
    public void noGiftsOnOfferSendsNothing() throws Exception {
        // With an empty gift list in the operator data, tapping send stays on the dialog and no
        // balance changes.
        app.server.getOperatorData().put("gifts", new JSONArray());
        app.server.giveCoins(me, 100);
        openGiftDialogOnHerProfile();

        tap("tv_give_gift");
        app.settle();
        assertEquals("MainActivity > GiftDialog", app.screenName());
        assertEquals(100, coins(me));
        assertEquals(0, app.server.getUser(her).getIntValue("charm"));
    }

    /** From the start: log in, pass the swipe guide, tap her card, then "送礼物" on her profile. */
    private void openGiftDialogOnHerProfile() {
        app.loginAs("13800000002");
        app.waitFor(() -> app.screenName().endsWith("SwipeGuideDialog"));
        // Two taps on rl_view get past the swipe guide.
        app.click("rl_view");
        app.click("rl_view");
        View card = app.view("swipe_card");
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap rather than a swipe, so the
        // card opens her profile.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        app.settle();
        assertEquals("MainActivity > MarriageUserFragment", app.screenName());
        tap("tv_give_gift");
        app.settle();
        assertEquals("MainActivity > GiftDialog", app.screenName());
    }

    /** A user who registered earlier with an approved head photo (gifts need one). */
    private String userWithHeadPhoto(String mobile, String nick, int sex) throws Exception {
        String id = app.server.addUser(mobile, nick, sex, "1990-01-01");
        // Each user gets a picture named after their id, and the approval below lets them give and
        // receive gifts.
        post("user/headPhotoAuthentication", "token=" + id + "&pictureUrl=" + app.server.getBaseUrl() + "/files/" + id + ".png");
        app.server.approveHeadPhoto(id);
        return id;
    }

    private int coins(String userId) throws Exception {
        // The user id is passed as the token, and the balance comes back in data.
        return post("user/getUserCoins", "token=" + userId).getIntValue("data");
    }

    private JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(app.server.getBaseUrl() + "/v1/" + path).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        // The \A delimiter makes Scanner return the whole body as one token. An empty body would
        // throw NoSuchElementException.
        return JSON.parseObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** The view of the top screen (a dialog fragment sits in the same window as the page under it). */
    private View top(String idName) {
        View root = ((NavigateActivity) app.activity).getTopFragment().getView();
        // This returns null when the top screen lacks the id, and tap then throws.
        return root.findViewById(app.activity.getResources().getIdentifier(idName, "id", app.activity.getPackageName()));
    }

    private void tap(String idName) {
        top(idName).performClick();
        app.idle();
    }

    private String text(String idName) {
        return ((TextView) top(idName)).getText().toString();
    }
}
