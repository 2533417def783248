/*
 * Drives the settings page end to end through an AppDriver-run app and a Users helper that calls
 * the test server's API, checking results by screen name, toast text and server-side state. setUp
 * builds a fresh driver, hands it to Users and registers the user before anything logs in, so that
 * order is fixed. Most tests start with openSettings, which logs in and taps through to the
 * settings page. After that, open taps a row on whatever page is on top and waits for the app to
 * settle. tearDown stops the driver after every test.
 */
package com.sollenia.marriage.setting;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.activity.NavigateActivity;
import com.sollenia.marriage.AppDriver;
import com.sollenia.marriage.user.Users;
import com.sollenia.marriage.utils.DirContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J8–J12: the settings page and the screens it opens, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SettingsTest {
    /**
     * The phone the logged-in user registers with in setUp; tests log in with it and expect it
     * shown on the settings page and in the old-password field.
     */
    private static final String PHONE = "13800000001";
    private AppDriver app;
    private Users users;
    /**
     * The id that add returned for the logged-in user; Users.call sends it as the token, so calls
     * made with it act as this user.
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        users = new Users(app);
        me = users.add(PHONE, "Tom", 1);
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, passed or failed, so each test's driver is always
        // stopped.
        app.stop();
    }

    /** Logs in and opens the settings from the Me tab. */
    private void openSettings() {
        users.login(PHONE);
        app.click("tv_tabs_profile");
        // Lets the tab switch finish before open looks up the settings row on the top page.
        app.settle();
        open("ll_settings");
        // The screen name joins the activity and the top fragment with " > ", so this fails at
        // once if the tap led anywhere else.
        assertEquals("MainActivity > SettingFragment", app.screenName());
    }

    /** Taps a row of the top screen and waits for what it opens. */
    private void open(String idName) {
        // Users.click finds the view of that id inside the top page, clicks it and settles; an
        // unknown id throws an AssertionError naming it.
        users.click(users.top(), idName);
    }

    /** The phone's back key. */
    private void back() {
        // Calls the activity's onKeyDown directly with a back key-down event, then settles so the
        // page pop is done before the next lookup.
        app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.settle();
    }

    /**
     * Sets the text straight on the view of the top page, with no key events; the cast fails if
     * that id is not a TextView.
     */
    private void type(String idName, String text) {
        ((TextView) users.in(users.top(), idName)).setText(text);
    }

    @Test
    public void blockFromTheChatSettingsAndUnblockFromTheBlockList() {
        String lily = users.add("13900000002", "Lily", 2);
        users.login(PHONE);
        View card = app.view("swipe_card");
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point (10, 10), 50 ms apart, make a tap on the card with no
        // movement rather than a drag.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        app.settle();
        app.click("tv_sayhi");
        app.settle();
        app.click("iv_top_head");
        app.settle();
        open("rl_block");
        // The block is checked on the server, not the screen: the message status me fetches for
        // lily has isBlack 1.
        assertEquals(1, users.call(me, "message/getUserMsgStatus", "userId", lily).getJSONObject("data").getIntValue("isBlack"));
        // At most four backs, stopping once the main fragment is on top, so a deeper stack than
        // expected cannot loop forever; the tab tap below needs the main page.
        for (int i = 0; i < 4 && !app.screenName().endsWith("MainFragment"); i++) {
            back();
        }

        app.click("tv_tabs_profile");
        app.settle();
        open("ll_settings");
        open("ll_block");
        assertEquals("MainActivity > BlockListFragment", app.screenName());
        // The block list loads its rows after the page opens, so the test waits for lily's name
        // rather than reading the screen at once.
        assertTrue(app.waitForText("Lily"));
        open("tv_chat");
        assertEquals("对方已移出黑名单", AppDriver.toastText());
        assertTrue(app.screenText().contains("没有黑名单~"));
        // The unblock is confirmed three ways: the toast, the empty-list text and isBlack back at
        // 0 on the server.
        assertEquals(0, users.call(me, "message/getUserMsgStatus", "userId", lily).getJSONObject("data").getIntValue("isBlack"));
    }

    @Test
    public void changeThePasswordWithAnSmsCodeAndLogInWithIt() {
        openSettings();
        open("ll_change_password");
        assertEquals("MainActivity > ModifyPsdFragment", app.screenName());
        assertEquals(PHONE, ((TextView) users.in(users.top(), "et_old")).getText().toString());
        // the title bar starts below the status-bar strip
        View strip = users.in(users.top(), "common_status_bar");
        // Checked as non-zero first, so the equality below cannot pass with no strip and a title
        // bar at the very top.
        assertTrue(strip.getHeight() > 0);
        assertEquals(strip.getHeight(), ((NavigateActivity) app.activity).getTopFragment().getTitleBar().getTop());
        // Tapped before smsCode so the server has issued a code for this phone to read back.
        open("new_image");
        type("et_new", app.smsCode(PHONE));
        type("et_new1", "newpass88");
        open("right_txt");
        assertEquals("密码修改成功", AppDriver.toastText());
        assertEquals("MainActivity > SettingFragment", app.screenName());

        // Logging out and back in with the new password shows the change reached the server; the
        // password-login switch is tapped before the password is typed.
        open("tv_login_out");
        assertEquals("MainActivity > RegisterFragment", app.screenName());
        app.type("et_register_phone", PHONE);
        app.click("tv_psw_login");
        app.type("et_register_psw", "newpass88");
        app.click("tv_register_next");
        app.settle();
        assertEquals("MainActivity > MainFragment", app.screenName());
    }

    @Test
    public void feedbackReachesTheOperator() {
        openSettings();
        open("ll_feedback");
        type("el_edit", "希望增加视频相亲");
        // The counter is the typed text's length over a limit: the eight characters entered give
        // 8/100.
        assertEquals("8/100", ((TextView) users.in(users.top(), "tv_number")).getText().toString());
        open("right_txt");
        assertEquals("反馈成功", AppDriver.toastText());
        assertEquals("MainActivity > SettingFragment", app.screenName());
        // The server's first stored feedback carries exactly the typed text.
        assertEquals("希望增加视频相亲", app.server.getFeedbacks().getJSONObject(0).getString("content"));
    }

    @Test
    public void cancelTheAccountLogsOutToTheRegisterPage() {
        openSettings();
        open("ll_zhuxiao");
        assertTrue(app.screenText().contains("账号注销后将会清除所有个人数据"));
        // Submitting before any reason is chosen must toast; only then is a reason row picked.
        open("right_txt");
        assertEquals("请选择理由", AppDriver.toastText());
        app.waitForText("没有心仪的对象");
        ((View) findText(users.top(), "没有心仪的对象").getParent()).performClick();
        open("right_txt");
        app.click("dialog_common_confirm");
        app.settle();
        assertEquals("操作成功", AppDriver.toastText());
        assertEquals("MainActivity > RegisterFragment", app.screenName());
        // others no longer find the closed profile
        String lily = users.add("13900000002", "Lily", 2);
        String answer = "";
        try {
            // call throws AssertionError for a non-zero code, and as an Error it escapes call's
            // catch of Exception, reaching this catch unwrapped with the path and reply in its
            // message.
            users.call(lily, "user/userDetail", "userId", me);
        } catch (AssertionError e) {
            answer = e.getMessage();
        }
        // If the lookup had succeeded, answer stays empty and the check fails, printing the empty
        // message.
        assertTrue(answer, answer.contains("20012"));
    }

    @Test
    public void aboutClearCacheAndTheContactRowOnTheFirstVisitOnly() throws Exception {
        openSettings();
        assertTrue(app.screenText().contains(PHONE));
        assertTrue(users.in(users.top(), "ll_contact_us").isShown());
        // A one-byte file in the image directory gives clear-cache something to remove; its
        // absence after confirming shows the directory was emptied.
        File cached = new File(DirContext.getImageDir(), "cached.png");
        FileOutputStream out = new FileOutputStream(cached);
        out.write(1);
        out.close();
        open("ll_clear_cache");
        app.click("dialog_common_confirm");
        app.settle();
        assertFalse(cached.exists());

        open("ll_about_us");
        // The only check is that some "v" appears, with the screen text as the failure message.
        assertTrue(app.screenText(), app.screenText().contains("v"));
        open("tv_agreement");
        assertEquals("MainActivity > WebFragment", app.screenName());
        // Three backs leave the web page, the about page and the settings page, so settings is
        // opened a second time below.
        back();
        back();
        back();
        open("ll_settings");
        assertFalse(users.in(users.top(), "ll_contact_us").isShown());
    }

    @Test
    public void mistakesShowTheirMessages() {
        openSettings();
        open("ll_feedback");
        open("right_txt");
        assertEquals("请输入反馈内容", AppDriver.toastText());
        assertTrue(app.server.getFeedbacks().isEmpty());
        back();

        open("ll_change_password");
        open("new_image");
        String code = app.smsCode(PHONE);
        // A wrong code is whichever of two four-digit strings differs from the real one: a real
        // 0000 gives 1111, anything else gives 0000.
        type("et_new", "0000".equals(code) ? "1111" : "0000");
        type("et_new1", "newpass88");
        open("right_txt");
        assertEquals("验证失败", AppDriver.toastText());
        // The right code now, so the short password is the only fault left.
        type("et_new", code);
        type("et_new1", "abc");
        open("right_txt");
        // the server refuses it; the app shows its own message for that answer
        assertEquals("参数错误", AppDriver.toastText());
        // Both failures leave the password page open.
        assertEquals("MainActivity > ModifyPsdFragment", app.screenName());
    }

    /**
     * Depth-first search for the first TextView whose text equals the string exactly; null when
     * none matches, so a missing text surfaces as a NullPointerException at the caller.
     */
    private static TextView findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
