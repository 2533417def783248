/*
 * One Robolectric test: one user is given coins and sends another a gift through the server, then
 * the receiver logs in and opens the charm page from the Me tab. The value 30 expected on the page
 * is both the total and the sender's row from that single gift. The help icon opens a dialog, and
 * iv_delete closes it back onto the same page.
 */
package com.sollenia.marriage.profile;

import android.view.View;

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

/** H3: my charm value, the gifts I received by sender, from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class CharmTest {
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
    public void myCharmValueWithTheSendersAndItsHelp() {
        Users users = new Users(app);
        String me = users.add("13900000002", "Lily", 2);
        String tom = users.add("13800000001", "Tom", 1);
        app.server.giveCoins(tom, 100);
        // call takes the endpoint, then field names and values in alternation.
        users.call(tom, "gift/sendGift", "toUserId", me, "giftId", "2");
        users.login("13900000002");
        app.click("tv_tabs_profile");
        // fragment(MainProfileFragment.class, 0) picks the first such fragment, and its tv_follows
        // opens the charm page.
        users.click(users.fragment(MainProfileFragment.class, 0).getView(), "tv_follows");
        assertEquals("MainActivity > MyFollowsFragment", app.screenName());
        String text = Users.text(users.top());
        // The total and the sender's row both show 30, from the one gift.
        assertTrue(text, text.contains("我的魅力值") && text.contains("魅力值\n30") && text.contains("Tom\n30心动值"));
        users.click(users.top(), "tv_help");
        assertEquals("MainActivity > FollowsDialog", app.screenName());
        users.click(users.top(), "iv_delete");
        assertEquals("MainActivity > MyFollowsFragment", app.screenName());
    }
}
