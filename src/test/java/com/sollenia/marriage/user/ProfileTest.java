package com.sollenia.marriage.user;

import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.sollenia.marriage.AppDriver;
import com.sollenia.marriage.like.LikeListFragment;
import com.sollenia.marriage.main.MainCollectionFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** C1–C4, H2 and M4: a user's profile and what can be done on it, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private AppDriver app;
    private Users users;
    private String me;
    private String lily;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        users = new Users(app);
        me = users.add("13800000001", "Tom", 1);
        lily = users.add("13900000002", "Lily", 2);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Logs in and opens Lily's profile from the first row of "likes me" (she liked me earlier). */
    private View openLilysProfile() {
        users.call(lily, "userLike/userLike", "userId", me);
        app.loginAs("13800000001");
        app.click("tv_tabs_trade");
        app.settle();
        View likeMe = users.fragment(LikeListFragment.class, 0).getView();
        users.click(likeMe, "iv_head");
        assertEquals("MainActivity > MarriageUserFragment", app.screenName());
        return users.top();
    }

    @Test
    public void profileShowsDetailMateAndDynamicsAndRecordsTheVisit() {
        users.call(lily, "dynamic/userDynamic", "text", "周末去爬山", "dynamicType", "1", "isPublic", "1");
        View profile = openLilysProfile();
        String text = Users.text(profile);
        assertTrue(text, text.contains("Lily") && text.contains("31岁") && text.contains("0人喜欢") && text.contains("婚姻状况"));
        // the visit is in Lily's "viewed me"
        JSONArray visitors = users.call(lily, "userLike/lookMeList", "maxId", "0").getJSONArray("data");
        assertEquals(me, visitors.getJSONObject(0).getString("userId"));

        users.click(profile, "tv_tab_dynamic");
        assertTrue(Users.text(profile).contains("周末去爬山"));
        users.click(profile, "rl_standard_more");
        assertEquals("MainActivity > UserMateFragment", app.screenName());
    }
}
