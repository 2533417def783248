/*
 * Runs the login flows end to end, with AppDriver starting the app under Robolectric against its
 * own API server and the UI driven by view ids. Results are checked in three places: the screen
 * name and toast, the session saved in AppPreferences under perfs_user_infos, and the server's
 * user records. post sends a form straight to the server, outside the app, to act as another
 * device or to test whether an old token is still accepted. Each test begins with a new AppDriver
 * and stops it afterwards. Users are either registered by the code login itself or created
 * beforehand with addUser.
 */
package com.sollenia.marriage.login;

import android.view.KeyEvent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solsabex.framework.utils.AppPreferences;
import com.sollenia.marriage.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A3 code login, A4 password login, A5 the four data steps, A6 log out, and the saved session, from the start. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String PHONE = "13800000001";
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
    public void codeLoginRegistersANewPhone() throws Exception {
        // loginAs on an unknown phone registers it, and the app lands on the first data step
        // rather than the main screen.
        app.loginAs(PHONE);
        assertEquals("MainActivity > RegisterDataFragment", app.screenName());
        assertEquals("登录成功", AppDriver.toastText());
        String userId = app.server.findUserId(PHONE);
        assertNotNull(userId);
        // the session token the server gave is saved and names this user on the server
        JSONObject saved = JSON.parseObject(AppPreferences.getString("perfs_user_infos"));
        assertEquals(userId, saved.getString("userId"));
        // Asking userDetail with the saved token and getting this phone back shows the token is
        // the server's token for this user.
        assertEquals(PHONE, post("user/userDetail", "token=" + saved.getString("token")).getJSONObject("data").getString("mobile"));
    }

    @Test
    public void fourDataStepsLeadToTheMainScreen() {
        app.loginAs(PHONE);
        // Next with no sex chosen is refused, and back after the refusal leaves the data page in
        // place.
        app.click("tv_next");
        assertEquals("请先完善资料", AppDriver.toastText());
        pressBack();
        assertEquals("MainActivity > RegisterDataFragment", app.screenName());

        // Female is picked, the two middle steps keep their preset values and the nickname is
        // typed on the last step. The server checks the preset values below as a date, a city id
        // and a constellation.
        app.click("tv_sex_female");
        app.click("tv_next");
        app.click("tv_next");
        app.click("tv_next");
        app.type("et_edit", "小红");
        app.click("tv_next");
        app.settle();
        assertEquals("MainActivity > MainFragment", app.screenName());
        JSONObject user = app.server.getUser(app.server.findUserId(PHONE));
        assertEquals("小红", user.getString("nickName"));
        // sex 2 is the value that tv_sex_female sends.
        assertEquals(2, user.getIntValue("sex"));
        assertTrue(user.getString("birthday").matches("\\d{4}-\\d{2}-\\d{2}"));
        assertEquals("110101", user.getString("liveCityId"));
        // Any positive constellation passes.
        assertTrue(user.getIntValue("constellation") > 0);
    }

    @Test
    public void logoutFromSettingsEndsTheSession() throws Exception {
        // The user already exists with full data, so loginAs goes straight to the main screen.
        app.server.addUser(PHONE, "小明", 1, "1990-05-01");
        app.loginAs(PHONE);
        assertEquals("MainActivity > MainFragment", app.screenName());
        // The token is kept before logout so it can be tried against the server afterwards.
        String token = JSON.parseObject(AppPreferences.getString("perfs_user_infos")).getString("token");
        app.click("tv_tabs_profile");
        app.click("ll_settings");
        app.settle();
        app.click("tv_login_out");
        app.settle();
        assertEquals("MainActivity > RegisterFragment", app.screenName());
        // Logout leaves the saved session as an empty string.
        assertEquals("", AppPreferences.getString("perfs_user_infos"));
        // The server now answers the old token with 10003, the same code that code10003LogsOut
        // drives.
        assertEquals(10003, post("user/userDetail", "token=" + token).getIntValue("code"));
    }

    @Test
    public void passwordLoginOnceOneIsSet() throws Exception {
        String userId = app.server.addUser(PHONE, "小明", 1, "1990-05-01");
        // This server accepts the user id as the token, so this call sets the password as that
        // user.
        post("user/modifyPassword", "token=" + userId + "&password=secret123");
        // The app starts with no session, and confirm closes the dialog it opens at start.
        app.launch();
        app.click("confirm");
        app.settle();
        app.type("et_register_phone", PHONE);
        // Switching to password login changes the next button's label to the login one.
        app.click("tv_psw_login");
        assertEquals("登录", ((TextView) app.view("tv_register_next")).getText().toString());
        app.type("et_register_psw", "wrong123");
        app.click("tv_register_next");
        app.settle();
        // A wrong password shows the failure toast and stays on the register page.
        assertEquals("登录失败", AppDriver.toastText());
        assertEquals("MainActivity > RegisterFragment", app.screenName());

        app.type("et_register_psw", "secret123");
        app.click("tv_register_next");
        app.settle();
        assertEquals("MainActivity > MainFragment", app.screenName());
        // The right password saves a session for the same user id that addUser returned.
        assertEquals(userId, JSON.parseObject(AppPreferences.getString("perfs_user_infos")).getString("userId"));
    }

    @Test
    public void savedSessionOpensTheMainScreen() {
        app.server.addUser(PHONE, "小明", 1, "1990-05-01");
        app.loginAs(PHONE);
        // Preferences survive the relaunch, so the saved session skips the register page.
        app.relaunch();
        app.settle();
        assertEquals("MainActivity > MainFragment", app.screenName());
    }

    @Test
    public void code10003LogsOut() throws Exception {
        String userId = app.server.addUser(PHONE, "小明", 1, "1990-05-01");
        app.loginAs(PHONE);
        // the profile is closed from another device: the server no longer takes this user's token
        post("user/closeInfo", "token=" + userId + "&closeInfoReason=1");
        // On restart the app's calls come back with 10003, which clears the session and returns to
        // registration.
        app.relaunch();
        app.settle();
        assertEquals("MainActivity > RegisterFragment", app.screenName());
        assertEquals("", AppPreferences.getString("perfs_user_infos"));
        // several requests answer 10003 at once; the user logs out once and can log in again
        app.click("tv_send_code");
        // smsCode reads the code the server sent, and it is typed into the same field the password
        // login uses.
        app.type("et_register_psw", app.smsCode(PHONE));
        app.click("tv_register_next");
        app.settle();
        assertEquals("MainActivity > MainFragment", app.screenName());
    }

    @Test
    public void phoneCodeAndAgreementMistakes() {
        app.launch();
        app.click("confirm");
        app.settle();
        // Send-code starts disabled with no number and stays disabled for the partial 7-digit one,
        // as does next.
        assertFalse(app.view("tv_send_code").isEnabled());
        app.type("et_register_phone", "1380000");
        assertFalse(app.view("tv_send_code").isEnabled());
        assertFalse(app.view("tv_register_next").isEnabled());

        app.type("et_register_phone", PHONE);
        app.click("tv_send_code");
        // the number typed again while the resend countdown runs
        app.type("et_register_phone", PHONE);
        assertFalse(app.view("tv_send_code").isEnabled());
        // Picks a code certain to differ from the one sent: 1111 if the sent code is 0000,
        // otherwise 0000.
        app.type("et_register_psw", "0000".equals(app.smsCode(PHONE)) ? "1111" : "0000");
        app.click("tv_register_next");
        app.settle();
        assertEquals("验证失败", AppDriver.toastText());
        // A failed code creates no user on the server.
        assertNull(app.server.findUserId(PHONE));

        // Unticking the agreement box blocks registration with its own toast, and still no user is
        // created.
        app.click("rb_checked");
        app.click("tv_register_next");
        assertEquals("注册用户需要先同意用户注册协议", AppDriver.toastText());
        app.settle();
        assertEquals("MainActivity > RegisterFragment", app.screenName());
        assertNull(app.server.findUserId(PHONE));
    }

    /**
     * Sends a full back key press, down then up, to the activity and then lets the app idle.
     */
    private void pressBack() {
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        app.idle();
    }

    /** A call to the API server from elsewhere (another device, or a screen outside these jobs). */
    private JSONObject post(String path, String body) throws Exception {
        // The path is joined under /v1/ like the app's own requests. setDoOutput turns the request
        // into a POST with the form as its body.
        HttpURLConnection c = (HttpURLConnection) new URL(app.server.getBaseUrl() + "/v1/" + path).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(body.getBytes(StandardCharsets.UTF_8));
        out.close();
        InputStream in = c.getInputStream();
        // The \A delimiter makes next() return the whole stream as one token. An empty body would
        // throw NoSuchElementException.
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return JSON.parseObject(text);
    }
}
