/*
 * Checks the likes tab's three pages through the real UI under Robolectric. Likes and views are
 * created by calling the server as other users, and then page logs in as Tom and opens the tab.
 * setUp registers Tom as me plus Lily and Rose, so every test starts with the same three accounts.
 * The tests differ in which likes, real-name checks or VIP purchases they make before the page
 * opens. Gating is checked by the screen a head tap opens: the profile, a UI dialog or a member
 * dialog.
 */
package com.sollenia.marriage.like;

import android.view.View;

import com.sollenia.marriage.AppDriver;
import com.sollenia.marriage.user.Users;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** D1–D3: who likes me, who I like and who viewed me, on the main screen's likes tab, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LikeListTest {
    private AppDriver app;
    private Users users;
    private String me;
    private String lily;
    private String rose;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        users = new Users(app);
        me = users.add("13800000001", "Tom", 1);
        lily = users.add("13900000002", "Lily", 2);
        rose = users.add("13900000003", "Rose", 2);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Logs in and opens the likes tab; its page of the given type once loaded. */
    private View page(int index) {
        users.login("13800000001");
        app.click("tv_tabs_trade");
        View page = users.fragment(LikeListFragment.class, index).getView();
        // Its returned row is discarded. The call is made only so the list is filled before the
        // page is returned.
        users.firstRow(page);
        return page;
    }

    private View row(View page, int i) {
        return users.row(page, i);
    }

    @Test
    public void whoLikesMeWithTheNewCountAndMutualBadge() {
        users.call(me, "userLike/userLike", "userId", lily);
        users.call(lily, "userLike/userLike", "userId", me);
        users.call(rose, "userLike/userLike", "userId", me);
        View page = page(0);
        // newest first; the first row clear and opens the profile
        assertTrue(Users.text(row(page, 0)).contains("Rose"));
        assertEquals(View.GONE, users.in(row(page, 0), "iv_obscure").getVisibility());
        // For a user with neither real name nor VIP, Lily, the second liker, is blurred even
        // though the like is mutual. Her mutual badge still shows.
        assertEquals(View.VISIBLE, users.in(row(page, 1), "iv_obscure").getVisibility());
        assertEquals(View.VISIBLE, users.in(row(page, 1), "tv_like_each").getVisibility());
        // The tab strip with its counts belongs to the parent MainCollectionFragment, so the
        // counts are read from that view.
        View tabs = users.fragment(com.sollenia.marriage.main.MainCollectionFragment.class, 0).getView();
        // the "I like" tab counts the one I like, not the two who like me
        String counts = Users.text(tabs);
        assertTrue(counts, counts.contains("我喜欢的\n1"));
        users.click(row(page, 0), "iv_head");
        assertEquals("MainActivity > MarriageUserFragment", app.screenName());
        assertTrue(Users.text(users.top()).contains("Rose"));
    }

    @Test
    public void laterLikersNeedRealNameThenVip() {
        users.call(lily, "userLike/userLike", "userId", me);
        users.call(rose, "userLike/userLike", "userId", me);
        View page = page(0);
        // Tapping the blurred second row as an unverified user opens the real-name prompt instead
        // of the profile.
        users.click(row(page, 1), "iv_head");
        assertTrue(app.screenText().contains("快去认证吧"));
        assertEquals("MainActivity > UIDialog", app.screenName());
    }

    @Test
    public void laterLikersAskARealNameUserForVip() {
        // Real name is passed before the likes, so the same tap now asks for VIP with the member
        // dialog.
        users.passRealName(me);
        users.call(lily, "userLike/userLike", "userId", me);
        users.call(rose, "userLike/userLike", "userId", me);
        users.click(row(page(0), 1), "iv_head");
        assertEquals("MainActivity > MemberDialog", app.screenName());
    }

    @Test
    public void aVipOpensEveryLiker() {
        users.passRealName(me);
        users.buyVip(me);
        users.call(lily, "userLike/userLike", "userId", me);
        users.call(rose, "userLike/userLike", "userId", me);
        View page = page(0);
        // With both real name and VIP, row 1 is no longer blurred and opens Lily's profile.
        assertEquals(View.GONE, users.in(row(page, 1), "iv_obscure").getVisibility());
        users.click(row(page, 1), "iv_head");
        assertEquals("MainActivity > MarriageUserFragment", app.screenName());
        assertTrue(Users.text(users.top()).contains("Lily"));
    }

    @Test
    public void whoILikeFollowsALikeOnAProfile() {
        users.call(me, "userLike/userLike", "userId", lily);
        users.call(rose, "userLike/userLike", "userId", me);
        View myLikes = page(1);
        assertTrue(Users.text(myLikes).contains("Lily"));
        // like Rose on her profile (from "likes me"): she joins "I like" at the top
        users.click(row(users.fragment(LikeListFragment.class, 0).getView(), 0), "iv_head");
        users.click(users.top(), "ll_collection");
        // myLikes is read again without reopening the page, so the list must update on its own
        // after the like.
        String text = Users.text(myLikes);
        assertTrue(text, text.indexOf("Rose") >= 0 && text.indexOf("Rose") < text.indexOf("Lily"));
    }

    @Test
    public void whoViewedMe() {
        // userLook records Lily viewing my profile, so page 2 should list her.
        users.call(lily, "userLike/userLook", "userId", me);
        View page = page(2);
        assertTrue(Users.text(page).contains("Lily"));
        users.click(row(page, 0), "iv_head");
        assertEquals("MainActivity > MarriageUserFragment", app.screenName());
    }
}
