/*
 * Drives the app from launch through AppDriver against its local API server. Confirming consent
 * saves the privacy flag and moves on to the register page, while cancelling finishes with a toast
 * and starts no activity. The second policy link opens an in-page web layout that covers its
 * parent, and a registered user is restored at the data steps on relaunch. Each test gets a fresh
 * driver in setUp and stops it in tearDown, so the server, screens and static state do not carry
 * over.
 */
package com.sollenia.marriage;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A1 consent at first launch and A2 start and splash routing, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // Each new driver starts its own server on a free port for this test alone.
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        // stop ends the screens, the server and the static singletons; without it, the last run's
        // state would reach the next test.
        app.stop();
    }

    @Test
    public void consentConfirmedOpensRegisterPage() {
        app.launch();
        // A fresh run starts at the consent screen.
        assertEquals("PrivacyActivity", app.screenName());
        app.click("confirm");
        app.settle();
        // The flag is read with a false default, so the assertion fails if confirm saved nothing.
        assertTrue(AppPreferences.getBoolean("key_privacy_status", false));
        assertEquals("MainActivity > RegisterFragment", app.screenName());
        assertTrue(app.screenText().contains("发送验证码"));
    }

    @Test
    public void consentCancelledLeavesWithItsMessage() {
        app.launch();
        app.click("cancel");
        // Cancel finishes the consent activity instead of moving on.
        assertTrue(app.activity.isFinishing());
        assertEquals("您需要同意才能继续使用产品和服务", AppDriver.toastText());
        assertFalse(AppPreferences.getBoolean("key_privacy_status", false));
        // No activity was started next, so the app leaves rather than going on to registration.
        assertEquals(null, shadowOf(app.activity).getNextStartedActivity());
    }

    @Test
    public void policyLinkOpensInThePage() {
        app.launch();
        TextView content = (TextView) app.view("tv_content");
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // The consent text carries exactly two links; the second one is tapped.
        assertEquals(2, links.length);
        links[1].onClick(content);
        app.idle();
        View web = app.view("web_layout");
        assertEquals(View.VISIBLE, web.getVisibility());
        // the page lies over the whole screen
        assertEquals(0, web.getTop());
        // A top of 0 and a height equal to the parent's mean the page spans its parent fully.
        assertEquals(((View) web.getParent()).getHeight(), web.getHeight());
    }

    @Test
    public void savedUserStartsAtTheDataSteps() {
        app.launch();
        app.click("confirm");
        app.settle();
        app.type("et_register_phone", "13800000001");
        app.click("tv_send_code");
        String code = app.smsCode("13800000001");
        // A null code means that no SMSSDK log line matched this phone.
        assertNotNull(code);
        app.type("et_register_psw", code);
        app.click("tv_register_next");
        app.settle();
        // Registering a phone with no base data ends at the data fragment.
        assertEquals("MainActivity > RegisterDataFragment", app.screenName());

        // The next start restores the saved user: past the splash to the data steps again, no login page.
        app.relaunch();
        // Settling lets the splash routing finish before the screen is read.
        app.settle();
        assertEquals("MainActivity > RegisterDataFragment", app.screenName());
    }
}
