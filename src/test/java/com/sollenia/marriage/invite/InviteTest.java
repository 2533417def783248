/*
 * Checks A's invite page, reached from the Me tab: A's code and one invitee, filtering by month,
 * and the invite poster being rendered and saved. B registers with A's invite code and sets a
 * nickname with the token returned by register, so the record can be found by the name "Tom".
 * Picking another month in the popup list must empty the records. In the share sheet, the first
 * share option must leave the sheet open and render exactly one jpg into the image dir, and saving
 * locally must write one non-empty qrcode_ file.
 */
package com.sollenia.marriage.invite;

import android.widget.ListView;
import android.widget.PopupWindow;

import com.sollenia.marriage.AppDriver;
import com.sollenia.marriage.main.MainProfileFragment;
import com.sollenia.marriage.user.Users;
import com.sollenia.marriage.utils.DirContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** K1: my invite code and invite records from the Me tab, and the invite poster saved. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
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
    public void inviteeShowsInMyRecordsAndThePosterIsSaved() {
        Users users = new Users(app);
        String a = users.add("13900000002", "Lily", 2);
        // The code comes from the server's record of A, as the QR invite page would pass it to
        // register.
        String code = app.server.getUser(a).getString("inviteCode");
        // B registers on the invite page that A's QR code opens
        String b = users.call("", "user/register", "mobile", "13800000001", "password", "secret123", "inviteCode", code)
                .getJSONObject("data").getString("token");
        // The token returned by register authenticates B, who sets the nickname that the invite
        // record shows.
        users.call(b, "user/updateUserBaseInfo", "nickName", "Tom", "sex", "1", "birthday", "1990-01-01");
        users.login("13900000002");
        app.click("tv_tabs_profile");
        users.click(users.fragment(MainProfileFragment.class, 0).getView(), "ll_invite");
        assertEquals("MainActivity > InviteFragment", app.screenName());
        // The record is loaded after the page opens, so the test waits for B's name before reading
        // the text.
        assertTrue(app.waitFor(() -> Users.text(users.top()).contains("Tom")));
        String text = Users.text(users.top());
        assertTrue(text, text.contains(code) && text.contains("Tom") && text.contains("注册"));
        users.click(users.top(), "rl_invite_date");
        // The month picker is a PopupWindow, not a fragment, so it is found as the application's
        // latest popup.
        PopupWindow months = Shadows.shadowOf(app.activity.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) users.in(months.getContentView(), "dialog_popup_list");
        // Picking position 1 switches to a month with no invitees, so the empty-state text
        // replaces Tom's record.
        list.performItemClick(null, 1, 1);
        assertTrue(app.waitFor(() -> Users.text(users.top()).contains("当月无邀请记录")));
        assertFalse(Users.text(users.top()).contains("Tom"));
        users.click(users.top(), "tv_invite_copy");
        assertEquals("MainActivity > InviteShareDialog", app.screenName());
        // no share client is installed here: the share of the rendered poster ends in an error, and the sheet stays
        users.click(users.top(), "tv_share_wechat");
        assertEquals("MainActivity > InviteShareDialog", app.screenName());
        // Exactly one jpg must exist: the poster rendered for the share attempt, even though the
        // share itself failed.
        assertEquals(1, DirContext.getImageDir().list((dir, name) -> name.endsWith(".jpg")).length);
        users.click(users.top(), "tv_share_local");
        assertEquals("保存本地成功", AppDriver.toastText());
        // The local save writes its own file with a qrcode_ prefix; one such file with a non-zero
        // length shows the poster was written.
        File[] saved = DirContext.getImageDir().listFiles((dir, name) -> name.startsWith("qrcode_"));
        assertTrue(saved.length == 1 && saved[0].length() > 0);
    }
}
