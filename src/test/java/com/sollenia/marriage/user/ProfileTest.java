/*
 * Exercises another user's profile page from the app's start. setUp registers two users with
 * approved head photos, and most tests reach the profile through openLilysProfile, which has lily
 * like me through the API, logs in and taps her row on the likes page. Actions on the page are
 * checked three ways: by the screen name, by toasts and text gathered with Users.text, and by the
 * server's state read back through Users.call or the server's test hooks. Gates such as real-name,
 * VIP and config values are set before the profile is opened.
 */
package com.sollenia.marriage.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.sollenia.marriage.AppDriver;
import com.sollenia.marriage.bean.OnlineMarryUserInfo;
import com.sollenia.marriage.like.LikeListFragment;
import com.sollenia.marriage.modules.ChoosePhotoDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C1–C4, H2 and M4: a user's profile and what can be done on it, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private AppDriver app;
    private Users users;
    /**
     * Ids returned by add; they also serve as tokens for calls made as each user.
     */
    private String me;
    private String lily;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        users = new Users(app);
        me = users.add("13800000001", "Tom", 1);
        lily = users.add("13900000002", "Lily", 2);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Logs in and opens Lily's profile from the first row of "likes me" (she liked me earlier). */
    private View openLilysProfile() {
        return openLilysProfile("13800000001");
    }

    /**
     * Takes the phone to log in with, so a test can view the profile as another user; lily's like
     * always targets the current value of me.
     */
    private View openLilysProfile(String phone) {
        // The like comes first so lily is already in the likes list when the page loads.
        users.call(lily, "userLike/userLike", "userId", me);
        users.login(phone);
        app.click("tv_tabs_trade");
        // Index 0 is the first LikeListFragment found, counting depth-first through child
        // fragments; firstRow waits up to 30 s for its list to fill.
        users.click(users.firstRow(users.fragment(LikeListFragment.class, 0).getView()), "iv_head");
        assertEquals("MainActivity > MarriageUserFragment", app.screenName());
        return users.top();
    }

    @Test
    public void profileShowsDetailMateAndDynamicsAndRecordsTheVisit() {
        // Extra parameters go in name, value pairs; lily posts a public dynamic and sets her mate
        // city before the profile opens.
        users.call(lily, "dynamic/userDynamic", "text", "周末去爬山", "dynamicType", "1", "isPublic", "1");
        users.call(lily, "user/updateMateSelection", "liveCityId", "440305");
        View profile = openLilysProfile();
        String text = Users.text(profile);
        // The failure message is the whole collected text, which shows what was on screen when a
        // check misses.
        assertTrue(text, text.contains("Lily") && text.contains("31岁") && text.contains("0人喜欢") && text.contains("婚姻状况"));
        // her mate standard's city, named from its code
        assertTrue(text, text.contains("广东省深圳市南山区"));
        // the visit is in Lily's "viewed me"
        JSONArray visitors = users.call(lily, "userLike/lookMeList", "maxId", "0").getJSONArray("data");
        // Opening the profile is the visit: the first entry of lily's lookMeList is me.
        assertEquals(me, visitors.getJSONObject(0).getString("userId"));

        // The tab switches inside the same page, so the profile view held from before is read
        // again.
        users.click(profile, "tv_tab_dynamic");
        assertTrue(Users.text(profile).contains("周末去爬山"));
        users.click(profile, "rl_standard_more");
        assertEquals("MainActivity > UserMateFragment", app.screenName());
    }

    @Test
    public void likeAndUnlikeFromTheProfile() {
        View profile = openLilysProfile();
        // The same row toggles: the first tap likes and the second unlikes, each checked by toast,
        // by the count on the page and by lily's likeMeList.
        users.click(profile, "ll_collection");
        assertEquals("喜欢+1", AppDriver.toastText());
        assertTrue(Users.text(profile).contains("1人喜欢"));
        JSONArray likers = users.call(lily, "userLike/likeMeList", "maxId", "0").getJSONArray("data");
        assertEquals(me, likers.getJSONObject(0).getString("userId"));

        users.click(profile, "ll_collection");
        assertEquals("取消喜欢", AppDriver.toastText());
        assertTrue(Users.text(profile).contains("0人喜欢"));
        assertEquals(0, users.call(lily, "userLike/likeMeList", "maxId", "0").getJSONArray("data").size());
    }

    @Test
    public void likeNeedsAnApprovedHeadPhoto() {
        // me is replaced by a user added straight on the server, skipping add, so no head photo is
        // submitted or approved.
        me = app.server.addUser("13800000003", "Jack", 1, "1990-01-01");
        app.server.setConfig("listNeedHeadPhoto", false);
        View profile = openLilysProfile("13800000003"); // as Jack, whose head photo nobody approved
        users.click(profile, "ll_collection");
        // The refusal appears as on-screen text, and lily's likeMeList stays empty.
        assertTrue(app.screenText().contains("请您先上传真实清晰的头像并通过审核才能继续操作"));
        assertEquals(0, users.call(lily, "userLike/likeMeList", "maxId", "0").getJSONArray("data").size());
    }

    @Test
    public void wechatOfAnotherUser() {
        users.call(lily, "user/updateUserBaseInfo", "wechat", "lily_wx");
        users.passRealName(me);
        users.buyVip(me);
        // Real name and VIP are both passed; a daily limit of 1 makes the second tap below hit the
        // cap.
        app.server.setConfig("weixinDailyLimit", 1);
        View profile = openLilysProfile();
        users.click(profile, "tv_get_wx");
        assertEquals("MainActivity > AddWechatDialog", app.screenName());
        assertTrue(Users.text(users.top()).contains("lily_wx"));
        users.click(users.top(), "tv_copy");
        assertEquals("复制成功", AppDriver.toastText());

        // the server's daily cap
        users.click(profile, "tv_get_wx");
        assertEquals("vip查看微信次数达到今日上限", AppDriver.toastText());
    }

    @Test
    public void wechatAsksForRealNameFirst() {
        View profile = openLilysProfile();
        // With neither real name nor VIP, the request stops at the real-name message.
        users.click(profile, "tv_get_wx");
        assertTrue(app.screenText().contains("请您完成身份认证后获取对方微信"));
    }

    @Test
    public void wechatAsksARealNameUserForVip() {
        users.passRealName(me);
        View profile = openLilysProfile();
        // With real name but no VIP, the membership dialog opens instead.
        users.click(profile, "tv_get_wx");
        assertEquals("MainActivity > MemberDialog", app.screenName());
    }

    @Test
    public void wechatNotSetShowsItsMessage() {
        users.passRealName(me);
        users.buyVip(me);
        View profile = openLilysProfile();
        users.click(profile, "tv_get_wx");
        // With both gates passed but no WeChat set on lily, only a toast appears.
        assertEquals("用户没有设置微信", AppDriver.toastText());
    }

    @Test
    public void reportAUserWithAPhoto() throws Exception {
        users.passRealName(me);
        View profile = openLilysProfile();
        users.click(profile, "iv_more");
        ((ListView) users.in(users.top(), "dialog_common_list")).performItemClick(null, 0, 0);
        app.settle();
        assertEquals("MainActivity > UserComplaintFragment", app.screenName());
        // The complaint page's view is kept here because users.top() points at the dialog opened
        // next.
        View form = users.top();
        users.click(form, "tv_complaint");
        users.click(users.top(), "tv_confirm");
        ((EditText) users.in(form, "et_edit")).setText("冒充他人照片");
        // the photo: the system's picker, then its cropper, answer as a user picks and crops one
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        users.click(form, "iv_image");
        users.click(users.top(), "tv_album");
        File photo = File.createTempFile("evidence", ".png");
        // An 8x8 PNG written to a temp file is the picked photo.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        // The activity's onActivityResult is called by reflection with request code 0xa3,
        // RESULT_OK and the photo's file URI as data, as the picker's answer.
        ReflectionHelpers.callInstanceMethod(app.activity, "onActivityResult", ClassParameter.from(int.class, 0xa3),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent().setData(Uri.fromFile(photo))));
        ChoosePhotoDialog chooser = users.fragment(ChoosePhotoDialog.class, 0);
        // The photo is copied to the dialog's headPhotoFile, read by reflection, before the second
        // result with code 0xa2 and no data reaches the dialog.
        Files.copy(photo.toPath(), ((File) ReflectionHelpers.getField(chooser, "headPhotoFile")).toPath());
        chooser.onActivityResult(0xa2, Activity.RESULT_OK, null);
        // waitFor polls until the delete icon shows, meaning the photo is attached to the form.
        assertTrue(app.waitFor(() -> users.in(form, "iv_delete").isShown()));
        users.click(form, "right_txt");
        assertEquals("举报成功", AppDriver.toastText());
        JSONObject complaint = app.server.getComplaints().getJSONObject(0);
        assertEquals(lily, complaint.getString("reportedUserId"));
        // The stored picture is a server URL: the base URL followed by /files/.
        assertTrue(complaint.getString("picture").startsWith(app.server.getBaseUrl() + "/files/"));
    }

    @Test
    public void reportNeedsRealName() {
        View profile = openLilysProfile();
        users.click(profile, "iv_more");
        ((ListView) users.in(users.top(), "dialog_common_list")).performItemClick(null, 0, 0);
        app.settle();
        // Without real name the menu item only toasts, and the profile stays on top.
        assertEquals("举报其他用户, 需要进行实名认证", AppDriver.toastText());
        assertEquals("MainActivity > MarriageUserFragment", app.screenName());
    }

    @Test
    public void profileOfAUserWithNoPhotos() {
        // ann is added straight on the server with no head photo and only views me, so she is
        // found through the third LikeListFragment instance rather than the first.
        String ann = app.server.addUser("13900000004", "Ann", 2, "1995-05-05");
        app.server.setConfig("listNeedHeadPhoto", false);
        users.call(ann, "userLike/userLook", "userId", me);
        users.login("13800000001");
        app.click("tv_tabs_trade");
        users.click(users.firstRow(users.fragment(LikeListFragment.class, 2).getView()), "iv_head");
        assertEquals("MainActivity > MarriageUserFragment", app.screenName());
        assertTrue(Users.text(users.top()).contains("Ann"));
    }

    @Test
    public void giftRankOfAUser() {
        String ann = users.add("13900000004", "Ann", 1);
        // Coins are given first so her gift call succeeds; the profile's gift line is then matched
        // against the exact expected text.
        app.server.giveCoins(ann, 100);
        users.call(ann, "gift/sendGift", "toUserId", lily, "giftId", "2");
        View profile = openLilysProfile();
        assertTrue(Users.text(profile).contains("30心动值 1人送礼"));
        users.click(profile, "tv_gift_count");
        assertEquals("MainActivity > GiftRankFragment", app.screenName());
        String rank = Users.text(users.top());
        assertTrue(rank, rank.contains("Ann"));
    }

    @Test
    public void photoViewerFromTheBanner() {
        View profile = openLilysProfile();
        ViewPager banner = (ViewPager) users.in(profile, "viewpager");
        // The banner's first page holds the first photo; tapping its image opens the preview.
        users.in(banner.getChildAt(0), "iv_image").performClick();
        app.settle();
        assertEquals("MainActivity > AlbumPreviewFragment", app.screenName());
    }

    @Test
    public void loggedOutViewerIsAskedToLogIn() {
        app.launch();
        app.click("confirm");
        app.settle();
        // Built and shown directly with no login, with lily's id in the marriage_info argument the
        // page reads.
        MarriageUserFragment profilePage = BaseUIFragment.newFragment(app.activity, MarriageUserFragment.class);
        Bundle args = new Bundle();
        OnlineMarryUserInfo lilyCard = new OnlineMarryUserInfo();
        lilyCard.userId = lily;
        args.putSerializable("marriage_info", lilyCard);
        profilePage.setArguments(args);
        ((NavigateActivity) app.activity).showFragment(profilePage);
        app.settle();
        View profile = users.top();
        assertTrue(Users.text(profile).contains("Lily"));
        users.click(profile, "ll_collection");
        users.click(users.top(), "dialog_common_confirm");
        assertEquals("MainActivity > RegisterFragment", app.screenName());
        // The logged-out view is not recorded as a visit: lily's lookMeList stays empty.
        assertEquals(0, users.call(lily, "userLike/lookMeList", "maxId", "0").getJSONArray("data").size());
    }
}
