/*
 * Drives the app under Robolectric through AppDriver and Users against its API server, checking
 * that the daily task page pays out coins and exchanges them for VIP. Each test creates its user
 * on the server before it logs in. openTasks walks from the profile tab to the task page and waits
 * for the coupon rows to appear. coins reads the balance from the server, so the checks don't
 * depend on what the screen shows. setUp builds a new driver for every test, and tearDown stops
 * it.
 */
package com.sollenia.marriage.invite;

import com.sollenia.marriage.AppDriver;
import com.sollenia.marriage.main.MainProfileFragment;
import com.sollenia.marriage.user.Users;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** K3: the daily tasks from the Me tab, claiming their coins, and exchanging coins for VIP. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    private AppDriver app;
    private Users users;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        users = new Users(app);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Precondition: a user with this phone already exists. The final wait passes once either of
     * the two coupon texts shows in the top fragment, which means the task list has been filled.
     */
    private void openTasks(String phone) {
        users.login(phone);
        app.click("tv_tabs_profile");
        users.click(users.fragment(MainProfileFragment.class, 0).getView(), "ll_task");
        assertEquals("MainActivity > TaskFragment", app.screenName());
        assertTrue(app.waitFor(() -> Users.text(users.top()).contains("兑换券（") || Users.text(users.top()).contains("免费券（")));
    }

    /**
     * Calls the server as that user and returns the integer under data, so this is the server's
     * balance, not the label on screen.
     */
    private int coins(String id) {
        return users.call(id, "user/getUserCoins").getIntValue("data");
    }

    @Test
    public void theLoginTasksCoinsAreClaimedAndTooFewCoinsExchangeNothing() {
        String me = users.add("13900000002", "Lily", 2);
        openTasks("13900000002");
        String text = Users.text(users.top());
        // The pair in parentheses ends with the user's coins. Here it reads 300/0 before the claim
        // and 300/10 after the 10-coin login reward.
        assertTrue(text, text.contains("每日登陆\n每日登陆即可获得\n+10\n领取") && text.contains("实名认证免费券（300/0）"));
        // Claiming the login reward moves the server balance from 0 to 10.
        users.click(users.top(), "tv_get");
        assertEquals(10, coins(me));
        assertTrue(app.waitFor(() -> Users.text(users.top()).contains("实名认证免费券（300/10）")));
        assertTrue(app.waitFor(() -> {
            app.activity.getWindow().getDecorView().requestLayout(); // a frame lays out the other rows
            return Users.text(users.top()).contains("已领取\n关注好友\n关注（0/3）个异性\n+10\n未完成");
        }));
        // With 10 coins against the 300 on the coupon, the exchange is refused with a toast and
        // the balance stays at 10.
        users.click(users.top(), "tv_coin_pay");
        assertEquals("金币不足，赶快去完成任务吧~", AppDriver.toastText());
        assertEquals(10, coins(me));
    }

    @Test
    public void vipIsExchangedOnlyAfterTheRealNameCheck() {
        String me = users.add("13900000002", "Lily", 2);
        // VIP and 600 coins are set on the server before login, which leaves the real-name check
        // as the only condition not met.
        users.buyVip(me);
        app.server.giveCoins(me, 600);
        openTasks("13900000002");
        users.click(users.top(), "tv_coin_pay");
        assertEquals("兑换Vip需要实名认证", AppDriver.toastText());
        // The refused exchange spends no coins.
        assertEquals(600, coins(me));
        users.passRealName(me);
        app.relaunch(); // a new start reads the user's standing again
        app.settle();
        // The saved session returns the app to the main screen, so only the tab and the task row
        // are clicked here.
        app.click("tv_tabs_profile");
        users.click(users.fragment(MainProfileFragment.class, 0).getView(), "ll_task");
        assertTrue(app.waitFor(() -> Users.text(users.top()).contains("Vip月会员兑换券（600/600）")));
        // The expiry strings are compared lexically. A greater value after the exchange shows the
        // VIP was extended.
        String before = app.server.getUser(me).getString("vipExpireTime");
        users.click(users.top(), "tv_coin_pay");
        assertEquals("兑换成功", AppDriver.toastText());
        // 600 coins against a cost of 600 leave 0.
        assertEquals(0, coins(me));
        assertTrue(app.server.getUser(me).getString("vipExpireTime").compareTo(before) > 0);
    }
}
