/*
 * Tests chat extras with the app logged in as user A, while B, a customer-service user and a
 * matchmaker are driven by HTTP posts to the test server's API and its IM relay. peer is the
 * single entry point: sendAsB posts to im/send with B's relay token, fetch and received poll
 * im/fetch, and rcToken gets a user's relay token. On the app side, views are found by id, type or
 * text through depth-first searches, and the top screen is read back as "|"-joined text. After a
 * chat opens, closeActivityPopUp must run first, because the chat shows ImGiftDialog on top of it.
 */
package com.sollenia.marriage.im;

import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.sollenia.marriage.AppDriver;
import com.sollenia.marriage.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * G4, G6–G9: the chat's extras. User A runs the app; user B (and the operator's customer-service and
 * matchmaker users) are other phones, driven through the API server's IM relay and API.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ChatExtrasTest {
    private static final String PHONE_A = "13800000001";
    private AppDriver app;
    /**
     * User ids from the server. They also serve as API tokens, and rcToken turns them into relay
     * tokens.
     */
    private String a;
    private String b;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        a = app.server.addUser(PHONE_A, "阿明", 1, "1990-01-01");
        b = app.server.addUser("13800000002", "小红", 2, "1992-02-02");
        // With both head-photo checks off, these users can chat and list without approved photos.
        app.server.setConfig("chatNeedHeadPhoto", false);
        app.server.setConfig("listNeedHeadPhoto", false);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void sendMyInviteCodeAndUseAReceivedOne() throws Exception {
        // A passed the real-name check earlier, which the VIP offer asks for.
        peer("realAuth/certifyInitialize", "token", a, "certName", "王明", "certNo", "110105199003070025");
        app.server.passRealName(a);
        app.loginAs(PHONE_A);
        // A centre tap on the swipe card opens B's profile, and tv_sayhi then opens the chat.
        View card = app.view("swipe_card");
        touch(card, MotionEvent.ACTION_DOWN);
        touch(card, MotionEvent.ACTION_UP);
        app.settle();
        app.click("tv_sayhi");
        app.settle();
        closeActivityPopUp();

        // The "+" panel's invite plugin sends A's own code to B.
        find(app.view("rc_extension"), Button.class, "+").performClick();
        ((View) find(app.view("rc_extension"), TextView.class, "邀请码").getParent()).performClick();
        // A's code is read from the server so it can be matched against what B's phone fetched.
        String codeA = app.server.getUser(a).getString("inviteCode");
        JSONArray got = received(b, codeA);
        assertEquals("RC:JJInviteMsg", got.getJSONObject(0).getString("objectName"));
        JSONObject invite = JSON.parseObject(got.getJSONObject(0).getString("content"));
        assertEquals(codeA, invite.getString("inviteCode"));
        assertEquals("阿明", invite.getString("fromUserName"));
        // A's own invite card in the chat shows the code in brackets.
        assertTrue(topText(), app.waitFor(() -> topText().contains("邀请@ 小红使用邀请码(" + codeA + ")")));

        // B's code arrives; a tap on the card opens the VIP offer with the code filled in, unpaid.
        String codeB = app.server.getUser(b).getString("inviteCode");
        sendAsB("RC:JJInviteMsg", "{\"inviteCode\":\"" + codeB + "\",\"discount\":0,\"toUserName\":\"阿明\",\"fromUserName\":\"小红\"}");
        assertTrue(app.waitForText("@小红 送你邀请码(" + codeB + ")"));
        // tapCard climbs from the text up to the clickable card.
        tapCard(findContaining(app.view("rong_content"), "@小红 送你邀请码(" + codeB + ")"));
        assertTrue(app.waitFor(() -> app.screenName().equals("MainActivity > MemberDialog")));
        assertTrue(topText().contains(codeB));
    }

    @Test
    public void giftCardThanksUserCardAndLink() throws Exception {
        app.loginAs(PHONE_A);
        sendAsB("RC:JJGiftMsg", "{\"giftId\":\"1\",\"giftName\":\"玫瑰\",\"giftCoin\":\"10\",\"toUserName\":\"阿明\",\"fromUserName\":\"小红\"}");
        assertTrue(app.waitForText("[礼物]"));
        // The reply on the message pop-up opens the chat, where the activity pop-up appears first.
        app.click("tv_replay");
        app.settle();
        closeActivityPopUp();
        assertTrue(topText(), app.waitFor(() -> topText().contains("@ 小红送你一份玫瑰礼物|(转化为10九九币)|感谢|")));

        // The thanks button answers B.
        find(app.view("rong_content"), TextView.class, "感谢").performClick();
        // The relay returns every message since 0, so the last one is the one checked.
        JSONArray got = received(b, "感谢您送的礼物！");
        assertEquals("RC:TxtMsg", got.getJSONObject(got.size() - 1).getString("objectName"));
        assertTrue(got.getJSONObject(got.size() - 1).getString("content").contains("感谢您送的礼物！"));

        // B's user card (put in on the first open) opens her profile.
        tapCard(find(app.view("rong_content"), TextView.class, "小红"));
        app.settle();
        assertEquals("MainActivity > MarriageUserFragment", app.screenName());
        back();

        // The safety notice's link opens the anti-fraud guide.
        TextView notice = (TextView) findContaining(app.view("rong_content"), "防骗指南 >>");
        Spanned text = (Spanned) notice.getText();
        // Calling the first span's onClick runs the same handler that a tap on the link text
        // would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(notice);
        app.settle();
        assertEquals("MainActivity > WebFragment", app.screenName());
    }

    @Test
    public void systemNoticesList() throws Exception {
        // The list also shows a welcome text ahead of this notice.
        app.server.addSystemNotice(a, "您的头像审核已通过");
        app.loginAs(PHONE_A);
        app.click("tv_tabs_message");
        app.click("rl_system_msg");
        app.settle();
        assertEquals("MainActivity > SystemMessageFragment", app.screenName());
        assertTrue(topText(), topText().contains("欢迎来到这里，完善资料并上传头像，更容易遇见心仪的人。|"));
        assertTrue(topText(), topText().contains("您的头像审核已通过|"));
    }

    @Test
    public void chatWithCustomerServiceAndTheMatchmaker() throws Exception {
        String service = app.server.addUser("13800000009", "客服小美", 2, "1990-01-01");
        String matchmaker = app.server.addUser("13800000008", "红娘小丽", 2, "1990-01-01");
        app.server.setConfig("customerUserId", service);
        app.server.setConfig("openCustomer", 1);
        app.server.setConfig("matchMakerUserId", matchmaker);
        app.loginAs(PHONE_A);
        app.click("tv_tabs_message");
        // iv_right is searched across the whole decor view, and the first shown match wins,
        // because pages further down may hold the same id.
        shown(app.activity.getWindow().getDecorView(), R.id.iv_right).performClick();
        app.settle();
        assertEquals("MainActivity > IMChatFragment", app.screenName());
        assertTrue(topText(), topText().contains("|客服|返回|"));
        back();
        app.click("iv_hongniang");
        app.settle();
        assertEquals("MainActivity > IMChatFragment", app.screenName());
        assertTrue(topText(), topText().contains("|红娘|返回|"));

        // A's message reaches the matchmaker.
        ((EditText) find(app.view("rc_extension"), EditText.class, null)).setText("你好红娘");
        find(app.view("rc_extension"), Button.class, "发送").performClick();
        assertTrue(received(matchmaker, "你好红娘").getJSONObject(0).getString("content").contains("你好红娘"));
    }

    @Test
    public void newMessagePopUpOutsideTheChat() throws Exception {
        String service = app.server.addUser("13800000009", "客服小美", 2, "1990-01-01");
        app.server.setConfig("customerUserId", service);
        app.loginAs(PHONE_A);
        // A message from the customer-service user must not open the pop-up, while B's message
        // below does.
        peer("im/send", "token", rcToken(service), "targetId", a, "conversationType", "1", "objectName", "RC:TxtMsg",
                "content", "{\"content\":\"欢迎使用\"}");
        app.settle();
        assertTrue(!app.screenName().endsWith("MessageDialog"));

        sendAsB("RC:TxtMsg", "{\"content\":\"你好阿明\"}");
        assertTrue(app.waitFor(() -> app.screenName().endsWith("MessageDialog")));
        assertTrue(topText(), app.waitFor(() -> topText().contains("小红·34岁|你好阿明|")));
        app.click("tv_replay");
        app.settle();
        closeActivityPopUp();
        assertEquals("MainActivity > IMChatFragment", app.screenName());

        // While the chat is on top, B's next message shows in it and no pop-up opens.
        sendAsB("RC:TxtMsg", "{\"content\":\"还在吗\"}");
        assertTrue(app.waitForText("还在吗"));
        assertEquals("MainActivity > IMChatFragment", app.screenName());
    }

    private void back() {
        // A back key down is dispatched, and settle lets the top fragment close.
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.settle();
    }

    /** Closes the chat's once-a-day activity pop-up with a tap on it. */
    private void closeActivityPopUp() {
        View v = ((NavigateActivity) app.activity).getTopFragment().getView();
        assertEquals("MainActivity > ImGiftDialog", app.screenName());
        // This descends through first children until a view has a click listener. A view with no
        // listener and no children would fail the cast.
        while (!v.hasOnClickListeners()) {
            v = ((ViewGroup) v).getChildAt(0);
        }
        v.performClick();
        assertTrue(app.waitFor(() -> !app.screenName().endsWith("ImGiftDialog")));
    }

    /** Taps the message card that holds the view. */
    private void tapCard(View v) {
        // This climbs the parents until a view has a click listener, which is the card.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        // The event is placed at the view's centre, in its own coordinates, with down time and
        // event time both t.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        app.idle();
    }

    /** The texts of the top screen (fragment or dialog), each followed by "|". */
    private String topText() {
        StringBuilder sb = new StringBuilder();
        texts(((NavigateActivity) app.activity).getTopFragment().getView(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        // Only the view's own visibility flag is checked here, not isShown.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so the result never holds "||".
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private static View find(View v, Class<?> type, String text) {
        // The search is depth-first, with a parent checked before its children, and the first
        // match wins. When text is given, type must be a TextView kind or the cast fails. A null
        // text matches the first shown view of the type.
        if (type.isInstance(v) && v.isShown() && (text == null || text.equals(((TextView) v).getText().toString()))) {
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
        return null;
    }

    private static View findContaining(View v, String text) {
        // This matches a substring, so a text inside a longer card line is found.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findContaining(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View shown(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void sendAsB(String objectName, String content) throws Exception {
        // B sends to A in conversation type 1, with the content as a raw JSON string.
        peer("im/send", "token", rcToken(b), "targetId", a, "conversationType", "1", "objectName", objectName, "content", content);
    }

    /** What the user's phone fetches from the relay. */
    private JSONArray fetch(String userId) throws Exception {
        // since 0 asks for all of the user's messages, not only new ones.
        return peer("im/fetch", "token", rcToken(userId), "since", "0").getJSONArray("data");
    }

    /** What the user's phone fetches from the relay, once a message holds the text (at most about 10 s). */
    private JSONArray received(String userId, String text) throws Exception {
        JSONArray got = fetch(userId);
        // This makes up to 50 fetches with an idle between them, and returns the last fetch even
        // if the text never came.
        for (int i = 0; i < 50 && !got.toJSONString().contains(text); i++) {
            app.idle();
            got = fetch(userId);
        }
        return got;
    }

    private String rcToken(String userId) throws Exception {
        // The relay token is nested under data.token in the reply.
        return peer("message/getRcToken", "token", userId).getJSONObject("data").getString("token");
    }

    /** Another phone: a form POST to the API server (its API and its IM relay). */
    private JSONObject peer(String path, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            body.append(i > 0 ? "&" : "").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(app.server.getBaseUrl() + "/v1/" + path).openConnection();
        c.setDoOutput(true);
        // Writing the form body makes this a POST, and the whole reply is parsed as one JSON
        // object.
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        InputStream in = c.getInputStream();
        return JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }
}
