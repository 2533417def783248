/*
 * Checks the invite campaign's progress page, which is reached through a campaign pop-up set in
 * server config. A registers, two users sign up with A's invite code and one of them passes the
 * real-name check, then A opens the real-name page and leaves it with back. That pop-up leads to
 * the campaign page, whose counts must reflect both sign-ups and the one verified user.
 */
package com.sollenia.marriage.invite;

import android.view.KeyEvent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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

/** K2: the invite campaign's progress, from the campaign pop-up on leaving the real-name page. */
@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void theCampaignShowsMyInviteesAndTheirChecks() {
        Users users = new Users(app);
        // One pop entry with popType 1 and an empty picture and url is enough to make the campaign
        // pop-up appear.
        JSONObject pop = new JSONObject();
        pop.put("id", 1);
        pop.put("popType", 1);
        pop.put("picture", "");
        pop.put("url", "");
        JSONArray pops = new JSONArray();
        pops.add(pop);
        app.server.setConfig("popList", pops);
        String a = users.add("13900000002", "Lily", 2);
        // The invite code is read from the server's record of A, as the QR invite page would pass
        // it.
        String code = app.server.getUser(a).getString("inviteCode");
        // two register on the invite page that A's QR code opens; one passes the real-name check
        String b = users.call("", "user/register", "mobile", "13800000001", "password", "secret123", "inviteCode", code)
                .getJSONObject("data").getString("userId");
        users.call("", "user/register", "mobile", "13800000003", "password", "secret123", "inviteCode", code);
        // Only B passes the real-name check, so the campaign should count two sign-ups but one
        // verification.
        users.passRealName(b);
        users.login("13900000002");
        app.click("tv_tabs_profile");
        users.click(users.fragment(MainProfileFragment.class, 0).getView(), "ll_auth");
        assertEquals("MainActivity > IdentityAuthFragment", app.screenName());
        // Back is sent as a key event, so the activity's own key handling runs and the campaign
        // dialog appears on leaving.
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.settle();
        assertEquals("MainActivity > ActivityDialog", app.screenName());
        users.click(users.top(), "iv_activity");
        assertEquals("MainActivity > InviteActivityFragment", app.screenName());
        // The wait is needed because the invitee list loads after the page opens.
        assertTrue(app.waitFor(() -> Users.text(users.top()).contains("已认证")));
        String text = Users.text(users.top());
        // The counts are shown with line breaks as "(done/target)": 2 of 10 registered and 1 of 5
        // verified.
        assertTrue(text, text.contains("邀请注册\n(2/10)") && text.contains("邀请认证\n(1/5)"));
    }
}
