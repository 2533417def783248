/*
 * Checks the main screen and the network layer under Robolectric. Tab clicks are checked against
 * the ViewPager's page index and badges. The server's head-photo config is checked as it gates
 * actions both in the UI and on direct API calls. It also covers the common parameters and MD5
 * signature that NetworkProvider adds to a request, and logout once the server ends the session.
 * setUp creates one user, me, before each test. post plays another device of that user and returns
 * the raw reply, which callers search for fragments such as a code value.
 */
package com.sollenia.marriage.main;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.network.HttpExecutor;
import com.solsabex.framework.network.NetworkProvider;
import com.sollenia.marriage.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The main screen's tabs and badges, the remote config's head-photo gates (N2), signed requests and 10003 logging out (N1). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private AppDriver app;
    private String me;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        me = app.server.addUser("13800000001", "小明", 1, "1990-01-01");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** A call another device of the same user makes to the API server; returns the reply. */
    private String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(app.server.getBaseUrl() + "/v1/" + path).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void tabsSwitchPagesAndClearTheirBadges() {
        app.loginAs("13800000001");
        assertEquals("MainActivity > MainFragment", app.screenName());
        ViewPager pager = (ViewPager) app.view("vp_main");
        assertTrue(app.view("tv_tabs_main").isSelected());
        // the swipe page's cards left and the profile's claimable tasks come as local broadcasts
        assertEquals("20", ((TextView) app.view("iv_home_dot")).getText().toString());
        assertEquals("1", ((TextView) app.view("iv_profile_dot")).getText().toString());

        // The clicks below check the pager order: main 0, trade 1, trend 2, message 3, profile 4.
        app.click("tv_tabs_profile");
        assertEquals(4, pager.getCurrentItem());
        assertTrue(app.view("tv_tabs_profile").isSelected());
        assertFalse(app.view("tv_tabs_main").isSelected());
        // Opening the profile tab hides its badge.
        assertEquals(View.GONE, app.activity.findViewById(com.sollenia.marriage.R.id.iv_profile_dot).getVisibility());
        app.click("tv_tabs_message");
        assertEquals(3, pager.getCurrentItem());
        app.click("tv_tabs_trend");
        assertEquals(2, pager.getCurrentItem());
        app.click("tv_tabs_trade");
        assertEquals(1, pager.getCurrentItem());
        app.click("tv_tabs_main");
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void operatorConfigDecidesWhichActionsNeedAHeadPhoto() throws Exception {
        // without an approved head photo the operator lets this user like but not say hi
        app.server.setConfig("powerOnWithoutHeadPhoto", "likeUser,zanDynamic");
        app.loginAs("13800000001");
        // Saying hi isn't in the config list, so the app shows the head-photo dialog.
        app.click("iv_hi");
        assertEquals("MainActivity > UIDialog", app.screenName());
        assertTrue(app.screenText().contains("请您先上传真实清晰的头像并通过审核才能继续操作！"));
        // The server applies the same gate. sayHello is answered with 10002, while userLike, whose
        // likeUser power is listed, answers 0.
        assertTrue(post("user/sayHello", "token=" + me).contains("\"code\":10002"));
        String other = app.server.addUser("13800000002", "小红", 2, "1992-01-01");
        assertTrue(post("userLike/userLike", "token=" + me + "&userId=" + other).contains("\"code\":0"));

        // an approved head photo turns every power on, on the next start
        for (String id : new String[]{me, other}) {
            // Every upload is followed by approval, for both me and the other user.
            post("user/headPhotoAuthentication", "token=" + id + "&pictureUrl=" + app.server.getBaseUrl() + "/files/" + id + ".png");
            app.server.approveHeadPhoto(id);
        }
        app.relaunch();
        app.settle();
        app.click("iv_hi");
        assertFalse(app.screenText().contains("请您先上传真实清晰的头像并通过审核才能继续操作！"));
        // Say hi now opens its user dialog instead of the head-photo prompt.
        assertEquals("MainActivity > SayHiUserDialog", app.screenName());
    }

    @Test
    public void requestsCarryTheCommonParametersSortedAndSigned() throws Exception {
        app.launch();
        app.click("confirm");
        List<KeyValuePair> pairs = new ArrayList<>();
        pairs.add(new KeyValuePair("token", me));
        pairs.add(new KeyValuePair("content", "你好 a&b"));
        // rebuildUrl changes the given list in place, and the checks below read the result. The
        // six keys come out sorted by name, and the signature is appended seventh under bp.
        NetworkProvider.getInstance().getNetworkSensor().rebuildUrl(false, "http://x/v1/user/getConfig",
                new HttpExecutor.HttpRequestParams(pairs));
        StringBuilder signed = new StringBuilder();
        // Expected order is alphabetical, with the two given keys placed among the four added
        // ones.
        String[] keys = {"channel", "content", "deviceType", "mp", "token", "version"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], pairs.get(i).getKey());
            // Values are URL-encoded before joining. For example, content 你好 a&b becomes
            // %E4%BD%A0%E5%A5%BD+a%26b, so its space and & can't split the string.
            signed.append(i == 0 ? "" : "&").append(keys[i]).append('=').append(URLEncoder.encode(pairs.get(i).getValue(), "UTF-8"));
        }
        // version, at index 5, must be 1.
        assertEquals("1", pairs.get(5).getValue());
        // The salt is appended to the joined string, and the MD5 is taken over its UTF-8 bytes.
        byte[] md5 = MessageDigest.getInstance("MD5").digest((signed + "YOUR_SIGN_SALT").getBytes("UTF-8"));
        assertEquals("bp", pairs.get(6).getKey());
        // %032X prints the digest as 32 uppercase hex digits and keeps the leading zeros that
        // BigInteger alone would drop.
        assertEquals(String.format("%032X", new BigInteger(1, md5)), pairs.get(6).getValue());
    }

    @Test
    public void endedSessionLogsOutToTheRegisterPage() throws Exception {
        app.loginAs("13800000001");
        assertEquals("MainActivity > MainFragment", app.screenName());
        // the user closes the account on another device: the server no longer knows the caller
        post("user/closeInfo", "token=" + me + "&closeInfoReason=1");
        app.relaunch();
        // The restart's first requests are refused, so the test waits until the register page
        // replaces the main one. The assert below then checks it.
        app.waitFor(() -> app.screenName().endsWith("RegisterFragment"));
        assertEquals("MainActivity > RegisterFragment", app.screenName());
    }
}
