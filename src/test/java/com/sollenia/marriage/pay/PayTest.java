/*
 * Robolectric tests of the purchase flows, run on a fixed 360 by 800 dp screen. Each test sets up
 * server state directly, through post() or the server helpers, then logs in and walks the pages by
 * tapping views of the top fragment. It checks both the screen text and server records such as
 * orderPayInfo, vipType and the coin balance. payAndMarkPaid pairs a PayTask result set for the
 * test with the server marking the new order paid, and tearDown clears that result so it does not
 * carry into the next test. topText, tapText and find only look at visible views under the top
 * fragment's root.
 */
package com.sollenia.marriage.pay;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.sollenia.marriage.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * I1 VIP from the member pop-up, I2 the member center, I3 the checkout page, I4 buying coins, I5 exchanging
 * coins, I6 coin records. The Alipay stand-in answers unpaid, so each purchase ends unpaid; a test's own
 * call marks an order paid to show that the app then grants what it bought.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PayTest {
    private AppDriver app;
    /**
     * Id of the user every test logs in as; post() forms also send it as the token.
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // Created with an approved head photo before login.
        me = userWithHeadPhoto("13800000002", "小明", 1);
    }

    @After
    public void tearDown() {
        // Clears the result that payAndMarkPaid set, so the next test's PayTask starts with none.
        PayTask.setResultForTest(null);
        app.stop();
    }

    @Test
    public void buyVipFromTheMemberPopup() throws Exception {
        // A second user with a head photo gives the main page a card to tap.
        userWithHeadPhoto("13800000003", "小红", 2);
        realNamePassed(me);
        login();
        View card = app.view("swipe_card");
        // A down and an up at the same point 50 ms apart, sent straight to the card view, make a
        // tap and not a swipe.
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        app.settle();
        tap("tv_get_wx");
        app.settle();
        assertEquals("MainActivity > MemberDialog", app.screenName());
        String dialog = topText();
        // topText puts a newline after each text, so a plan's period and its price on neighbouring
        // views read as "period\nprice".
        assertTrue(dialog, dialog.contains("1个月\n¥68.0") && dialog.contains("12个月\n¥398.0"));

        tap("tv_go_pay");
        app.settle();
        // The first attempt ends unpaid: the result dialog shows failure, an order exists,
        // orderPayInfo reports 0 for it and vipType stays 0.
        assertEquals("MainActivity > PayResultDialog", app.screenName());
        assertTrue(topText(), topText().contains("支付失败"));
        String unpaid = app.server.latestOrderId(me);
        assertNotNull(unpaid);
        assertEquals(0, post("product/orderPayInfo", "token=" + me + "&orderId=" + unpaid).getIntValue("data"));
        assertEquals(0, app.server.getUser(me).getIntValue("vipType"));

        // Closing the result and paying again makes a new order, and only that one is marked paid.
        tap("tv_confirm");
        payAndMarkPaid("tv_go_pay");
        assertEquals("MainActivity > PayResultDialog", app.screenName());
        assertTrue(topText(), topText().contains("支付成功"));
        // vipType is 2 after payment while the first order still reads 0, so the grant comes from
        // the new order alone.
        assertEquals(2, app.server.getUser(me).getIntValue("vipType"));
        assertEquals(0, post("product/orderPayInfo", "token=" + me + "&orderId=" + unpaid).getIntValue("data"));
    }

    @Test
    public void memberCenterAsksToAuthenticateFirstAndTheAuthFeeEndsUnpaid() throws Exception {
        // A single pop-up of popType 1 with no picture or link; the end of the test expects it on
        // leaving the unpaid fee.
        JSONObject pop = new JSONObject();
        pop.put("id", 1);
        pop.put("picture", "");
        pop.put("url", "");
        pop.put("popType", 1);
        app.server.setConfig("popList", new JSONArray(Collections.<Object>singletonList(pop)));
        login();
        app.click("tv_tabs_profile");
        app.click("ll_member");
        app.settle();
        assertEquals("MainActivity > MemberCenterFragment", app.screenName());
        String page = topText();
        assertTrue(page, page.contains("谁喜欢我一眼可见") && page.contains("3个月\n¥168.0"));

        tap("tv_pay");
        // Without a real-name check, paying first offers the identity step.
        tapText("去认证");
        app.settle();
        assertEquals("MainActivity > IdentityAuthFragment", app.screenName());
        tap("tv_do_auth");
        app.settle();
        assertEquals("MainActivity > PayFragment", app.screenName());
        assertTrue(topText(), topText().contains("实名认证\n¥30.0"));

        tap("tv_pay");
        app.settle();
        assertTrue(topText(), topText().contains("支付失败"));
        // latestOrderId is the auth-fee order that tv_pay just made.
        assertEquals(0, post("product/orderPayInfo", "token=" + me + "&orderId=" + app.server.latestOrderId(me)).getIntValue("data"));
        assertEquals(0, app.server.getUser(me).getIntValue("vipType"));

        // Leaving the unpaid auth fee shows the retention pop-up once.
        tap("tv_confirm");
        ((com.sollenia.marriage.main.UIFragment) ((NavigateActivity) app.activity).getTopFragment()).finish();
        app.settle();
        assertEquals("MainActivity > ActivityDialog", app.screenName());
        // Closing the pop-up shows the identity page that was under the payment page.
        tap("iv_close");
        app.settle();
        assertEquals("MainActivity > IdentityAuthFragment", app.screenName());
    }

    @Test
    public void memberCenterCheckoutGrantsVipOnlyOncePaid() throws Exception {
        // Paid the auth fee earlier.
        post("product/authOrder", "token=" + me + "&payChannel=2");
        // Marking the auth order paid lets tv_pay go straight to the VIP checkout, skipping the
        // identity step.
        app.server.markOrderPaid(app.server.latestOrderId(me));
        login();
        app.click("tv_tabs_profile");
        app.click("ll_member");
        app.settle();
        tap("tv_pay");
        app.settle();
        assertEquals("MainActivity > PayFragment", app.screenName());
        assertTrue(topText(), topText().contains("12个月VIP\n¥398.0"));

        tap("tv_pay");
        app.settle();
        assertTrue(topText(), topText().contains("支付失败"));
        // The paid auth fee alone leaves vipType at 1, and the unpaid VIP order does not raise it.
        assertEquals(1, app.server.getUser(me).getIntValue("vipType"));

        tap("tv_confirm");
        payAndMarkPaid("tv_pay");
        assertTrue(topText(), topText().contains("支付成功"));
        tap("tv_confirm");
        app.settle();
        assertEquals("MainActivity > MemberCenterFragment", app.screenName());
        assertEquals(2, app.server.getUser(me).getIntValue("vipType"));
        // The expiry is read back from the server's user record, so the page must show the
        // server's string as it is.
        assertTrue(topText(), topText().contains("会员有效期至" + app.server.getUser(me).getString("vipExpireTime")));
    }

    @Test
    public void buyCoins() throws Exception {
        login();
        app.click("tv_tabs_profile");
        app.click("tv_coin");
        app.settle();
        assertEquals("MainActivity > MyJJCoinFragment", app.screenName());
        // A new account starts with no coins.
        assertEquals("0", text("tv_coin"));
        tap("tv_pay");
        app.settle();
        assertTrue(topText(), topText().contains("100九九币\n¥10.0"));

        // WeChat is not installed here: its request goes nowhere and the order stays unpaid.
        tap("rl_pay_type_wechat");
        tap("tv_pay");
        app.settle();
        assertEquals("MainActivity > PayFragment", app.screenName());
        assertEquals(0, post("product/orderPayInfo", "token=" + me + "&orderId=" + app.server.latestOrderId(me)).getIntValue("data"));

        // Switches back to the other channel, the one whose PayTask answer the test controls.
        tap("rl_pay_type_ali");
        tap("tv_pay");
        app.settle();
        assertTrue(topText(), topText().contains("支付失败"));
        assertEquals(0, coins());

        tap("tv_confirm");
        payAndMarkPaid("tv_pay");
        assertTrue(topText(), topText().contains("支付成功"));
        tap("tv_confirm");
        app.settle();
        assertEquals("MainActivity > MyJJCoinFragment", app.screenName());
        // The 100 coins show both on the server and on the page after returning to it.
        assertEquals(100, coins());
        assertEquals("100", text("tv_coin"));
    }

    @Test
    public void exchangeCoinsForTheAuthCouponUntilTheyRunOut() throws Exception {
        realNamePassed(me);
        // 300 coins is exactly the coupon's price, so one exchange spends the whole balance.
        app.server.giveCoins(me, 300);
        login();
        app.click("tv_tabs_profile");
        app.click("tv_coin");
        app.settle();
        assertEquals("300", text("tv_coin"));
        // Selects the coupon row and opens the exchange confirmation, which states the price as
        // 300.0.
        tapText("1张实名认证免费券");
        tap("tv_pay");
        assertTrue(app.screenText(), app.screenText().contains("确定使用300.0金币兑换1张实名认证免费券吗？"));
        tapText("确认");
        app.settle();
        // toastText reads the most recent toast.
        assertEquals("兑换成功", AppDriver.toastText());
        assertEquals(0, coins());
        // The coupon gives the same vipType 1 that a paid auth fee gives.
        assertEquals(1, app.server.getUser(me).getIntValue("vipType"));
        assertEquals("0", text("tv_coin"));

        // A second exchange at 0 coins leaves the balance at 0, and the toast reports the
        // shortfall.
        tap("tv_pay");
        tapText("确认");
        app.settle();
        assertEquals(0, coins());
        assertTrue(AppDriver.toastText(), AppDriver.toastText().contains("不足"));
    }

    @Test
    public void coinRecords() throws Exception {
        // The coins given here are the entry the record list shows as +100.
        app.server.giveCoins(me, 100);
        login();
        app.click("tv_tabs_profile");
        app.click("tv_coin");
        app.settle();
        tapText("收支记录");
        app.settle();
        assertEquals("MainActivity > CoinRecordFragment", app.screenName());
        assertTrue(topText(), topText().contains("测试赠送\n"));
        assertTrue(topText(), topText().contains("+100"));
    }

    /** From the start: log in and pass the swipe guide (shown when there are users to swipe). */
    private void login() {
        app.loginAs("13800000002");
        // The guide only shows when there are cards, so waitFor's result decides whether the two
        // taps (next page, then close) are needed.
        if (app.waitFor(() -> app.screenName().endsWith("SwipeGuideDialog"))) {
            app.click("rl_view");
            app.click("rl_view");
        }
    }

    /** The payment provider answers paid this time; the order the app makes is marked paid as a provider would. */
    private void payAndMarkPaid(String payButton) {
        // Remembers the newest order so the loop can tell when the tap has made the next one. It
        // must not be null, and at every call site an order already exists.
        String before = app.server.latestOrderId(me);
        // Set before the tap, because the tap is what calls PayTask.
        PayTask.setResultForTest(Collections.singletonMap("resultStatus", "9000"));
        tap(payButton);
        // Idles for at most 50 rounds until a new order id appears; if none comes, the assertion
        // fails and the old order is never marked paid.
        for (int i = 0; i < 50 && before.equals(app.server.latestOrderId(me)); i++) {
            app.idle();
        }
        assertNotEquals(before, app.server.latestOrderId(me));
        // The server marks the order paid, as the provider would.
        app.server.markOrderPaid(app.server.latestOrderId(me));
        app.settle();
        app.settle();
    }

    /** A user who registered earlier with an approved head photo. */
    private String userWithHeadPhoto(String mobile, String nick, int sex) throws Exception {
        // The id returned here is also the token for later posts.
        String id = app.server.addUser(mobile, nick, sex, "1990-01-01");
        // The photo URL sits under the server's /files with the id as file name, and the server
        // approves it next.
        post("user/headPhotoAuthentication", "token=" + id + "&pictureUrl=" + app.server.getBaseUrl() + "/files/" + id + ".png");
        app.server.approveHeadPhoto(id);
        return id;
    }

    /** The user's real-name check, started earlier, passed by the operator. */
    private void realNamePassed(String userId) throws Exception {
        // Starts the check with a URL-encoded name and a certificate number, and the server then
        // passes it.
        post("realAuth/certifyInitialize", "token=" + userId + "&certName=" + URLEncoder.encode("张三", "UTF-8")
                + "&certNo=11010519491231002X");
        app.server.passRealName(userId);
    }

    private int coins() throws Exception {
        return post("user/getUserCoins", "token=" + me).getIntValue("data");
    }

    private JSONObject post(String path, String form) throws Exception {
        // Enabling output makes HttpURLConnection send a POST to /v1/<path>. The body is the
        // caller's form, already joined with & and encoded where needed.
        HttpURLConnection c = (HttpURLConnection) new URL(app.server.getBaseUrl() + "/v1/" + path).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        // With the \A delimiter, next() returns the whole response, which is then parsed as JSON.
        // A status of 400 or above makes getInputStream throw instead.
        return JSON.parseObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** The top screen's root (dialog fragments sit in the same window as the page under them). */
    private View top() {
        return ((NavigateActivity) app.activity).getTopFragment().getView();
    }

    private void tap(String idName) {
        // Looks up the id name in the app's package with getIdentifier, clicks the matching view
        // under the top fragment, then idles.
        top().findViewById(app.activity.getResources().getIdentifier(idName, "id", app.activity.getPackageName())).performClick();
        app.idle();
    }

    private String text(String idName) {
        return ((TextView) top().findViewById(app.activity.getResources().getIdentifier(idName, "id", app.activity.getPackageName()))).getText().toString();
    }

    private String topText() {
        StringBuilder sb = new StringBuilder();
        collect(top(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // A view that is not visible is skipped together with its whole subtree. The walk is
        // depth-first in child order, and each non-empty text gets a newline after it.
        if (v.getVisibility() != View.VISIBLE) {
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

    /** Taps the shown text on the top screen: a grid or list row, else the text itself. */
    private void tapText(String text) {
        View v = find(top(), text);
        assertNotNull(text + " not on " + topText(), v);
        // Climbs from the matched text to its nearest clickable ancestor, stopping at a row whose
        // parent is an AdapterView.
        while (v.getParent() instanceof View && !(v.getParent() instanceof AdapterView) && !v.isClickable()) {
            v = (View) v.getParent();
        }
        // Rows of a list or grid are clicked through performItemClick with their position and id,
        // which calls the adapter view's item listener instead of the row's own click.
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        // Idles so that whatever the click started has run before the caller reads the screen.
        app.idle();
    }

    private static View find(View v, String text) {
        // Uses the same visibility rule as collect and returns the first match in depth-first
        // order.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches the whole text exactly, not a part of it.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
