/*
 * Tests the community screens in two halves. The logged-in user acts through views while AppDriver
 * runs the app, and other users are created and act through form POSTs to the API server in call.
 * Each test first builds server state (users, posts, comments, likes), then logs in, closes the
 * swipe guide and opens a tab. It asserts both on the shown views and on data read back from the
 * API. The view helpers walk the top fragment's view tree depth-first, matching class and exact
 * text and keeping only shown views. Popups and dialogs are read through Robolectric shadows.
 */
package com.sollenia.marriage.community;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.adapter.SimplePagerAdapter;
import com.sollenia.marriage.AppDriver;
import com.sollenia.marriage.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * E1 and E3–E8, from the app's start: the feed, praise, comments and replies, deleting a comment,
 * deleting or reporting a dynamic, my dynamics and the notices; other users act through the API server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CommunityTest {
    /**
     * The prompt shown when the head photo is not approved. It appears as a toast when the server
     * refuses a comment, and as screen text when the app stops an action itself.
     */
    private static final String HEAD_PROMPT = "请您先上传真实清晰的头像并通过审核才能继续操作！";
    /**
     * A new driver is created for each test and stopped in tearDown.
     */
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
    public void feedShowsAllAndLikedUsersDynamics() throws Exception {
        String mei = user("13900000002", "小美", true);
        String li = user("13900000003", "小丽", true);
        post(mei, "小美的动态");
        post(li, "小丽的动态");
        // The logged-in user is created and likes one poster through the API, so only that
        // poster's dynamic belongs on the liked-users page.
        call(user("13800000001", "小明", true), "userLike/userLike", "userId", mei);
        app.loginAs("13800000001");
        openCommunity("tv_tab_all");
        assertNotNull(row(page(1), "小美的动态"));
        assertNotNull(row(page(1), "小丽的动态"));
        // Switching to the second tab shows page 2. The other poster's dynamic must be absent
        // there.
        app.click("tv_tab_vip");
        app.settle();
        assertNotNull(row(page(2), "小美的动态"));
        assertNull(row(page(2), "小丽的动态"));
    }

    @Test
    public void praiseAndUnpraiseChangeTheCount() throws Exception {
        String mei = user("13900000002", "小美", true);
        String id = post(mei, "小美的动态");
        user("13800000001", "小明", true);
        app.loginAs("13800000001");
        openCommunity("tv_tab_all");
        // The same row view is kept across both taps; the count updates in place.
        DynamicItemView row = row("小美的动态");
        row.findViewById(R.id.iv_collect).performClick();
        app.settle();
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_like_count)).getText().toString());
        // The count is also checked on the server, read from the owner's list.
        assertEquals(1, dynamic(mei, id).getIntValue("praiseCount"));
        row.findViewById(R.id.iv_collect).performClick();
        app.settle();
        assertEquals("0", ((TextView) row.findViewById(R.id.tv_like_count)).getText().toString());
        assertEquals(0, dynamic(mei, id).getIntValue("praiseCount"));
    }

    @Test
    public void praiseWithoutApprovedHeadPhotoAsksForOne() throws Exception {
        String mei = user("13900000002", "小美", true);
        String id = post(mei, "小美的动态");
        // Without an approved head photo the praise is refused: the prompt shows and the server
        // count stays 0.
        user("13800000001", "小明", false);
        app.loginAs("13800000001");
        openCommunity("tv_tab_all");
        row("小美的动态").findViewById(R.id.iv_collect).performClick();
        app.settle();
        assertTrue(app.screenText().contains(HEAD_PROMPT));
        assertEquals(0, dynamic(mei, id).getIntValue("praiseCount"));
    }

    @Test
    public void commentAndReplyShowUnderTheDynamic() throws Exception {
        String mei = user("13900000002", "小美", true);
        String id = post(mei, "小美的动态");
        String li = user("13900000003", "小丽", true);
        // The comment is made before login, so it is already in the feed row when it loads.
        call(li, "dynamic/dynamicReview", "dynamicId", id, "content", "拍得真好");
        user("13800000001", "小明", true);
        app.loginAs("13800000001");
        openCommunity("tv_tab_all");
        DynamicItemView row = row("小美的动态");
        assertNotNull(text(row, "小丽: 拍得真好"));
        // Tapping the row's edit field opens the comment dialog that send fills in.
        row.findViewById(R.id.et_edit).performClick();
        send("我也觉得");
        assertNotNull(text(row, "小明: 我也觉得"));
        // The count of 2 is the earlier comment plus the one just sent.
        assertEquals("2", ((TextView) row.findViewById(R.id.tv_comment_count)).getText().toString());

        row.findViewById(R.id.tv_comment_count).performClick();
        app.settle();
        assertEquals("MainActivity > DynamicDetailFragment", app.screenName());
        // A short tap on someone's comment opens a reply dialog whose hint names that user.
        touch(text(topView(), "小丽: 拍得真好"), false);
        assertEquals("回复: 小丽", ((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, null)).getHint().toString());
        send("谢谢");
        assertNotNull(text(topView(), "我回复小丽: 谢谢"));
        // Index 0 of the review list holds the reply just sent, the latest one.
        JSONObject reply = ((JSONArray) call(mei, "dynamic/dynamicReviewList", "dynamicId", id)).getJSONObject(0);
        assertEquals("谢谢", reply.getString("content"));
        assertEquals(li, reply.getString("replyUserId"));
        // the replied-to user's notices list the reply
        assertEquals("谢谢", ((JSONArray) call(li, "dynamic/dynamicNotice")).getJSONObject(0).getString("reviewContent"));
    }

    @Test
    public void commentAndReplyWithoutApprovedHeadPhotoAreRefused() throws Exception {
        String mei = user("13900000002", "小美", true);
        String id = post(mei, "小美的动态");
        call(mei, "dynamic/dynamicReview", "dynamicId", id, "content", "沙发");
        user("13800000001", "小明", false);
        app.loginAs("13800000001");
        openCommunity("tv_tab_all");
        DynamicItemView row = row("小美的动态");
        // the row's comment goes to the server, which refuses it
        row.findViewById(R.id.et_edit).performClick();
        send("我也觉得");
        assertEquals(HEAD_PROMPT, AppDriver.toastText());
        // Dismissed so that the check further down, which reads the latest dialog, does not see
        // this still-open comment dialog.
        ShadowDialog.getLatestDialog().dismiss();
        // a reply in the detail is stopped by the config before any request
        row.findViewById(R.id.tv_comment_count).performClick();
        app.settle();
        touch(text(topView(), "小美: 沙发"), false);
        assertTrue(app.screenText().contains(HEAD_PROMPT));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Only the owner's earlier comment is on the server; neither refused text was stored.
        assertEquals(1, ((JSONArray) call(mei, "dynamic/dynamicReviewList", "dynamicId", id)).size());
    }

    @Test
    public void onlyTheOwnerDeletesACommentOnTheDynamic() throws Exception {
        String me = user("13800000001", "小明", true);
        String mine = post(me, "小明的动态");
        String mei = user("13900000002", "小美", true);
        String hers = post(mei, "小美的动态");
        call(mei, "dynamic/dynamicReview", "dynamicId", hers, "content", "沙发");
        call(mei, "dynamic/dynamicReview", "dynamicId", mine, "content", "你好呀");
        app.loginAs("13800000001");
        openCommunity("tv_tab_all");
        // Holding a comment on another user's dynamic opens no delete menu.
        touch(text(row("小美的动态"), "小美: 沙发"), true);
        assertNull(popup());

        row("小明的动态").findViewById(R.id.tv_comment_count).performClick();
        app.settle();
        // held past the long-press time with the finger moving a little: the menu opens on release
        TextView comment = text(topView(), "小美: 你好呀");
        // All three events share one down time and stay on the top line near the right edge, so
        // the move is a small slide within the view.
        long t = SystemClock.uptimeMillis();
        comment.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, comment.getWidth() - 2, 2, 0));
        Thread.sleep(ViewConfiguration.getLongPressTimeout() + 100);
        comment.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, comment.getWidth() - 3, 2, 0));
        // No menu is open while the finger is still down.
        assertNull(popup());
        comment.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, comment.getWidth() - 3, 2, 0));
        app.idle();
        // The popup's content view is clicked as a whole to confirm the delete.
        popup().getContentView().performClick();
        app.settle();
        assertNull(text(topView(), "小美: 你好呀"));
        // Only the comment on the user's own dynamic was removed; the other dynamic's count is
        // still 1.
        assertEquals(0, dynamic(me, mine).getIntValue("reviewCount"));
        assertEquals(1, dynamic(mei, hers).getIntValue("reviewCount"));
    }

    @Test
    public void longPressOnTheFirstCommentRowDeletesThatComment() throws Exception {
        String me = user("13800000001", "小明", true);
        String mine = post(me, "小明的动态");
        String mei = user("13900000002", "小美", true);
        call(mei, "dynamic/dynamicReview", "dynamicId", mine, "content", "你好呀");
        call(mei, "dynamic/dynamicReview", "dynamicId", mine, "content", "在吗");
        app.loginAs("13800000001");
        openCommunity("tv_tab_all");
        row("小明的动态").findViewById(R.id.tv_comment_count).performClick();
        app.settle();
        // the newest comment is the first row under the dynamic
        text(topView(), "小美: 在吗").performLongClick();
        popup().getContentView().performClick();
        app.settle();
        JSONArray left = (JSONArray) call(me, "dynamic/dynamicReviewList", "dynamicId", mine);
        // The older comment is the one that remains.
        assertEquals(1, left.size());
        assertEquals("你好呀", left.getJSONObject(0).getString("content"));
    }

    @Test
    public void deleteMyDynamicAndReportAnother() throws Exception {
        String me = user("13800000001", "小明", true);
        post(me, "小明的动态");
        String mei = user("13900000002", "小美", true);
        String hers = post(mei, "小美的动态");
        app.loginAs("13800000001");
        openCommunity("tv_tab_all");
        // Another user's dynamic offers report in its more menu, and one tap files it; the
        // server's reportCount shows it.
        row("小美的动态").findViewById(R.id.iv_more).performClick();
        assertNotNull(text((View) popup().getContentView(), "举报"));
        popup().getContentView().performClick();
        app.settle();
        assertEquals("举报成功", AppDriver.toastText());
        assertEquals(1, app.server.reportCount(hers));

        // The user's own dynamic offers delete instead, and after it the server list is empty.
        row("小明的动态").findViewById(R.id.iv_more).performClick();
        assertNotNull(text((View) popup().getContentView(), "删除"));
        popup().getContentView().performClick();
        app.settle();
        assertNull(row("小明的动态"));
        assertEquals(0, ((JSONArray) call(me, "dynamic/myDynamicList")).size());
    }

    @Test
    public void myDynamicsListsOwnPostsWithTheirCount() throws Exception {
        String me = user("13800000001", "小明", true);
        post(me, "第一条");
        post(me, "第二条");
        post(user("13900000002", "小美", true), "小美的动态");
        app.loginAs("13800000001");
        // The guide is closed here directly, since this path does not use openCommunity.
        closeGuide();
        app.click("tv_tabs_profile");
        app.click("tv_dynamic");
        app.settle();
        assertEquals("MainActivity > MyDynamicListFragment", app.screenName());
        // The header shows the count of 2, and only the user's own posts are listed.
        assertNotNull(text(topView(), "2条动态"));
        assertNotNull(row("第一条"));
        assertNotNull(row("第二条"));
        assertNull(row("小美的动态"));
    }

    @Test
    public void noticesListCommentsOnMyDynamicsAndOpenTheOwnersDetail() throws Exception {
        String me = user("13800000001", "小明", true);
        String mine = post(me, "小明的动态");
        String mei = user("13900000002", "小美", true);
        call(mei, "dynamic/dynamicReview", "dynamicId", mine, "content", "你好呀");
        app.loginAs("13800000001");
        openCommunity("tv_tab_all");
        // One comment on the user's dynamic shows as one new notice.
        assertNotNull(text(topView(), "1条新消息"));
        app.click("rl_review_count");
        app.settle();
        assertEquals("MainActivity > ReviewListFragment", app.screenName());
        assertNotNull(text(topView(), "小美"));
        assertNotNull(text(topView(), "你好呀"));
        ListView list = (ListView) topView().findViewById(R.id.listview);
        // Clicking the first notice opens the detail of the dynamic it concerns.
        list.performItemClick(list.getChildAt(0), 0, 0);
        app.settle();
        assertEquals("MainActivity > DynamicDetailFragment", app.screenName());
        // opened as the owner's: no chat with oneself
        assertEquals(View.GONE, row("小明的动态").findViewById(R.id.tv_chat).getVisibility());
        // Opening the notices resets the server's new-notice count to 0.
        assertEquals(0, call(me, "dynamic/dynamicNoticeNewCount"));
    }

    // ---- the other users, through the API server ----

    /** A user who registered earlier; approved: an operator approved the head photo. */
    private String user(String mobile, String nick, boolean approved) throws Exception {
        // The sex code is 1 for that one nickname and 2 for any other; the birth date is the same
        // for every user.
        String id = app.server.addUser(mobile, nick, nick.equals("小明") ? 1 : 2, "1992-05-01");
        if (approved) {
            // The head photo is submitted as a URL under the server's /files/ and then approved on
            // the server, so both steps are needed for an approved user.
            call(id, "user/headPhotoAuthentication", "pictureUrl", app.server.getBaseUrl() + "/files/" + mobile + ".png");
            app.server.approveHeadPhoto(id);
        }
        return id;
    }

    /** The user publishes a public text dynamic; returns its id. */
    private String post(String userId, String text) throws Exception {
        // Index 0 of the owner's list is taken as the dynamic just posted, so each post's id is
        // read right after that post.
        call(userId, "dynamic/userDynamic", "isPublic", "1", "dynamicType", "1", "text", text);
        return ((JSONArray) call(userId, "dynamic/myDynamicList")).getJSONObject(0).getString("id");
    }

    /** The dynamic as the server holds it, read from its owner's list. */
    private JSONObject dynamic(String ownerId, String id) throws Exception {
        // Returns null when the id is not in the owner's list, and a caller's getIntValue then
        // throws.
        for (Object o : (JSONArray) call(ownerId, "dynamic/myDynamicList")) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** A form POST to the API server as the user (the token is the user id); the reply's data. */
    private Object call(String userId, String path, String... params) throws Exception {
        // The parameters come as name/value pairs; an odd count throws on the missing value. Only
        // the values are URL-encoded.
        StringBuilder body = new StringBuilder("token=" + userId);
        for (int i = 0; i < params.length; i += 2) {
            body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(app.server.getBaseUrl() + "/v1/" + path).openConnection();
        // Setting doOutput makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        // The \A delimiter makes Scanner read the whole body as one token; an empty body would
        // throw.
        JSONObject reply = JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();
        // Any reply whose code is not 0 fails the test, so refusals are exercised through the UI,
        // not through call.
        assertEquals(reply.toJSONString(), 0, reply.getIntValue("code"));
        return reply.get("data");
    }

    // ---- the screen ----

    private void closeGuide() {
        // Waits for the guide dialog, then taps it up to 3 times until it is gone. A guide that
        // never appears costs only the wait.
        app.waitFor(() -> app.screenName().endsWith("SwipeGuideDialog"));
        for (int i = 0; i < 3 && app.screenName().endsWith("SwipeGuideDialog"); i++) {
            app.click("rl_view");
        }
    }

    private void openCommunity(String tab) {
        closeGuide();
        app.click("tv_tabs_trend");
        app.click(tab);
        app.settle();
    }

    /** The community's page: 1 all dynamics, 2 liked users'. */
    private View page(int index) {
        List<View> pagers = new ArrayList<>();
        collect(topView(), ViewPager.class, pagers);
        for (View pager : pagers) {
            PagerAdapter adapter = ((ViewPager) pager).getAdapter();
            // The community pager is recognised as a SimplePagerAdapter with 3 pages whose third
            // is a DynamicItemFragment.
            if (adapter instanceof SimplePagerAdapter && adapter.getCount() == 3 && ((SimplePagerAdapter<?>) adapter).getItem(2) instanceof DynamicItemFragment) {
                // Returns that fragment's view, which is null if the fragment has not been created
                // yet.
                return ((SimplePagerAdapter<?>) adapter).getItem(index).getView();
            }
        }
        // No matching pager under the top screen gives null.
        return null;
    }

    private View topView() {
        // All lookups are scoped to the top fragment of the NavigateActivity.
        return ((NavigateActivity) app.activity).getTopFragment().getView();
    }

    /** The shown dynamic (row or detail head) of the top screen with this text, or null. */
    private DynamicItemView row(String text) {
        return row(topView(), text);
    }

    private DynamicItemView row(View root, String text) {
        List<View> rows = new ArrayList<>();
        collect(root, DynamicItemView.class, rows);
        for (View r : rows) {
            // isShown skips rows on pages that are not visible. The first match in tree order is
            // returned.
            if (r.isShown() && text(r, text) != null) {
                return (DynamicItemView) r;
            }
        }
        return null;
    }

    private static TextView text(View root, String text) {
        return (TextView) find(root, TextView.class, text);
    }

    /** The first shown view of the class under root (with the text, for a TextView). */
    private static View find(View root, Class<?> cls, String text) {
        List<View> views = new ArrayList<>();
        collect(root, cls, views);
        for (View v : views) {
            // With a text given, the view is cast to TextView and must match the whole text
            // exactly.
            if (v.isShown() && (text == null || text.equals(((TextView) v).getText().toString()))) {
                return v;
            }
        }
        return null;
    }

    private static void collect(View v, Class<?> cls, List<View> out) {
        // Pre-order: a parent is added before its children, so find returns outer matches first.
        if (cls.isInstance(v)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), cls, out);
            }
        }
    }

    /** Types into the comment dialog and taps its send button. */
    private void send(String text) {
        // Assumes the latest dialog is the comment dialog just opened.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) find(dialog, EditText.class, null)).setText(text);
        // The send button is found by its label.
        text(dialog, "发送").performClick();
        app.settle();
    }

    /** A tap, or a press held past the long-press time, at the end of a comment's line. */
    private void touch(TextView v, boolean hold) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        // Presses near the right end of the first text line.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() - 2, 2, 0));
        if (hold) {
            // Sleeping past the long-press timeout lets the long-press fire before the release.
            Thread.sleep(ViewConfiguration.getLongPressTimeout() + 100);
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, v.getWidth() - 2, 2, 0));
        // idle runs the work the touches posted before callers check for a popup.
        app.idle();
    }

    private static PopupWindow popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Only a showing popup is returned, so a null result means no menu is open.
        return p != null && p.isShowing() ? p : null;
    }
}
