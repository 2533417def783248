/*
 * Robolectric tests that log in, open the Me tab and then my profile, and drive photo picking,
 * field editing and the album. The test plays the outside apps: grant answers the last permission
 * request, app.answer replies to a started intent such as the content picker or the crop, and
 * write puts a file where the crop intent asked for its output. Results are checked both on the
 * page and through server calls made with Users.call. Each test sets me itself and adds its user
 * before opening the Me tab.
 */
package com.sollenia.marriage.profile;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sollenia.marriage.AppDriver;
import com.sollenia.marriage.main.MainProfileFragment;
import com.sollenia.marriage.user.Users;
import com.sollenia.marriage.utils.DirContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1–J4: the Me tab, my head photo, my profile and my album, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
    private AppDriver app;
    private Users users;
    /**
     * Set by each test to the id of the user it adds; setUp leaves it unset.
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        users = new Users(app);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Always logs in with this mobile number, so each test must add that user first. Returns the
     * root view of the first MainProfileFragment.
     */
    private View openMe() {
        users.login("13800000001");
        app.click("tv_tabs_profile");
        return users.fragment(MainProfileFragment.class, 0).getView();
    }

    @Test
    public void meHubShowsNameLevelTasksAndTheHeadPhotoUnderReview() {
        me = app.server.addUser("13800000001", "Tom", 1, "1990-01-01");
        // Submits a head photo that stays pending, so the hub shows its review state.
        users.call(me, "user/headPhotoAuthentication", "pictureUrl", app.server.getBaseUrl() + "/files/new.png");
        View hub = openMe();
        // The hub fills in after loading, so waitFor polls for the review label.
        assertTrue(app.waitFor(() -> Users.text(hub).contains("审核中")));
        String text = Users.text(hub);
        assertTrue(text, text.contains("Tom\nLv.1\n做任务免认证费\n1\n"));
        // under review, the head opens my profile to edit instead of the preview
        users.click(hub, "iv_head");
        assertEquals("MainActivity > PerfectInfoFragment", app.screenName());
    }

    @Test
    public void headPhotoUploadedFromMyProfileWaitsForReview() throws Exception {
        me = app.server.addUser("13800000001", "Tom", 1, "1990-01-01");
        users.click(openMe(), "tv_name");
        // Opens the photo source choice and picks the album.
        users.click(users.top(), "tv_select_album");
        users.click(users.top(), "tv_album");
        // The tap asked for storage permission, and granting it lets the app go on to the picker.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent picked = new Intent();
        picked.setData(Uri.fromFile(AppDriver.image("head.png", Color.RED)));
        // Returns the chosen file as the GET_CONTENT result, after which the app starts a crop.
        app.answer(Intent.ACTION_GET_CONTENT, picked);
        // peek leaves the crop request recorded while the test reads the output Uri it carries.
        ShadowActivity.IntentForResult crop = shadowOf(app.activity).peekNextStartedActivityForResult();
        // The cropped image is written to that output first, because the crop's answer carries no
        // data and the app reads the file it asked for.
        write((Uri) crop.intent.getParcelableExtra("output"), AppDriver.image("cropped.png", Color.GREEN));
        app.answer("com.android.camera.action.CROP", null);
        assertTrue(app.waitFor(() -> Users.text(users.top()).contains("审核中")));
        // The server reports status 0 and a picture URL on its own base, so the upload reached it
        // and waits for review.
        JSONObject status = users.call(me, "user/userAuthenticationStatus", "authenticationType", "7").getJSONObject("data");
        assertEquals(0, status.getIntValue("status"));
        assertTrue(status.getString("pictureUrl").startsWith(app.server.getBaseUrl()));
    }

    @Test
    public void heightAndCityEditedShowOnTheServerAndMyProfile() {
        me = users.add("13800000001", "Tom", 1);
        users.click(openMe(), "tv_name");
        users.click(users.top(), "tv_basics_edit");
        // the picker's 关闭 puts it away
        users.click(users.top(), "tv_height_edit");
        assertEquals("MainActivity > UIDialog", app.screenName());
        app.click("dialog_common_close");
        assertEquals("MainActivity > BasicsEditFragment", app.screenName());
        // Reopened and confirmed with the picker's starting value, which the assertion below
        // expects to be 150.
        users.click(users.top(), "tv_height_edit");
        app.click("tv_confirm");
        users.click(users.top(), "tv_location_edit");
        // The location picker's confirm is found by its text across all windows.
        clickText("确定");
        users.click(users.top(), "tv_time_edit");
        app.click("tv_confirm");
        users.click(users.top(), "tv_submit");
        assertEquals("修改成功", AppDriver.toastText());
        JSONObject user = app.server.getUser(me);
        assertEquals(150, user.getIntValue("height"));
        // The city id is the location picker's starting choice, saved without a change.
        assertEquals("110101", user.getString("liveCityId"));
        assertEquals("MainActivity > PerfectInfoFragment", app.screenName());
        // Polls because the profile page reloads its tags after saving.
        assertTrue(app.waitFor(() -> tags(users.top()).contains("150cm")));
        // the nickname, through the shared editor
        View page = users.top();
        users.click(page, "iv_name_edit");
        ((TextView) users.in(users.top(), "et_edit")).setText("Tommy");
        users.click(users.top(), "tv_confirm");
        assertEquals("Tommy", app.server.getUser(me).getString("nickName"));
        assertTrue(app.waitFor(() -> Users.text(page).contains("Tommy")));
        users.click(page, "tv_basics_edit");
        String text = Users.text(users.top());
        assertTrue(text, text.contains("150cm") && text.contains("北京市东城区"));
    }

    @Test
    public void threePhotosAddedToTheAlbumAndTwoDeletedOnOneVisit() throws Exception {
        me = users.add("13800000001", "Tom", 1);
        users.click(openMe(), "tv_name");
        View page = users.top();
        users.click(page, "rl_album");
        users.click(page, "tv_uploader");
        users.click(users.top(), "tv_album");
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent picked = new Intent();
        // Three file Uris in one ClipData, as a multi-select picker returns them.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(AppDriver.image("red.png", Color.RED)));
        clip.addItem(new ClipData.Item(Uri.fromFile(AppDriver.image("blue.png", Color.BLUE))));
        clip.addItem(new ClipData.Item(Uri.fromFile(AppDriver.image("green.png", Color.GREEN))));
        picked.setClipData(clip);
        app.answer(Intent.ACTION_GET_CONTENT, picked);
        AlbumGridView grid = (AlbumGridView) users.in(page, "album_list");
        // Both the album count and the child views are waited for, so the deletes below find three
        // cells.
        assertTrue(app.waitFor(() -> grid.getAlbumCount() == 3 && grid.getChildCount() == 3));
        JSONArray album = users.call(me, "userAlbum/userAlbumList").getJSONArray("data");
        assertEquals(3, album.size());
        // The photo at index 1 is kept: deleting child 0 moves it to index 0, so child 1 is then
        // the former index 2.
        String kept = grid.getAlbumList().get(1);
        users.click(grid.getChildAt(0), "iv_delete");
        assertTrue(app.waitFor(() -> grid.getAlbumCount() == 2 && grid.getChildCount() == 2));
        // the second delete on the same visit goes to the photo now shown last
        users.click(grid.getChildAt(1), "iv_delete");
        assertTrue(app.waitFor(() -> grid.getAlbumCount() == 1));
        album = users.call(me, "userAlbum/userAlbumList").getJSONArray("data");
        assertEquals(1, album.size());
        // The server and the grid both hold only the kept photo.
        assertEquals(kept, album.getJSONObject(0).getString("photoUrl"));
        assertEquals(kept, grid.getAlbumList().get(0));
    }

    /** The tags of my profile's detail page. */
    private static List<String> tags(View page) {
        // Reads the tag group's private cells field and each cell's text by reflection. A null
        // list gives an empty result, so a waitFor on it keeps polling until the tags load.
        List<String> texts = new ArrayList<>();
        View group = page.findViewById(com.sollenia.marriage.R.id.tag_group);
        List<?> cells = ReflectionHelpers.getField(group, "cells");
        for (Object cell : cells == null ? new ArrayList<>() : cells) {
            texts.add(ReflectionHelpers.<String>getField(cell, "text"));
        }
        return texts;
    }

    /** What the crop app writes where it was asked to. */
    private static void write(Uri uri, File content) throws Exception {
        // A file Uri is written at its path; any other scheme is mapped by its last path segment
        // into DirContext's image directory.
        File file = "file".equals(uri.getScheme()) ? new File(uri.getPath()) : new File(DirContext.getImageDir(), uri.getLastPathSegment());
        Files.write(file.toPath(), Files.readAllBytes(content.toPath()));
    }

    /** The user allows what the app asked for last. */
    private void grant(String... permissions) {
        // Grants at the application level, then delivers the result of the last recorded request.
        // The new int array is all zeros, which is PERMISSION_GRANTED for each permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        ShadowActivity.PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
        app.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[permissions.length]);
        app.idle();
    }

    private void clickText(String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the root of every window in WindowManagerGlobal's private mViews, so texts in
        // dialogs outside the activity's own view are found too.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View root : roots) {
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        assertTrue("no " + text, !found.isEmpty());
        // Clicks the last match found, which comes from the last root searched.
        found.get(found.size() - 1).performClick();
        app.settle();
    }
}
