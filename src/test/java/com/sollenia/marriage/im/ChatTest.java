/*
 * Drives the chat features end to end under Robolectric: user A acts only through the app's views,
 * while B, and in some tests a third user, act only through server calls made with Users.call.
 * Most of those calls are authenticated with the IM token from rcToken. Before each test, setUp
 * registers A and B on the test server and lets users without an approved head photo see lists and
 * chat; tearDown stops the driver. The private helpers find views by walking the view tree (find,
 * texts), simulate taps and typing (touch, send), and flatten the conversation list into
 * pipe-separated strings (rows), so the assertions compare plain text. Tests that need a gated,
 * blocked or banned state change server config or user state before or after A opens the chat.
 */
package com.sollenia.marriage.im;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.sollenia.marriage.AppDriver;
import com.sollenia.marriage.R;
import com.sollenia.marriage.user.Users;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * N3 and G1–G5, G10: two users chat. User A runs the app; user B is another phone, driven through the
 * API server's IM relay and API.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ChatTest {
    /**
     * A's phone number is kept because the tests log in as A again with app.loginAs; B's number is
     * only needed once, in setUp.
     */
    private static final String PHONE_A = "13800000001";
    private AppDriver app;
    private Users users;
    /**
     * The user ids that addUser returns. They are used as targetId in im/send, as the key of the
     * server's message log, and as the argument to rcToken.
     */
    private String a;
    private String b;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        users = new Users(app);
        a = app.server.addUser(PHONE_A, "阿明", 1, "1990-01-01");
        b = app.server.addUser("13800000002", "小红", 2, "1992-02-02");
        // The operator lets users without an approved head photo see lists and chat.
        app.server.setConfig("chatNeedHeadPhoto", false);
        // Both flags are reset before every test, so a test that needs the head-photo gate, such
        // as headPhotoNeededFirstWhenTheOperatorAsks, turns it back on itself.
        app.server.setConfig("listNeedHeadPhoto", false);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void sendTextVoiceAndImageAndReadTheAnswer() throws Exception {
        // The chat is opened the way a user would open it, so any server check on opening a chat
        // runs before the three sends.
        openChatWithB();

        // The text contains "weixin"; the assertions below expect that word to reach B and the log
        // as "***".
        send("你好小红，加我 weixin 吧");
        // Tapping the mode button switches the input bar to hold-to-talk, which is why the next
        // lookup can find the "按住说话" button.
        Button mode = (Button) find(app.view("rc_extension"), Button.class, "语音");
        mode.performClick();
        View talk = find(app.view("rc_extension"), Button.class, "按住说话");
        // A recording happens between the DOWN and UP touches; settle runs in between so the press
        // is handled before the release arrives.
        touch(talk, MotionEvent.ACTION_DOWN);
        app.settle();
        touch(talk, MotionEvent.ACTION_UP);
        app.settle();
        // The "+" panel has to be open before its "图片" entry exists in the view tree.
        find(app.view("rc_extension"), Button.class, "+").performClick();
        ((View) find(app.view("rc_extension"), TextView.class, "图片").getParent()).performClick();
        Activity activity = app.activity;
        // An 8x8 PNG is written to the cache so that a real file stands behind the Uri handed back
        // as the picked image.
        File photo = new File(activity.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent picked = new Intent().setData(Uri.fromFile(photo));
        // The image picker started by the tap is answered directly: the next started activity's
        // result is delivered as RESULT_OK carrying the file Uri.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, picked);
        app.settle();

        // B's phone gets the three messages; the server logs them.
        app.waitFor(() -> app.server.getMessageLog(a).size() == 3 && fetched(b).size() == 3);
        JSONArray got = fetched(b);
        assertEquals(3, got.size());
        assertEquals("RC:TxtMsg", got.getJSONObject(0).getString("objectName"));
        // contains is used because the content field holds JSON around the text, not the bare
        // text.
        assertTrue(got.getJSONObject(0).getString("content").contains("你好小红，加我***吧"));
        assertEquals("RC:HQVCMsg", got.getJSONObject(1).getString("objectName"));
        assertEquals("RC:ImgMsg", got.getJSONObject(2).getString("objectName"));
        List<JSONObject> log = app.server.getMessageLog(a);
        assertEquals(3, log.size());
        assertEquals("你好小红，加我***吧", log.get(0).getString("message"));
        // The log keeps send order (text, voice, image), so entry 1 is the voice message and entry
        // 2 the image.
        assertEquals(2, log.get(1).getIntValue("messageType"));
        assertEquals(3, log.get(2).getIntValue("messageType"));

        // B answers; A sees it in the open chat.
        users.call(rcToken(b), "im/send", "targetId", a, "conversationType", "1", "objectName", "RC:TxtMsg",
                "content", "{\"content\":\"你好阿明\"}");
        // A is still inside the chat, so the reply has to show up in the open conversation view.
        assertTrue(app.waitForText("你好阿明"));
    }

    /**
     * Returns every message B can fetch from the start (since 0), as the data array; any failure
     * is rethrown unchecked so the method can be used inside waitFor lambdas.
     */
    private JSONArray fetched(String user) {
        try {
            return users.call(rcToken(user), "im/fetch", "since", "0").getJSONArray("data");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void imConnectsAndReceivesTheOtherUsersMessage() throws Exception {
        // A only logs in and stays on the main screen, so the message must arrive through the IM
        // connection rather than through an open chat.
        app.loginAs(PHONE_A);
        users.call(rcToken(b), "im/send", "targetId", a, "conversationType", "1", "objectName", "RC:TxtMsg",
                "content", "{\"content\":\"你好阿明\"}");

        // The new-message pop-up names the sender with her own name; the tab counts the message.
        assertTrue(app.waitForText("你好阿明"));
        assertTrue(app.waitForText("小红"));
        // The unread badge on the tab shows the count as text, so exactly one message gives "1".
        assertTrue(app.waitFor(() -> "1".equals(((TextView) app.view("iv_message_dot")).getText().toString())));
    }

    @Test
    public void imReconnectsAfterTheConnectionDrops() throws Exception {
        app.loginAs(PHONE_A);
        // The network goes away for a while; the IM client's polling fails, then finds the server again.
        app.server.stop();
        for (int i = 0; i < 10; i++) {
            app.idle();
        }
        app.server.restart();
        // The message is sent after the restart, so seeing it on screen proves that the client
        // reconnected.
        users.call(rcToken(b), "im/send", "targetId", a, "conversationType", "1", "objectName", "RC:TxtMsg",
                "content", "{\"content\":\"又连上了\"}");
        assertTrue(app.waitForText("又连上了"));
    }

    @Test
    public void conversationListShowsUnreadCountsAndPinnedRows() throws Exception {
        String service = app.server.addUser("13800000009", "客服小美", 2, "1990-01-01");
        // Setting customerUserId adds a customer-service conversation, which is the second pinned
        // row asserted below.
        app.server.setConfig("customerUserId", service);
        app.loginAs(PHONE_A);
        for (String text : new String[]{"你好阿明", "在吗"}) {
            users.call(rcToken(b), "im/send", "targetId", a, "conversationType", "1", "objectName", "RC:TxtMsg",
                    "content", "{\"content\":\"" + text + "\"}");
        }
        assertTrue(app.waitForText("你好阿明"));
        // A settle after the first text is seen lets the second message reach the badge, which
        // must read "2".
        app.settle();
        assertEquals("2", ((TextView) app.view("iv_message_dot")).getText().toString());
        app.click("tv_tabs_message");
        app.settle();

        // The system and customer-service rows stay on top; B's row shows her name, the last message and 2 unread.
        List<String> rows = rows();
        assertEquals(3, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("系统消息"));
        assertTrue(rows.get(1), rows.get(1).contains("客服小美"));
        // texts() puts '|' after each visible TextView, so "|2|" matches only a view whose whole
        // text is the unread count 2, not a 2 inside another text.
        assertTrue(rows.get(2), rows.get(2).contains("小红") && rows.get(2).contains("在吗") && rows.get(2).contains("|2|"));

        // Reading B's conversation clears its count and the tab's.
        conversationList().performItemClick(conversationList().getChildAt(2), 2, 0);
        app.settle();
        assertTrue(app.screenText().contains("在吗"));
        app.activity.onBackPressed();
        app.settle();
        // After reading and going back, B's row may still exist but must no longer carry the "|2|"
        // unread count.
        assertTrue(rows().get(2), !rows().get(2).contains("|2|"));
        app.click("tv_tabs_main");
        // Reading the conversation must also clear the tab badge, which is then hidden with GONE
        // rather than set to "0".
        assertEquals(View.GONE, app.activity.findViewById(R.id.iv_message_dot).getVisibility());
    }

    @Test
    public void openChatFromProfileShowsNoticeAndUserCard() throws Exception {
        openChatWithB();

        // The server's check let A in: B's name, the match score, today's safety notice and B's card.
        assertTrue(app.screenText().contains("小红"));
        // The "%" stands for the match score, whose value depends on the two profiles, so only the
        // sign is checked.
        assertTrue(app.screenText().contains("%"));
        assertTrue(app.screenText().contains("安全提示：网络交友过程中"));
        // The card is looked up inside the chat's content area, so B's name in the title bar
        // doesn't satisfy this check.
        assertNotNull(find(app.view("rong_content"), TextView.class, "小红"));
    }

    @Test
    public void aUserCardShowsItsTextInTheListAndTheChat() throws Exception {
        String c = app.server.addUser("13800000003", "小兰", 2, "1993-03-03");
        app.loginAs(PHONE_A);
        // A card message carries both display text and the introduced user's id; the test checks
        // that the text shows in the list row and in the chat.
        users.call(rcToken(b), "im/send", "targetId", a, "conversationType", "1", "objectName", "RC:JJUserCardMsg",
                "content", "{\"content\":\"给你介绍小兰\",\"userId\":\"" + c + "\"}");
        assertTrue(app.waitForText("给你介绍小兰"));
        app.click("tv_tabs_message");
        app.settle();
        // Without a customer-service user the list holds the system row and then B's row, so B is
        // at index 1.
        assertTrue(rows().get(1), rows().get(1).contains("|给你介绍小兰|"));
        conversationList().performItemClick(conversationList().getChildAt(1), 1, 0);
        app.settle();
        assertNotNull(find(app.view("rong_content"), TextView.class, "给你介绍小兰"));
    }

    @Test
    public void chatSettingsPinMuteProfileReportAndBlock() throws Exception {
        String c = app.server.addUser("13800000003", "小兰", 2, "1993-03-03");
        openChatWithB();
        // C writes to A while A is in B's chat, giving a second conversation that is newer than
        // B's for the ordering check at the end.
        users.call(rcToken(c), "im/send", "targetId", a, "conversationType", "1", "objectName", "RC:TxtMsg",
                "content", "{\"content\":\"我是小兰\"}");
        assertTrue(app.waitForText("我是小兰"));
        // iv_close dismisses what covers the chat, so the head icon in the top bar can be tapped
        // to open the settings.
        app.click("iv_close");
        app.click("iv_top_head");
        assertTrue(app.screenText().contains("消息设置"));
        // These two switches pin and mute B's conversation; the effects are checked at the end
        // through the row order and the notification status.
        app.click("st_switch");
        app.click("st_disturb_switch");
        app.settle();
        // The settings screen is looked up through topView because screens below it may use the
        // same ids.
        topView().findViewById(R.id.rl_complaint).performClick();
        assertEquals("举报其他用户, 需要进行实名认证", AppDriver.toastText());
        topView().findViewById(R.id.rl_user).performClick();
        app.settle();
        assertEquals("MainActivity > MarriageUserFragment", app.screenName());
        topView().findViewById(R.id.iv_back).performClick();
        app.settle();
        topView().findViewById(R.id.rl_block).performClick();
        app.settle();
        assertEquals("对方已被加入黑名单，详情可见设置-黑名单", AppDriver.toastText());
        // The block is confirmed on the server side too: A's view of B's status reports isBlack as
        // 1.
        assertEquals(1, users.call(a, "message/getUserMsgStatus", "userId", b).getJSONObject("data").getIntValue("isBlack"));

        // Back in the chat a message to the blocked user does not go out.
        app.activity.onBackPressed();
        app.settle();
        send("还在吗");
        assertEquals("您已将对方加入黑名单，无法发送消息", AppDriver.toastText());
        // B fetches from the start and finds nothing, so neither this send nor any earlier one
        // reached B.
        assertEquals(0, users.call(rcToken(b), "im/fetch", "since", "0").getJSONArray("data").size());

        // In the list B's pinned, muted row stays above C's newer one.
        app.activity.onBackPressed();
        app.settle();
        app.activity.onBackPressed();
        app.settle();
        app.click("tv_tabs_message");
        app.settle();
        List<String> rows = rows();
        // B's row is first even though C wrote later, because B is pinned; C's row comes after the
        // system row.
        assertTrue(rows.get(0), rows.get(0).contains("小红"));
        assertTrue(rows.get(2), rows.get(2).contains("小兰"));
        // The adapter item behind row 0 is read directly, since mute status is not shown as text.
        UIConversation row = (UIConversation) conversationList().getAdapter().getItem(0);
        assertEquals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, row.getNotificationStatus());
    }

    @Test
    public void pushNotificationWhileAwayOpensTheApp() throws Exception {
        openChatWithB();
        // A sends the app to the background, so the incoming message has to surface as a system
        // notification.
        app.home();
        users.call(rcToken(b), "im/send", "targetId", a, "conversationType", "1", "objectName", "RC:TxtMsg",
                "content", "{\"content\":\"晚上好\"}");
        NotificationManager manager = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Idles up to 50 times and stops early as soon as any notification is posted.
        for (int i = 0; i < 50 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            app.idle();
        }
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("小红", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("晚上好", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // Firing the notification's intent must bring the app back to the main screen.
        shown.get(0).contentIntent.send();
        app.settle();
        assertEquals("MainActivity > MainFragment", app.screenName());
    }

    @Test
    public void realNameNeededBeyondTheFreeChats() throws Exception {
        // With a limit of 0, even the first chat goes past the free chats for a user without
        // real-name verification.
        app.server.setConfig("maxAuthUserMessageCount", 0);
        openChatWithB();

        assertTrue(app.screenText().contains("未实名认证的用户最多与0位用户聊天"));
        assertTrue(app.screenText().contains("身份认证"));
        // The prompt is shown in place of the chat, so the chat fragment must not be on screen.
        assertTrue(app.screenName(), !app.screenName().contains("IMChatFragment"));
    }

    @Test
    public void unpaidUserGetsTheVipPromptAndTheMessageIsNotSent() throws Exception {
        // The VIP gate is checked when A sends, not when the chat opens, so the text is sent
        // first.
        app.server.setConfig("chatNeedVip", true);
        openChatWithB();
        send("你好小红");

        assertTrue(app.screenText().contains("开通VIP会员后才能聊天"));
        assertTrue(app.screenText().contains("购买"));
        assertEquals(0, users.call(rcToken(b), "im/fetch", "since", "0").getJSONArray("data").size());
        // Nothing reaches B and nothing is logged, so the gate stops the message before the server
        // relays it.
        assertEquals(0, app.server.getMessageLog(a).size());
    }

    @Test
    public void blockedByTheOtherUserShowsTheWarningAndTheMessageStays() throws Exception {
        app.loginAs(PHONE_A);
        users.call(rcToken(b), "im/send", "targetId", a, "conversationType", "1", "objectName", "RC:TxtMsg",
                "content", "{\"content\":\"你好阿明\"}");
        // B blocks A only after her message has been sent, so A still gets a conversation to open.
        users.call(b, "user/addBlackList", "userId", a, "status", "1");
        assertTrue(app.waitForText("你好阿明"));
        app.click("tv_tabs_message");
        app.settle();
        // No customer-service user is configured here, so B's row sits at index 1 after the system
        // row.
        conversationList().performItemClick(conversationList().getChildAt(1), 1, 0);
        app.settle();
        send("你好小红");

        assertTrue(app.screenText().contains("警告提示：您已经被对方加入名单，无法向对方发送消息。"));
        assertEquals(0, users.call(rcToken(b), "im/fetch", "since", "0").getJSONArray("data").size());
    }

    @Test
    public void headPhotoNeededFirstWhenTheOperatorAsks() throws Exception {
        app.server.setConfig("chatNeedHeadPhoto", true);
        openChatWithB();

        assertTrue(app.screenText().contains("请您先上传真实清晰的头像并通过审核才能继续操作！"));
        assertTrue(app.screenText().contains("上传头像"));
        assertTrue(app.screenName(), !app.screenName().contains("IMChatFragment"));
    }

    @Test
    public void reportedUserShowsTheSafetyNoticeAndTheMessageStays() throws Exception {
        app.loginAs(PHONE_A);
        // The token is taken once, before the ban, and the same token is used for the fetch at the
        // end.
        String rcB = rcToken(b);
        users.call(rcB, "im/send", "targetId", a, "conversationType", "1", "objectName", "RC:TxtMsg",
                "content", "{\"content\":\"你好阿明\"}");
        app.server.banUser(b);
        assertTrue(app.waitForText("你好阿明"));
        app.click("tv_tabs_message");
        app.settle();
        conversationList().performItemClick(conversationList().getChildAt(1), 1, 0);
        app.settle();
        send("你好小红");

        assertTrue(app.screenText().contains("安全提示：该用户被多次举报"));
        assertEquals(0, users.call(rcB, "im/fetch", "since", "0").getJSONArray("data").size());
    }

    /** A from the app's start: logs in, taps B's card on the home page, then "打招呼" on B's profile. */
    private void openChatWithB() {
        app.loginAs(PHONE_A);
        // A DOWN then UP on the card counts as a tap, which opens B's profile with its "打招呼"
        // button.
        View card = app.view("swipe_card");
        touch(card, MotionEvent.ACTION_DOWN);
        touch(card, MotionEvent.ACTION_UP);
        app.settle();
        app.click("tv_sayhi");
        app.settle();
    }

    /** The screen on top (views of the screens below may share its ids). */
    private View topView() {
        // Casts the activity to NavigateActivity to reach its top fragment; this fails if the
        // current activity is another kind.
        return ((NavigateActivity) app.activity).getTopFragment().getView();
    }

    private ListView conversationList() {
        // A null text matches any ListView, so this returns the first list found depth-first under
        // relativeLayout_main, or null if there is none.
        return (ListView) find(app.view("relativeLayout_main"), ListView.class, null);
    }

    /** The texts of each row of the conversation list. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        ListView list = conversationList();
        // Only the list's child views are read, so rows scrolled out of the on-screen children are
        // missing from the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder();
            texts(list.getChildAt(i), sb);
            rows.add(sb.toString());
        }
        return rows;
    }

    private static void texts(View v, StringBuilder sb) {
        // A hidden view is skipped along with all its children, so hidden badges such as a zero
        // unread count add nothing.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            // The '|' after each text marks where one view ends, so callers can match whole texts
            // such as "|2|".
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private void send(String text) {
        ((EditText) find(app.view("rc_extension"), EditText.class, null)).setText(text);
        find(app.view("rc_extension"), Button.class, "发送").performClick();
        app.settle();
    }

    private void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        // The event lands at the view's center with down time and event time both now; the view
        // has to be laid out so that its width and height are set.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        app.idle();
    }

    private static View find(View v, Class<?> type, String text) {
        // A non-null text casts the match to TextView, so type must then be TextView or a
        // subclass; the search is depth-first and returns the first match, the root included.
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when nothing matches, and callers that click the result fail with a
        // NullPointerException, not an assertion.
        return null;
    }

    private String rcToken(String userId) throws Exception {
        // Asks the server for the user's IM token, calling with the user id itself as the caller,
        // and returns data.token.
        return users.call(userId, "message/getRcToken").getJSONObject("data").getString("token");
    }
}
