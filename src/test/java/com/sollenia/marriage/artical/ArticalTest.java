package com.sollenia.marriage.artical;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F1 browse articles by category with banners, F2 read an article, comment, reply, delete and share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArticalTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        app.server.addUser("13800000002", "小明", 1, "1990-01-01");
        app.loginAs("13800000002");
        app.click("tv_tabs_trend");
        app.click("tv_tab_artical");
        app.settle();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void browseByCategoryAndOpenTheBanner() {
        String page = topText();
        assertTrue(page, page.contains("推荐\n恋爱技巧\n婚恋故事\n"));
        // The suggested page: the suggested articles of every category, newest first.
        assertTrue(page, page.contains("我们在这里相遇\n一对用户的故事\n2020-04-03 10:00:00\n0\n如何写好自我介绍\n"));
        assertFalse(page, page.contains("第一次见面聊什么"));

        tapText("婚恋故事");
        frames();
        page = topText();
        assertTrue(page, page.contains("我们在这里相遇"));
        assertFalse(page, page.contains("如何写好自我介绍"));

        // The banner links to hybird://method/openArtical?id=2001.
        ViewGroup banner = (ViewGroup) ((ViewGroup) find("rl_banner")).getChildAt(0);
        banner.getChildAt(0).performClick();
        app.settle();
        assertEquals("MainActivity > ArticalDetailFragment", app.screenName());
        assertTrue(topText().contains("如何写好自我介绍\n2020-04-01 10:00:00\n评论 0\n"));
        assertEquals(1, article("2001").getIntValue("browseCount"));
    }

    @Test
    public void readCommentReplyDeleteAndShare() throws Exception {
        tapText("如何写好自我介绍");
        app.settle();
        assertEquals("MainActivity > ArticalDetailFragment", app.screenName());
        assertTrue(topText().contains("如何写好自我介绍\n2020-04-01 10:00:00\n评论 0\n暂无评论\n"));
        String html = shadowOf((WebView) topView().findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<p>先说你是谁，再说你喜欢什么，最后说你在找什么样的人。</p>"));

        tap("et_edit");
        send("写得真好");
        assertTrue(topText().contains("评论 1\n小明: 写得真好\n"));
        JSONArray reviews = reviews("2001");
        assertEquals(1, reviews.size());
        String reviewId = reviews.getJSONObject(0).getString("reviewId");

        // A tap on the comment answers it.
        touch((TextView) findText("小明: 写得真好"), 0);
        send("谢谢");
        assertTrue(topText().contains("评论 2\n小明回复小明: 谢谢\n小明: 写得真好\n"));
        assertEquals(reviewId, reviews("2001").getJSONObject(0).getString("replyReviewId"));

        // A long press on my comment offers to delete it.
        touch((TextView) findText("小明: 写得真好"), 600);
        ((View) find("tv_text").getParent()).performClick();
        app.settle();
        assertEquals("删除成功", AppDriver.toastText());
        assertFalse(topText().contains("小明: 写得真好"));
        assertTrue(topText().contains("评论 1\n小明回复小明: 谢谢\n"));
        assertEquals(1, reviews("2001").size());

        // No share client is installed: the share ends in an error, and the dialog stays for another try.
        tap("iv_share");
        assertEquals("MainActivity > ShareDialog", app.screenName());
        assertTrue(topText().contains("微信\n朋友圈\nQQ\n"));
        tap("tv_share_wechat");
        app.settle();
        assertEquals("MainActivity > ShareDialog", app.screenName());
        assertEquals("删除成功", AppDriver.toastText());
    }

    /** Types into the comment box, sends, and closes the box with the back key. */
    private void send(String text) {
        Dialog input = ShadowDialog.getLatestDialog();
        assertTrue(input.isShowing());
        ((EditText) input.getCurrentFocus()).setText(text);
        tapText("发送");
        app.settle();
        input.onBackPressed();
        app.idle();
    }

    /** A finger on the text's end, lifted after the given time. */
    private void touch(TextView v, long holdMillis) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() - 1;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        Thread.sleep(holdMillis);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMillis, MotionEvent.ACTION_UP, x, 1, 0));
        app.idle();
    }

    private JSONArray reviews(String articleId) throws Exception {
        return post("article/reviewList", "id=" + articleId + "&reviewId=0").getJSONArray("data");
    }

    private JSONObject article(String id) {
        JSONArray articles = app.server.getOperatorData().getJSONArray("articles");
        for (int i = 0; i < articles.size(); i++) {
            if (articles.getJSONObject(i).getString("id").equals(id)) {
                return articles.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(app.server.getBaseUrl() + "/v1/" + path).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        return JSON.parseObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** The texts that show on the top screen, skipping pages scrolled out of sight. */
    private String topText() {
        StringBuilder sb = new StringBuilder();
        collect(topView(), sb);
        return sb.toString();
    }

    private View topView() {
        return ((NavigateActivity) app.activity).getTopFragment().getView();
    }

    /** Two seconds of frames drawn, as the screen shows a page turning. */
    private void frames() {
        View decor = app.activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            decor.draw(canvas);
            app.idle();
        }
    }

    private static void collect(View v, StringBuilder sb) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Taps the shown view with the id (the top screen's, where a screen under it has one too). */
    private void tap(String idName) {
        find(idName).performClick();
        app.idle();
    }

    private View find(String idName) {
        int id = app.activity.getResources().getIdentifier(idName, "id", app.activity.getPackageName());
        View found = null;
        for (View root : roots()) {
            View v = find(root, id, null);
            if (v != null) {
                found = v;
            }
        }
        return found;
    }

    /** Taps the text, or the row that holds it, as a finger on it would. */
    private void tapText(String text) {
        View v = findText(text);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        app.idle();
    }

    private View findText(String text) {
        View found = null;
        for (View root : roots()) {
            View v = find(root, 0, text);
            if (v != null) {
                found = v;
            }
        }
        return found;
    }

    /** The last shown view with the id, or the text, on screen. */
    private static View find(View v, int id, String text) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        View found = null;
        if (text == null ? v.getId() == id
                : v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            found = v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), id, text);
                if (f != null) {
                    found = f;
                }
            }
        }
        return found;
    }

    private static List<View> roots() {
        return ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
    }
}
