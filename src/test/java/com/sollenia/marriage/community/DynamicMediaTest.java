/*
 * Drives the app end to end under Robolectric, through AppDriver, to publish posts with photos, a
 * voice clip or a video, and to take and crop a head photo. Each test then checks the result
 * against the test server's API and the files it serves. setUp clears the FileProvider's cache and
 * installs media fakes: every MediaPlayer reports 2000 ms and is recorded in players, and the
 * microphone yields a 440 Hz tone paced in real time. A test logs in, walks screens with tap and
 * click, answers permission requests and started-for-result intents, publishes, and reads the
 * single post back with onlyPost. View lookups use only the top fragment, because screens beneath
 * it may hold the same ids.
 */
package com.sollenia.marriage.community;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.sollenia.marriage.AppDriver;
import com.sollenia.marriage.utils.DirContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * E2 publishing a dynamic with photos, a voice clip or a video; M1 taking, cropping and uploading a photo;
 * M2 recording and playing a voice clip; M3 playing a video: from the app's start, with files the test makes.
 * The host's media parts are Robolectric's: the microphone gives a tone in real time, and the decoder knows
 * every file as two seconds long (the video's frame is the test's).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DynamicMediaTest {
    /**
     * A fresh driver is built in setUp and stopped in tearDown. Its server field is the API the
     * app talks to, and the helpers also call it directly.
     */
    private AppDriver app;
    /**
     * Every MediaPlayer the app creates is added here by the create listener set in setUp, and
     * playing searches this list. JUnit makes a new instance for each test, so each test starts
     * with an empty list.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // the file provider keeps the folders of the first run it served; each run has its own
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Every data source reports a 2000 ms duration with no preparation delay. The video player
        // can therefore reach its end within a settle, and the voice test expects a 2 s clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Fake microphone: each read blocks for as long as the requested bytes would take to
        // record, then fills them with a sine tone.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The sample index runs on across reads, so the wave carries on without a jump from
            // one buffer to the next.
            int sample;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    // At 16000 samples a second and 2 bytes a sample, that is 32 bytes per
                    // millisecond. For example, a 3200-byte read sleeps 100 ms and covers 1600
                    // samples.
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    // An interrupted read reports zero bytes instead of throwing.
                    return 0;
                }
                // The samples are written as little-endian 16-bit PCM, low byte first. The i + 1
                // bound leaves a trailing odd byte unwritten.
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    // The tone is 440 Hz at amplitude 8000. For example, sample 9 gives
                    // sin(9·2π·440/16000) = sin(1.555) ≈ 0.99988, so s = 7999.
                    short s = (short) (8000 * Math.sin(sample++ * 2 * Math.PI * 440 / 16000));
                    buffer[i] = (byte) s;
                    buffer[i + 1] = (byte) (s >> 8);
                }
                // The read always reports the full size, as a blocking read that filled the buffer
                // would.
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void twoPhotosArePublishedAndShownFromTheServer() throws Exception {
        String userId = userWithHeadPhoto("13900000002");
        openPublish("13900000002");
        ((TextView) top("et_content")).setText("两张照片");
        tap("iv_image");
        app.click("tv_album");
        // The album button asks for storage permission before it starts the picker. grant fails
        // unless that permission is exactly what was requested.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File red = AppDriver.image("red.png", Color.RED);
        File blue = AppDriver.image("blue.png", Color.BLUE);
        Intent picked = new Intent();
        // Both files come back as one multi-item ClipData, the way a multi-select picker answers.
        // The order red then blue is the order the uploaded URLs are expected in.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(red));
        clip.addItem(new ClipData.Item(Uri.fromFile(blue)));
        picked.setClipData(clip);
        app.answer(Intent.ACTION_GET_CONTENT, picked);
        // one media type a post
        tap("iv_video");
        assertEquals("抱歉，暂不支持发布多种媒体类型", AppDriver.toastText());

        publish();
        JSONObject post = onlyPost(userId);
        // The server stores 2 for this photo post. The video and voice tests expect 3 and 4.
        assertEquals(2, post.getIntValue("dynamicType"));
        // picture holds the uploaded URLs joined by "|", in picked order, so urls[0] must match
        // the red file byte for byte.
        String[] urls = post.getString("picture").split("\\|");
        assertEquals(2, urls.length);
        assertArrayEquals(Files.readAllBytes(red.toPath()), fetch(urls[0]));
        assertArrayEquals(Files.readAllBytes(blue.toPath()), fetch(urls[1]));
        // This opens the all-posts tab so the post shows in the feed. shows then looks for both
        // colours in the visible pictures.
        app.click("tv_tab_all");
        assertTrue(app.waitForText("两张照片"));
        assertTrue(shows(Color.RED) && shows(Color.BLUE));
    }

    @Test
    public void photoTakenAndCroppedIsUploadedAsTheHeadPhoto() throws Exception {
        // This user is added without userWithHeadPhoto, so no head photo is approved and
        // publishing is refused.
        String userId = app.server.addUser("13900000005", "小美", 2, "1995-01-01");
        app.loginAs("13900000005");
        app.click("tv_tabs_trend");
        app.settle();
        // no approved head photo: the config's check asks for one before publishing
        app.click("tv_publish_trends");
        assertTrue(app.screenText().contains("请您先上传真实清晰的头像并通过审核才能继续操作！"));
        // The prompt's button sits in a dialog window, so it is found by its text across all
        // windows.
        clickText("上传头像");
        app.settle();
        app.click("tv_camera");
        grant(Manifest.permission.CAMERA);
        // The camera was started with an EXTRA_OUTPUT uri. The red shot is written where that uri
        // points, as a camera app would, and the answer is a null intent because the photo is
        // already in the file.
        write((Uri) answerLater(MediaStore.ACTION_IMAGE_CAPTURE).getParcelableExtra(MediaStore.EXTRA_OUTPUT), AppDriver.image("shot.png", Color.RED));
        app.answer(MediaStore.ACTION_IMAGE_CAPTURE, null);
        File cropped = AppDriver.image("cropped.png", Color.GREEN);
        // The crop is started next. Its output extra receives the green image, which is what must
        // reach the server.
        write((Uri) answerLater("com.android.camera.action.CROP").getParcelableExtra("output"), cropped);
        app.answer("com.android.camera.action.CROP", null);
        // The upload runs before the toast appears, so this waits up to 50 idle passes for it.
        for (int i = 0; i < 50 && !"请耐心等待头像审核或去个人主页查看审核结果！".equals(AppDriver.toastText()); i++) {
            app.idle();
        }
        assertEquals("请耐心等待头像审核或去个人主页查看审核结果！", AppDriver.toastText());

        // After approval, the bytes at headPhoto must be the green cropped file, not the red shot.
        app.server.approveHeadPhoto(userId);
        String headPhoto = app.server.getUser(userId).getString("headPhoto");
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), fetch(headPhoto));
    }

    @Test
    public void voiceClipIsRecordedPlayedAndPublished() throws Exception {
        String userId = userWithHeadPhoto("13900000003");
        openPublish("13900000003");
        tap("iv_voice");
        grant(Manifest.permission.RECORD_AUDIO);
        // The first tap starts recording. Settle and idle let the fake microphone run in real
        // time, and the second tap stops the recording.
        tap("ll_voice_record");
        app.settle();
        app.idle();
        tap("ll_voice_record");
        assertEquals("2s", ((TextView) top("comment_result_time")).getText().toString());
        // Exactly one file must be in the record folder, and its bytes are later compared with the
        // upload.
        File[] clips = DirContext.getRecordDir().listFiles();
        assertEquals(1, clips.length);

        tap("av_voice");
        // playing matches a started player whose source contains this file's path.
        assertNotNull(playing(clips[0].getAbsolutePath()));
        // the player bus told the view it plays: it takes no second tap
        assertFalse(top("av_voice").isClickable());
        tap("tv_public");
        // The visibility choices are in a popup window, so the choice is found by its text.
        clickText("私密");
        assertEquals("私密", ((TextView) top("tv_public")).getText().toString());

        publish();
        // private: in the user's own list, not in the feed
        assertEquals(0, JSONObject.parseObject(call("dynamic/userDynamicList", "token", userId)).getJSONArray("data").size());
        JSONObject post = onlyPost(userId);
        assertEquals(4, post.getIntValue("dynamicType"));
        // The server reports the duration in whole seconds: 2 for the 2000 ms clip.
        assertEquals(2, post.getIntValue("duration"));
        byte[] audio = fetch(post.getString("audio"));
        assertArrayEquals(Files.readAllBytes(clips[0].toPath()), audio);
        // an MPEG audio frame header
        assertTrue(audio.length > 1000 && (audio[0] & 0xFF) == 0xFF && (audio[1] & 0xE0) == 0xE0);
    }

    @Test
    public void publishingWithTheRecorderOpenButNothingRecordedAsksForTheClip() throws Exception {
        String userId = userWithHeadPhoto("13900000006");
        openPublish("13900000006");
        tap("iv_voice");
        grant(Manifest.permission.RECORD_AUDIO);
        // With the recorder panel open but no clip recorded, publishing stays on the screen with a
        // toast and the server gets no post.
        tap("tv_publish");
        assertEquals("请先录制语音", AppDriver.toastText());
        assertEquals("MainActivity > DynamicPublishFragment", app.screenName());
        assertEquals(0, JSONObject.parseObject(call("dynamic/myDynamicList", "token", userId)).getJSONArray("data").size());
    }

    @Test
    public void tenPhotosPickedOnAnEmptyGridAreCutToNine() throws Exception {
        userWithHeadPhoto("13900000007");
        openPublish("13900000007");
        tap("iv_image");
        app.click("tv_album");
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Ten separate files, p0 to p9, are made so that each one is its own picked item.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(AppDriver.image("p0.png", Color.RED)));
        for (int i = 1; i < 10; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(AppDriver.image("p" + i + ".png", Color.RED))));
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        app.answer(Intent.ACTION_GET_CONTENT, picked);
        assertEquals(9, ((GridView) top("gridview")).getAdapter().getCount());
    }

    @Test
    public void videoIsPublishedAndPlayedFromTheFeed() throws Exception {
        String userId = userWithHeadPhoto("13900000004");
        openPublish("13900000004");
        ((TextView) top("et_content")).setText("一段视频");
        tap("iv_video");
        app.click("tv_camera");
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The intent is peeked, not taken, so app.answer can still reply to it.
        Intent camera = answerLater(MediaStore.ACTION_VIDEO_CAPTURE);
        // recordings end at 60 s
        assertEquals(60, camera.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The video is 4096 zero bytes. Its content only has to survive the upload byte for byte.
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[4096]);
        // A 40x40 green frame is registered for the file the app asked the camera to write. The
        // thumbnail the app takes is then green, and shows(Color.GREEN) can find it.
        Bitmap frame = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GREEN);
        // Robolectric's retriever gives the frame at 1 µs when no time is asked
        ShadowMediaMetadataRetriever.addFrame(write(output, video).getPath(), 1, frame);
        app.answer(MediaStore.ACTION_VIDEO_CAPTURE, null);
        // The first grid cell must show the video marker.
        View cell = ((ViewGroup) top("gridview")).getChildAt(0);
        assertEquals(View.VISIBLE, cell.findViewById(com.sollenia.marriage.R.id.iv_video).getVisibility());
        assertTrue(shows(Color.GREEN));

        publish();
        JSONObject post = onlyPost(userId);
        assertEquals(3, post.getIntValue("dynamicType"));
        assertArrayEquals(Files.readAllBytes(video.toPath()), fetch(post.getString("video")));
        // picture holds the uploaded thumbnail, and only that it is not empty is checked.
        assertTrue(fetch(post.getString("picture")).length > 0);

        app.click("tv_tab_all");
        assertTrue(app.waitForText("一段视频"));
        // This taps the video in the feed, which opens the player fragment on the uploaded URL.
        app.click("rl_video");
        assertEquals("MainActivity > DynamicVideoPlayerFragment", app.screenName());
        assertNotNull(playing(post.getString("video")));
        // played to its end (two seconds), the player closes
        app.settle();
        assertEquals("MainActivity > MainFragment", app.screenName());
    }

    /**
     * This passes the user id as the token. Since it asserts exactly one post, each test may
     * publish only once.
     */
    private JSONObject onlyPost(String userId) throws Exception {
        JSONArray list = JSONObject.parseObject(call("dynamic/myDynamicList", "token", userId)).getJSONArray("data");
        assertEquals(1, list.size());
        return list.getJSONObject(0);
    }

    // ---- the user and the app ----

    /** A user who registered earlier and whose head photo the operator approved. */
    private String userWithHeadPhoto(String phone) throws Exception {
        String userId = app.server.addUser(phone, "小美", 2, "1995-01-01");
        // A head photo under the server's files path is submitted and then approved, so the check
        // on the publish screen passes.
        call("user/headPhotoAuthentication", "token", userId, "pictureUrl", app.server.getBaseUrl() + "/files/head.png",
                "authenticationType", "7");
        app.server.approveHeadPhoto(userId);
        return userId;
    }

    private void openPublish(String phone) {
        app.loginAs(phone);
        // This allows up to 50 idle passes for the login to land on MainFragment before the tabs
        // are tapped.
        for (int i = 0; i < 50 && !"MainActivity > MainFragment".equals(app.screenName()); i++) {
            app.idle();
        }
        app.click("tv_tabs_trend");
        app.settle();
        app.click("tv_publish_trends");
        app.settle();
        assertEquals("MainActivity > DynamicPublishFragment", app.screenName());
    }

    /** Publishes and waits (at most 20 s) for the uploads and the post, after which the screen closes. */
    private void publish() {
        tap("tv_publish");
        // The wait is bounded, so if the screen never returns, the assert below fails instead of
        // the loop hanging.
        for (int i = 0; i < 100 && !"MainActivity > MainFragment".equals(app.screenName()); i++) {
            app.idle();
        }
        assertEquals("MainActivity > MainFragment", app.screenName());
    }

    /** A view of the screen on top (the screens under it may hold the same ids). */
    private View top(String idName) {
        // The id is resolved by name at run time. An unknown name gives 0, which matches no view,
        // and assertNotNull then fails with the name as its message.
        int id = app.activity.getResources().getIdentifier(idName, "id", app.activity.getPackageName());
        View view = ((NavigateActivity) app.activity).getTopFragment().getView().findViewById(id);
        assertNotNull(idName, view);
        return view;
    }

    private void tap(String idName) {
        // Idling after the click runs posted work before the next step.
        top(idName).performClick();
        app.idle();
    }

    /** The user allows what the app asked for last. */
    private void grant(String... permissions) {
        // The permissions are granted on the shadow application first, so the app's own checks
        // pass after the callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        ShadowActivity.PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
        // The last request must have asked for exactly these permissions, in this order.
        assertEquals(Arrays.asList(permissions), Arrays.asList(request.requestedPermissions));
        // The new int array is all zeros, which is PERMISSION_GRANTED for each permission.
        app.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[permissions.length]);
        app.idle();
    }

    /** The intent of what the app started last, still waiting for its answer. */
    private Intent answerLater(String action) {
        // Nothing is removed here, so the same intent stays queued for app.answer.
        ShadowActivity.IntentForResult started = shadowOf(app.activity).peekNextStartedActivityForResult();
        assertNotNull("nothing started for " + action, started);
        assertEquals(action, started.intent.getAction());
        return started.intent;
    }

    /** What another app writes where it was asked to (the app's own file provider shares its image folder). */
    private static File write(Uri uri, File content) throws Exception {
        // A file: uri names a path directly. A content uri is mapped by its last segment into the
        // image folder, so a uri ending in x.jpg lands at that folder's x.jpg.
        File file = "file".equals(uri.getScheme()) ? new File(uri.getPath()) : new File(DirContext.getImageDir(), uri.getLastPathSegment());
        Files.write(file.toPath(), Files.readAllBytes(content.toPath()));
        return file;
    }

    /** The player that plays the source, or null. */
    private MediaPlayer playing(String source) {
        for (MediaPlayer player : players) {
            Object playerSource = shadowOf(player).getDataSource();
            // The data source is read through its private dataSource field. The contains check
            // lets a local path or a URL match whatever form the player was given.
            if (player.isPlaying() && ReflectionHelpers.getField(playerSource, "dataSource").toString().contains(source)) {
                return player;
            }
        }
        return null;
    }

    private void clickText(String text) {
        ArrayList<View> found = new ArrayList<>();
        // Dialogs and popups have their own windows, so every root view WindowManagerGlobal tracks
        // is searched, not only the activity's.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View root : roots) {
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        assertTrue("no " + text, !found.isEmpty());
        // This takes the last match, from the most recently added window, then climbs to the first
        // clickable ancestor, because the text view itself is often not clickable.
        View v = found.get(found.size() - 1);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        app.idle();
    }

    /** Whether a picture on the screen has about this colour at its centre (JPEG shifts it a little). */
    private boolean shows(int color) {
        List<Integer> colors = new ArrayList<>();
        collectColors(app.activity.getWindow().getDecorView(), colors);
        for (int c : colors) {
            // The test is a sum of RGB differences below 24. For example, a JPEG red of (250, 3,
            // 4) against (255, 0, 0) gives 5 + 3 + 4 = 12, which passes.
            if (Math.abs(Color.red(c) - Color.red(color)) + Math.abs(Color.green(c) - Color.green(color))
                    + Math.abs(Color.blue(c) - Color.blue(color)) < 24) {
                return true;
            }
        }
        return false;
    }

    private static void collectColors(View v, List<Integer> colors) {
        // Hidden views and their children are skipped, so pictures on screens that are not showing
        // do not count.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof ImageView) {
            Drawable d = ((ImageView) v).getDrawable();
            if (d != null) {
                // The drawable is drawn into a 40x40 bitmap and its centre pixel is sampled, so
                // the view's own size and scaling do not matter.
                Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
                d.setBounds(0, 0, 40, 40);
                d.draw(new Canvas(b));
                colors.add(b.getPixel(20, 20));
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectColors(((ViewGroup) v).getChildAt(i), colors);
            }
        }
    }

    private String call(String path, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        // params alternate names and values. Only the values are URL-encoded, and an odd count
        // throws at params[i + 1].
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(app.server.getBaseUrl() + "/v1/" + path).openConnection();
        // Writing a body makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        return new String(fetch(c.getInputStream()), "UTF-8");
    }

    private static byte[] fetch(String url) throws Exception {
        return fetch(new URL(url).openStream());
    }

    private static byte[] fetch(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream, and the > 0 test also stops on a zero-byte
        // read.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
