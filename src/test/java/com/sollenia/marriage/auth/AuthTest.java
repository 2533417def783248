/*
 * Tests identity certification end to end through AppDriver: each test registers users, logs one
 * in, clicks from the Profile tab into the auth screens, and then checks the screen name, the page
 * text and the server's user record. The pay and identity SDK results are set through static
 * setResultForTest hooks, and tearDown clears them. Server-side outcomes that an outside service
 * would report are applied by the test itself with markOrderPaid or passRealName. Most steps call
 * settle before reading the screen.
 */
package com.sollenia.marriage.auth;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.android.verify.sdk.ServiceFactory;
import com.alipay.sdk.app.PayTask;
import com.sollenia.marriage.utils.DirContext;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.utils.AppPreferences;
import com.sollenia.marriage.AppDriver;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.user.Users;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J5 the identity-auth fee, J6 the real-name check and its result, J7 extra certifications. The pay and
 * identity stand-ins never pass: a test's own call marks an order paid or a check passed, to show what the
 * app then unlocks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class AuthTest {
    /**
     * The driver for the app and its API server. It is rebuilt for each test and stopped in
     * tearDown.
     */
    private AppDriver app;
    /**
     * Helper bound to the same driver, used to add users, log in, find views and post to the API
     * as a user.
     */
    private Users users;
    /**
     * Id of the first user added, the one logged in by each test.
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        users = new Users(app);
        me = users.add("13800000021", "小明", 1);
        users.add("13800000022", "小红", 2);
    }

    @After
    public void tearDown() {
        // These results are static, so they are set back to null before the next test can see a
        // result chosen here.
        PayTask.setResultForTest(null);
        ServiceFactory.setResultForTest(null);
        app.stop();
    }

    @Test
    public void identityAuthFeeWithAnInviteCodeLeadsToTheRealNameCheckOncePaid() {
        // A third user's invite code is read straight from the server record, because the fee
        // screen only moves on with a valid code.
        String friendCode = app.server.getUser(users.add("13800000023", "小华", 2)).getString("inviteCode");
        users.login("13800000021");
        app.click("tv_tabs_profile");
        app.click("ll_auth");
        app.settle();
        // The screen name is read only after settle, so the click's navigation has taken effect.
        assertEquals("MainActivity > IdentityAuthFragment", app.screenName());
        String page = Users.text(users.top());
        // The page must show both the certified-count banner and the ¥30.0 fee.
        assertTrue(page, page.contains("位优质单身已完成认证") && page.contains("¥30.0"));
        users.click(users.top(), "tv_auth_rule");
        assertTrue(app.screenText(), app.screenText().contains("收取基本的认证费用"));
        // The rule dialog's dismiss button is found by its label, not by an id, and the first
        // match is clicked.
        java.util.ArrayList<android.view.View> ok = new java.util.ArrayList<>();
        users.top().findViewsWithText(ok, "我知道啦", android.view.View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        app.settle();

        ((EditText) users.in(users.top(), "et_edit")).setText("ZZZZZZ");
        // An unknown code keeps the app on the fee screen; no pay screen opens.
        users.click(users.top(), "tv_do_auth");
        assertEquals("MainActivity > IdentityAuthFragment", app.screenName());
        ((EditText) users.in(users.top(), "et_edit")).setText(friendCode);
        users.click(users.top(), "tv_do_auth");
        // A valid invite code moves on to PayFragment.
        assertEquals("MainActivity > PayFragment", app.screenName());

        // The payment provider answers paid this time, and the order is marked paid as it would.
        PayTask.setResultForTest(Collections.singletonMap("resultStatus", "9000"));
        users.in(users.top(), "tv_pay").performClick();
        // waitFor polls until the tap has created an order on the server; only then can its id be
        // marked paid.
        assertTrue(app.waitFor(() -> app.server.latestOrderId(me) != null));
        app.server.markOrderPaid(app.server.latestOrderId(me));
        app.settle();
        // Once paid, the user's vipType on the server is 1.
        assertEquals(1, app.server.getUser(me).getIntValue("vipType"));
        assertEquals("MainActivity > VideoAuthDialog", app.screenName());
        // Confirming the dialog that follows payment opens the video auth screen.
        users.click(users.top(), "tv_confirm");
        assertEquals("MainActivity > VideoAuthFragment", app.screenName());
    }

    @Test
    public void realNameCheckRefusesAWrongIdEndsUnpassedAndShowsItsResultOncePassed() {
        // The auth order is created and paid through the API rather than the UI, so the auth entry
        // skips the fee and lands on VideoAuthFragment.
        users.call(me, "product/authOrder", "payChannel", "2");
        app.server.markOrderPaid(app.server.latestOrderId(me));
        users.login("13800000021");
        app.click("tv_tabs_profile");
        app.click("ll_auth");
        app.settle();
        assertEquals("MainActivity > VideoAuthFragment", app.screenName());
        users.click(users.top(), "btn_auth");
        assertEquals("MainActivity > IDCodeAuthFragment", app.screenName());

        ((EditText) users.in(users.top(), "et_name")).setText("张三");
        ((EditText) users.in(users.top(), "et_code")).setText("110105194912310021");
        users.click(users.top(), "tv_auth");
        // This number fails checkIdCard (the same number is refused in IDCardUtilsTest), so only a
        // toast appears and no request is sent.
        assertEquals("身份证号码输入错误", AppDriver.toastText());

        // The identity stand-in never passes: the fail dialog, and the server's record stays open.
        ((EditText) users.in(users.top(), "et_code")).setText("11010519491231002x");
        // A lower-case final x passes checkIdCard, so this tap reaches the identity SDK.
        users.click(users.top(), "tv_auth");
        assertEquals("MainActivity > VideoAuthResultDialog", app.screenName());
        assertTrue(app.screenText(), app.screenText().contains("实名认证未通过"));
        // The fail dialog leaves the server's isRealNameAuth at 0.
        assertEquals(0, app.server.getUser(me).getIntValue("isRealNameAuth"));
        users.click(users.top(), "tv_confirm");

        // The check is left for later (9001); the Me tab asks again for the stored certify id.
        ServiceFactory.setResultForTest(Collections.singletonMap("resultStatus", "9001"));
        // Tapping again with a 9001 result stores a certify id locally, and leave returns to the
        // main screen.
        users.click(users.top(), "tv_auth");
        leave();
        assertEquals("MainActivity > MainFragment", app.screenName());
        assertTrue(AppPreferences.getString("last_certify_id").length() > 0);
        // The server passes the check. Switching away from Profile and back makes the Me tab query
        // the stored id again, and after that the stored id is cleared to an empty string.
        app.server.passRealName(me);
        app.click("tv_tabs_main");
        app.click("tv_tabs_profile");
        app.settle();
        assertEquals("", AppPreferences.getString("last_certify_id"));
        app.click("ll_auth");
        app.settle();
        assertEquals("MainActivity > IDAuthResultFragment", app.screenName());
        String page = Users.text(users.top());
        // The result page shows the number with an upper-case X, although a lower-case x was
        // typed.
        assertTrue(page, page.contains("张三") && page.contains("11010519491231002X"));
    }

    @Test
    public void carCertificateWithAPhotoIsStoredPending() throws Exception {
        // Passing real name first is the precondition for entering the certifications list.
        users.passRealName(me);
        users.login("13800000021");
        app.click("tv_tabs_profile");
        app.click("ll_myauth");
        app.settle();
        assertEquals("MainActivity > MyAuthFragment", app.screenName());
        users.click(users.top(), "tv_car_auth");
        assertEquals("MainActivity > RealAuthFragment", app.screenName());
        ((EditText) users.in(users.top(), "tv_auth_car_brand")).setText("大众");
        // Submitting with a brand but no picture is refused with a toast.
        users.click(users.top(), "tv_auth");
        assertEquals("请上传认证图片", AppDriver.toastText());

        users.click(users.top(), "iv_uploader");
        app.click("tv_camera");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowActivity.PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
        // The permission result is fed back by hand. new int[1] holds a single 0, which equals
        // PackageManager.PERMISSION_GRANTED.
        app.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[1]);
        app.idle();
        // The camera capture and then the crop are each answered in turn, in the order the app
        // starts them.
        answer(MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.EXTRA_OUTPUT);
        answer("com.android.camera.action.CROP", "output");
        // The delete icon on the picture appears once the cropped image is attached.
        assertTrue(app.waitFor(() -> users.in(users.top(), "iv_image_delete").isShown()));
        users.click(users.top(), "tv_auth");
        assertEquals("提交成功！", AppDriver.toastText());

        JSONArray auths = users.call(me, "user/userAuthentication").getJSONArray("data");
        JSONObject car = null;
        // Scans for the entry with authenticationType 3. If several match, the last one wins, and
        // if none does, car stays null.
        for (int i = 0; i < auths.size(); i++) {
            if (auths.getJSONObject(i).getIntValue("authenticationType") == 3) {
                car = auths.getJSONObject(i);
            }
        }
        // The certificate is stored with status 0.
        assertEquals(0, car.getIntValue("status"));
        assertEquals("大众", car.getString("carBrand"));
        // The uploaded picture was stored on the API server under /files/.
        assertTrue(car.getString("pictureUrl"), car.getString("pictureUrl").startsWith(app.server.getBaseUrl() + "/files/"));
        leave();
        // Back on the list, the car row shows the under-review label taken from the stored status.
        assertEquals("审核中", ((android.widget.TextView) users.in(users.top(), "tv_car_auth_go")).getText().toString());
    }

    @Test
    public void certificateOpensWhenTheStatesFailedToLoad() {
        users.passRealName(me);
        users.login("13800000021");
        app.click("tv_tabs_profile");
        // the server is gone before my certificates' states come
        app.server.stop();
        app.click("ll_myauth");
        app.settle();
        // The list screen still opens without the states, and the car entry still leads to
        // RealAuthFragment.
        assertEquals("MainActivity > MyAuthFragment", app.screenName());
        users.click(users.top(), "tv_car_auth");
        assertEquals("MainActivity > RealAuthFragment", app.screenName());
    }

    /**
     * Closes the top screen. It assumes the top fragment is a UIFragment, otherwise the cast
     * fails.
     */
    private void leave() {
        ((UIFragment) ((NavigateActivity) app.activity).getTopFragment()).finish();
        app.settle();
    }

    /** The camera or the crop app writes a picture where it was asked to and answers. */
    private void answer(String action, String outputExtra) throws Exception {
        // Takes the next activity the app started for a result, and checks it is the expected
        // camera or crop action.
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        Uri uri = started.intent.getParcelableExtra(outputExtra);
        // A file URI gives its path directly. Any other URI is mapped by its last path segment
        // into the app's image directory.
        File file = "file".equals(uri.getScheme()) ? new File(uri.getPath()) : new File(DirContext.getImageDir(), uri.getLastPathSegment());
        // A 40×40 PNG is written to that location before the result is delivered.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // RESULT_OK is returned with no data intent, so the app must read the picture from the
        // output location it asked for.
        shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        app.settle();
    }
}
