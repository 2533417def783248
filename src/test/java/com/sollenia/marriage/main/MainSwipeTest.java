package com.sollenia.marriage.main;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.activity.NavigateActivity;
import com.sollenia.marriage.AppDriver;
import com.sollenia.marriage.utils.ActionUtils;
import com.solsabex.framework.utils.MsgCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** B1–B5: the swipe page of the home tab, from the app's start, against the API server. */
@RunWith(RobolectricTestRunner.class)
public class MainSwipeTest {
    private AppDriver app;
    private String me, alice, beth;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        alice = other("13900000001", "Alice");
        beth = other("13900000002", "Beth");
        me = app.server.addUser("13800000001", "Me", 1, "1990-01-01");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Another user, as that user's own calls and the operator's review leave them. */
    private String other(String phone, String nick) throws Exception {
        String id = app.server.addUser(phone, nick, 2, "1995-05-05");
        headPhoto(id);
        return id;
    }

    private void headPhoto(String userId) throws Exception {
        call(userId, "user/headPhotoAuthentication", "pictureUrl=" + app.server.getBaseUrl() + "/files/" + userId + ".png");
        app.server.approveHeadPhoto(userId);
    }

    /** The user's own call on the API server; its answer. */
    private String call(String userId, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(app.server.getBaseUrl() + "/v1/" + path).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(("token=" + userId + "&" + form).getBytes("UTF-8"));
        out.close();
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Logs in and passes the swipe guide (two taps). */
    private void start() {
        app.loginAs("13800000001");
        app.waitFor(() -> app.screenName().endsWith("SwipeGuideDialog"));
        app.click("rl_view");
        app.click("rl_view");
    }

    /** A finger on the top card: a tap when dx is 0, else a drag by dx and let go. */
    private void touchCard(float dx) {
        View v = app.view("swipe_card");
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dx != 0) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, y, 0));
        app.settle();
    }

    private int likesOf(String userId) {
        return app.server.getUser(userId).getIntValue("likeUserNum");
    }

    @Test
    public void cardsShowAndOneOpensItsProfile() throws Exception {
        headPhoto(me);
        start();
        assertEquals("MainActivity > MainFragment", app.screenName());
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Alice") && screen.contains("Beth"));

        touchCard(0);
        assertEquals("MainActivity > MarriageUserFragment", app.screenName());
        assertTrue(app.waitForText("31岁"));
        // the visit is on the server: Alice sees who looked at her
        assertTrue(call(alice, "userLike/lookMeList", "").contains("\"Me\""));
    }

    @Test
    public void rightSwipeLikesAndMutualLikeLeadsToChat() throws Exception {
        headPhoto(me);
        call(alice, "userLike/slideUserLike", "userId=" + me);
        start();
        touchCard(400);
        assertEquals(1, likesOf(alice));
        assertTrue(app.screenText().contains("确定"));
        tapOnTop("tv_confirm");
        assertTrue(app.waitForText("安全提示"));
    }

    @Test
    public void limitPanelUnlocksMoreCardsForCoins() throws Exception {
        headPhoto(me);
        app.server.setConfig("dailyMatchCount", 1);
        start();
        // the day's one card swiped away: the server says the limit is reached
        touchCard(-400);
        View panel = onTop("ll_limited");
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(app.screenText().contains("花费90金币解锁更多用户"));
        assertTrue(app.screenText().contains("您还没真人认证"));
        // the wait: a countdown to the next batch
        assertTrue(((TextView) onTop("tv_left")).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));

        // coins: an unpaid user sees the prompt, not the cards
        tapOnTop("rl_limited_2");
        assertEquals("用户九九币不足", AppDriver.toastText());
        assertFalse(app.screenText().contains("Beth"));

        app.server.giveCoins(me, 90);
        tapOnTop("rl_limited_2");
        assertEquals("0", call(me, "user/getUserCoins", "").replaceAll(".*\"data\":(\\d+).*", "$1"));
        assertTrue(app.screenText().contains("Beth"));

        // the first unmet step of the unlock: real-name auth
        tapOnTop("rl_limited_1");
        assertEquals("MainActivity > IdentityAuthFragment", app.screenName());
    }

    @Test
    public void lookBackListsSkippedCardsAndLikesOne() throws Exception {
        headPhoto(me);
        call(me, "realAuth/certifyInitialize", "certName=%E5%BC%A0%E4%B8%89&certNo=11010519491231002X");
        app.server.passRealName(me);
        start();
        touchCard(-400);
        assertEquals(0, likesOf(alice));
        app.click("tv_feedback");
        assertEquals("MainActivity > LookBackFragment", app.screenName());
        assertEquals("Alice", ((TextView) onTop("tv_name")).getText().toString());
        tapOnTop("iv_like");
        assertEquals(1, likesOf(alice));
    }

    @Test
    public void sayHiGreetsTheBatch() throws Exception {
        headPhoto(me);
        start();
        app.click("iv_hi");
        assertEquals("MainActivity > SayHiUserDialog", app.screenName());
        assertTrue(app.screenText().contains("匹配度:80%"));
        tapOnTop("tv_set_hi");
        assertEquals("MainActivity > SayHiDialog", app.screenName());
        tapOnTop("tv_send");
        tapOnTop("tv_submit");
        assertEquals("打招呼成功!", AppDriver.toastText());
        // both were greeted with the chosen words: none is offered again today
        assertTrue(call(me, "user/sayHelloUser", "").contains("\"data\":[]"));

        // the day's say-hi dialog, which the WeChat coin reward queues on the same page, finds no one left and closes
        MsgCenter.sendLocalBroadcast(new Intent(ActionUtils.wechatCoinAction));
        MsgCenter.sendLocalBroadcast(new Intent(ActionUtils.dialogShowAction));
        app.settle();
        assertEquals("MainActivity > MainFragment", app.screenName());
    }

    @Test
    public void withoutHeadPhotoLikesAndGreetingsWait() {
        start();
        // the cards don't move, no like is sent
        touchCard(400);
        assertEquals(0, likesOf(alice) + likesOf(beth));
        // say-hi asks for the head photo first
        app.click("iv_hi");
        assertEquals("MainActivity > UIDialog", app.screenName());
        assertTrue(app.screenText().contains("请您先上传真实清晰的头像并通过审核才能继续操作！"));
    }

    @Test
    public void configLettingLikesWithoutHeadPhotoAsksForOneAfterTheLike() {
        app.server.setConfig("powerOnWithoutHeadPhoto", "likeUser");
        start();
        touchCard(400);
        assertEquals(1, likesOf(alice));
        assertEquals("MainActivity > LikeTipDialog", app.screenName());
        // its button leads to the head-photo picker
        tapOnTop("tv_confirm");
        assertEquals("MainActivity > ChoosePhotoDialog", app.screenName());
    }

    @Test
    public void lookBackWaitsForRealNameAuth() throws Exception {
        headPhoto(me);
        start();
        touchCard(-400);
        app.click("tv_feedback");
        assertEquals("MainActivity > LookBackDialog", app.screenName());
        tapOnTop("confirm");
        assertEquals("MainActivity > IdentityAuthFragment", app.screenName());
        app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.settle();
        // look back closed with the dialog
        assertEquals("MainActivity > MainFragment", app.screenName());
    }

    @Test
    public void shownCardsComeAgainOnlyForVip() throws Exception {
        headPhoto(me);
        start();
        // Alice's card was shown on top: the next start leaves her out
        app.relaunch();
        app.settle();
        assertTrue(app.screenText().contains("Beth"));
        assertFalse(app.screenText().contains("Alice"));

        call(me, "product/vipOrder", "productId=11");
        app.server.markOrderPaid(app.server.latestOrderId(me));
        app.relaunch();
        app.settle();
        assertTrue(app.screenText().contains("Alice"));
    }

    private View onTop(String idName) {
        View top = ((NavigateActivity) app.activity).getTopFragment().getView();
        return top.findViewById(top.getResources().getIdentifier(idName, "id", app.activity.getPackageName()));
    }

    /** Taps a view of the screen on top (the pages below may hold views of the same id). */
    private void tapOnTop(String idName) {
        onTop(idName).performClick();
        app.settle();
    }
}
