/*
 * Tests that reach each screen by hand: MainActivity.showPage is called with a page number after
 * launch and a tap on confirm, or the local broadcast is sent after login. Each screen is then
 * driven to its end. Users works over the same AppDriver, calling server endpoints for a user id
 * and finding views in the top fragment.
 */
package com.sollenia.marriage.main;

import android.content.Intent;
import android.widget.EditText;

import com.sollenia.marriage.AppDriver;
import com.sollenia.marriage.MainActivity;
import com.sollenia.marriage.user.Users;
import com.sollenia.marriage.utils.ActionUtils;
import com.solsabex.framework.utils.MsgCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Screens that nothing in the app opens, at the places the program keeps for them: the password login
 * at MainActivity's page 1, the guest home at page 4 (B9), and the WeChat prompt that the
 * editWechatAction broadcast asks for (L4).
 */
@RunWith(RobolectricTestRunner.class)
public class UnopenedScreensTest {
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

    @Test
    public void passwordLoginAtPage1ReachesTheMainScreen() {
        String id = app.server.addUser("13800000001", "小明", 1, "1990-01-01");
        // Gives the account a password, so the password login has one to check.
        users.call(id, "user/modifyPassword", "password", "secret123");
        app.launch();
        app.click("confirm");
        app.settle();
        ((MainActivity) app.activity).showPage(1);
        app.settle();
        assertEquals("MainActivity > LoginFragment", app.screenName());
        app.type("et_login_phone", "13800000001");
        app.type("et_login_password", "secret123");
        app.click("login_submit_btn");
        // waitFor returns whether the condition came true, so the assertion fails if the main
        // screen never appears.
        assertTrue(app.waitFor(() -> app.screenName().equals("MainActivity > MainFragment")));
    }

    @Test
    public void guestHomeAtPage4ListsUsersAndItsLoginLeadsToRegister() {
        // A listed user whom the guest home should load from the server.
        users.add("13800000002", "小红", 2);
        app.launch();
        app.click("confirm");
        app.settle();
        ((MainActivity) app.activity).showPage(4);
        app.settle();
        assertEquals("MainActivity > ULHomeFragment", app.screenName());
        assertTrue(app.waitForText("小红"));
        // The guest home's login button leads to RegisterFragment, not to the LoginFragment.
        app.click("home_login");
        app.settle();
        assertEquals("MainActivity > RegisterFragment", app.screenName());
    }

    @Test
    public void wechatBroadcastAsksForTheIdAndSavesIt() {
        String id = app.server.addUser("13800000001", "小明", 1, "1990-01-01");
        app.loginAs("13800000001");
        // The broadcast is sent through MsgCenter's local broadcast, and MainActivity answers it
        // with the edit dialog.
        MsgCenter.sendLocalBroadcast(new Intent(ActionUtils.editWechatAction));
        app.settle();
        assertEquals("MainActivity > WxEditDialog", app.screenName());
        ((EditText) users.in(users.top(), "et_edit")).setText("xm_wx");
        users.click(users.top(), "tv_confirm");
        assertEquals("xm_wx", app.server.getUser(id).getString("wechat"));
        assertEquals("MainActivity > WxCoinDialog", app.screenName());
    }
}
