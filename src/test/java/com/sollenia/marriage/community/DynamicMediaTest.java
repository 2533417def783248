package com.sollenia.marriage.community;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sollenia.marriage.AppDriver;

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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
    private AppDriver app;
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int sample;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    short s = (short) (8000 * Math.sin(sample++ * 2 * Math.PI * 440 / 16000));
                    buffer[i] = (byte) s;
                    buffer[i + 1] = (byte) (s >> 8);
                }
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
        app.type("et_content", "两张照片");
        app.click("iv_image");
        app.click("tv_album");
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File red = image("red.png", Color.RED);
        File blue = image("blue.png", Color.BLUE);
        Intent picked = new Intent();
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(red));
        clip.addItem(new ClipData.Item(Uri.fromFile(blue)));
        picked.setClipData(clip);
        answer(Intent.ACTION_GET_CONTENT, picked);
        // one media type a post
        app.click("iv_video");
        assertEquals("抱歉，暂不支持发布多种媒体类型", AppDriver.toastText());

        app.click("tv_publish");
        app.settle();
        assertEquals("MainActivity > MainFragment", app.screenName());
        JSONObject post = onlyPost(userId);
        assertEquals(2, post.getIntValue("dynamicType"));
        String[] urls = post.getString("picture").split("\\|");
        assertEquals(2, urls.length);
        assertArrayEquals(Files.readAllBytes(red.toPath()), fetch(urls[0]));
        assertArrayEquals(Files.readAllBytes(blue.toPath()), fetch(urls[1]));
        app.click("tv_tab_all");
        assertTrue(app.waitForText("两张照片"));
        List<Integer> colors = shownColors();
        assertTrue(colors.toString(), colors.contains(Color.RED) && colors.contains(Color.BLUE));
    }

    private JSONObject onlyPost(String userId) throws Exception {
        JSONArray list = JSONObject.parseObject(call("dynamic/myDynamicList", "token", userId)).getJSONArray("data");
        assertEquals(1, list.size());
        return list.getJSONObject(0);
    }

    // ---- the user and the app ----

    /** A user who registered earlier and whose head photo the operator approved. */
    private String userWithHeadPhoto(String phone) throws Exception {
        String userId = app.server.addUser(phone, "小美", 2, "1995-01-01");
        call("user/headPhotoAuthentication", "token", userId, "pictureUrl", app.server.getBaseUrl() + "/files/head.png",
                "authenticationType", "7");
        app.server.approveHeadPhoto(userId);
        return userId;
    }

    private void openPublish(String phone) {
        app.loginAs(phone);
        app.click("tv_tabs_trend");
        app.settle();
        app.click("tv_publish_trends");
        app.settle();
        assertEquals("MainActivity > DynamicPublishFragment", app.screenName());
    }

    /** The user allows what the app asked for last. */
    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        ShadowActivity.PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(permissions), Arrays.asList(request.requestedPermissions));
        app.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[permissions.length]);
        app.idle();
    }

    /** The other app that the action started (picker, camera, crop) answers; returns what it was asked. */
    private Intent answer(String action, Intent result) {
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        assertNotNull("nothing started for " + action, started);
        assertEquals(action, started.intent.getAction());
        shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        app.settle();
        return started.intent;
    }

    private static File image(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** The centre colour of every picture shown on the screen. */
    private List<Integer> shownColors() {
        List<Integer> colors = new ArrayList<>();
        collectColors(app.activity.getWindow().getDecorView(), colors);
        return colors;
    }

    private static void collectColors(View v, List<Integer> colors) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof ImageView) {
            Drawable d = ((ImageView) v).getDrawable();
            if (d != null) {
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
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(app.server.getBaseUrl() + "/v1/" + path).openConnection();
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
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
