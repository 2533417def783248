/*
 * Lets the user take a photo or video with the camera, or pick media from the gallery, then crops,
 * uploads or just returns the result through the OnUploadPhotoListener, depending on captureMode.
 * A click starts launchCamera or openAlbum, and each one checks runtime permissions first; a later
 * grant re-enters the same path through permissionListener. Results come back to onActivityResult
 * keyed by request code, where images may pass through a system crop into headPhotoFile before
 * upload. Uploads report to uploadListener, which collects URLs in uploadedUrls and fires the
 * callback once their count matches selectedPaths. Videos are never uploaded here: the local video
 * path and a generated cover JPEG reach the listener as a MediaUploadItem of type 3.
 */
package com.sollenia.marriage.modules;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;

import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.MediaUploadItem;
import com.sollenia.marriage.services.permission.PermissionRequestListener;
import com.sollenia.marriage.services.permission.PermissionService;
import com.sollenia.marriage.services.upload.UploadListener;
import com.sollenia.marriage.services.upload.UploadService;
import com.sollenia.marriage.services.upload.UploadTask;
import com.sollenia.marriage.utils.DateUtils;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.DirContext;
import com.sollenia.marriage.utils.JJImageEngine;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import io.rong.common.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ChoosePhotoDialog extends BaseDialogFragment implements View.OnClickListener {

    // 拍照/录视频
    private static final int REQUEST_CODE_CAPTURE = 0xa0;

    // 打开相册/拍视频
    private static final int REQUEST_CODE_ALBUM = 0xa1;

    // 裁剪图片
    private static final int REQUEST_CODE_CROP = 0xa2;

    // 多图选择
    private static final int REQUEST_CODE_MULTI_SELECT = 0xa3;

    @SystemService("service_permission")
    PermissionService permissionService;

    @SystemService("com.knowbox.service.upload_qiniu")
    UploadService uploadService;

    // 头像的文件路径
    private File headPhotoFile;

    // 拍照文件路径
    private File captureFile;

    // 选择的相片路径
    private List<String> selectedPaths = new ArrayList<>();

    // 相片上传后的地址
    private List<String> uploadedUrls = new ArrayList<>();

    /** 0：裁剪后上传一张相片，1：上传多张相片，2：裁剪后上传一张相片，3：视频动态，4：返回选择的图片地址*/
    public int captureMode;

    /**
     * Upper bound passed to the image picker's maxSelectable. onViewCreatedImpl lowers it to 1 for
     * modes 2 and 3, so captureMode must be set before the view is created.
     */
    public int maxSelectCount = 9;

    // 上传图片回调
    private DialogUtils.OnUploadPhotoListener uploadPhotoListener;

    /**
     * One listener serves every upload started here, and there is one task per selected path, so
     * its callbacks can arrive several times per selection.
     */
    private UploadListener uploadListener = new UploadListener() {
        @Override
        public void onStart(UploadTask task) {
            getLoadingView().showLoading("上传中...");
        }

        @Override
        public void onProgress(UploadTask task, double percent) {
        }

        @Override
        public void onError(UploadTask task, int error, String code, String message) {

        }

        // Each success appends its URL in the order the successes arrive. The callback fires only
        // when the count reaches selectedPaths.size(): with three selected images, the third
        // success delivers all three URLs and closes the dialog.
        @Override
        public void onSuccess(UploadTask task, String url) {
            if (isVideoMode()) {
                return;
            }
            uploadedUrls.add(url);
            if (uploadedUrls.size() == selectedPaths.size()) {
                if (uploadPhotoListener != null) {
                    uploadPhotoListener.onPhotosSelected(uploadedUrls);
                }
                finish();
            }
        }

        @Override
        public void onFailure(UploadTask task, final int errorId, final String s, String s1) {
            LogUtil.debug("onUploadError", "i:" + errorId);
            LogUtil.debug("onUploadError", "s:" + s);
            LogUtil.debug("onUploadError", "s1:" + s1);
            // Posted so that showContent and the toast run on the UI thread, whatever thread
            // reports the failure.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    showContent();
                    ToastUtils.showLong(BaseApp.getContext(), "上传失败，请稍候重试");
                }
            });
        }
    };

    private PermissionRequestListener permissionListener = new PermissionRequestListener() {
        @Override
        public void onPermissionDenied(String s) {
            ToastUtils.showLong(getContext(), "需要同意权限才能使用该功能");
        }

        @Override
        public void onPermissionGranted(String s) {
            // Video asks for the camera and then the microphone: the camera opens on the last of them.
            if (s.equals(isVideoMode() ? Manifest.permission.RECORD_AUDIO : Manifest.permission.CAMERA)) {
                launchCamera();
            } else if (TextUtils.equals(s, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                openAlbum();
            }
        }

        @Override
        public void onPermissionRationale(String s) {
            ToastUtils.showLong(getContext(), "需要同意权限才能使用该功能");
        }
    };

    /**
     * Either starts the capture app writing into captureFile or, without permission, requests it.
     * The grant comes back through permissionListener, which calls this method again. Video needs
     * both the camera and the microphone.
     */
    private void launchCamera() {
        if (isVideoMode()) {
            if (permissionService.hasPermission(this, Manifest.permission.CAMERA) &&
                    permissionService.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                // A file left over from an earlier capture is deleted and captureFile gets a fresh
                // name, so the file read back in onActivityResult belongs to this capture.
                if (captureFile.exists()) {
                    captureFile.delete();
                    captureFile = createTempFile();
                }
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                Uri fileUri;
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    fileUri = FileProvider.getUriForFile(BaseApp.getContext(), "com.marryu99.marry.fileprovider", captureFile);
                } else {
                    fileUri = Uri.fromFile(captureFile);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                // The duration limit is in seconds, so recording stops at one minute.
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
                startActivityForResult(intent, REQUEST_CODE_CAPTURE);
            } else {
                permissionService.requestPermissions(this,
                        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
            }
        } else {
            if (permissionService.hasPermission(this, Manifest.permission.CAMERA)) {
                if (captureFile.exists()) {
                    captureFile.delete();
                    captureFile = createTempFile();
                }
                // The photo path mirrors the video branch but needs only the camera permission.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri fileUri;
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    fileUri = FileProvider.getUriForFile(BaseApp.getContext(), "com.marryu99.marry.fileprovider", captureFile);
                } else {
                    fileUri = Uri.fromFile(captureFile);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(intent, REQUEST_CODE_CAPTURE);
            } else {
                permissionService.requestPermissions(this,
                        Manifest.permission.CAMERA);
            }
        }
    }

    /**
     * Dispatches on the request code. A result other than RESULT_OK is ignored and leaves the
     * dialog open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CAPTURE && resultCode == Activity.RESULT_OK) {
            if (isVideoMode()) {
                try {
                    if (captureFile.exists()) {
                        // The cover is a frame taken from the recorded file and saved as a JPEG,
                        // named by the current millis, in the image directory. The retriever is
                        // released even if reading fails.
                        MediaMetadataRetriever media = new MediaMetadataRetriever();
                        String videoPath = captureFile.getPath();
                        Bitmap bitmap;
                        try {
                            media.setDataSource(videoPath);
                            bitmap = media.getFrameAtTime();
                        } finally {
                            media.release();
                        }
                        File thumbFile = FileUtils.convertBitmap2File(bitmap, DirContext.getImageDir().getAbsolutePath(),
                                System.currentTimeMillis() + ".jpg");
                        MediaUploadItem item = new MediaUploadItem();
                        item.localPath = videoPath;
                        item.coverPath = thumbFile.getAbsolutePath();
                        // Type 3 marks a video item. These local paths go straight to
                        // onPhotoUploaded with no upload.
                        item.type = 3;
                        if (uploadPhotoListener != null) {
                            uploadPhotoListener.onPhotoUploaded(item);
                        }
                    }
                } catch (Exception exception) {
                    // Any failure is only printed, and the dialog closes either way.
                    exception.printStackTrace();
                }
                finish();
            } else {
                Uri sourceUri;
                // The content URI lets the crop app read the captured file on API 24 and above.
                if (Build.VERSION.SDK_INT >= 24) {
                    sourceUri = FileProvider.getUriForFile(BaseApp.getContext(), "com.marryu99.marry.fileprovider", captureFile);
                } else {
                    sourceUri = Uri.fromFile(captureFile);
                }
                // Mode 4 returns the raw capture path without cropping or uploading. Every other
                // mode goes on to startCrop.
                if (captureMode ==4){
                    selectedPaths.clear();
                    selectedPaths.add(captureFile.getAbsolutePath());
                    if (uploadPhotoListener != null) {
                        uploadPhotoListener.onPhotosSelected(selectedPaths);
                    }
                    finish();
                }else {
                    startCrop(sourceUri);
                }

            }
        } else if (requestCode == REQUEST_CODE_ALBUM && resultCode == Activity.RESULT_OK) {
            // openAlbum requests this code only in video mode. The non-video branch crops the
            // returned data URI.
            if (isVideoMode()) {
                List<Uri> mSelected = Matisse.obtainResult(data);
                // If nothing was picked, the dialog stays open.
                if (mSelected.size() > 0) {
                    try {
                        Uri selectedUri = mSelected.get(0);
                        // The picked URI is resolved through the content resolver to a file path
                        // and a duration, in the milliseconds that MediaStore stores. The cursor
                        // is closed before the thumbnail is written.
                        Cursor cursor = getContext().getContentResolver().query(selectedUri, null, null, null, null);
                        if (cursor != null) {
                            String videoPath = null;
                            long duration = 0;
                            if (cursor.moveToFirst()) {
                                try {
                                    videoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                    duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }
                            cursor.close();
                            // The cover is a MINI_KIND thumbnail written at JPEG quality 100 into
                            // a new temp file. The stream is closed even if compression fails.
                            File thumbFile = createTempFile();
                            FileOutputStream fileOutputStream = new FileOutputStream(thumbFile);
                            try {
                                ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND).compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                            } finally {
                                fileOutputStream.close();
                            }
                            MediaUploadItem item = new MediaUploadItem();
                            item.localPath = videoPath;
                            item.coverPath = thumbFile.getAbsolutePath();
                            item.type = 3;
                            item.duration = duration;
                            if (uploadPhotoListener != null) {
                                uploadPhotoListener.onPhotoUploaded(item);
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    finish();
                }
            } else {
                startCrop(data.getData());
            }
        } else if (requestCode == REQUEST_CODE_CROP && resultCode == Activity.RESULT_OK) {
            if (isVideoMode()) return;
            // Mode 4 hands back the cropped file's path. Other modes upload it as a single task.
            if (captureMode == 4) {
                selectedPaths.clear();
                selectedPaths.add(headPhotoFile.getAbsolutePath());
                if (uploadPhotoListener != null) {
                    uploadPhotoListener.onPhotosSelected(selectedPaths);
                }
            } else {
                if (headPhotoFile.exists()) {
                    selectedPaths.clear();
                    // Both lists are reset so that uploadListener compares one URL against one
                    // path.
                    uploadedUrls.clear();
                    selectedPaths.add(headPhotoFile.getAbsolutePath());
                    uploadService.upload(new UploadTask(1, headPhotoFile.getAbsolutePath()), uploadListener);
                }
            }

        } else if (requestCode == REQUEST_CODE_MULTI_SELECT && resultCode == Activity.RESULT_OK) {
            if (isVideoMode()) return;
            // The picker's path list replaces selectedPaths, so uploadListener's completion count
            // uses the size of this selection.
            selectedPaths.clear();
            uploadedUrls.clear();
            selectedPaths = Matisse.obtainPathResult(data);
            // Mode 1 uploads every picked image at once, and all the uploads share uploadListener.
            if (this.captureMode == 1) {
                if (selectedPaths != null && selectedPaths.size() > 0) {
                    for (int i = 0; i < selectedPaths.size(); i++) {
                        uploadService.upload(new UploadTask(1, selectedPaths.get(i)), uploadListener);
                    }
                }
            } else if (captureMode == 4) {
                if (selectedPaths != null && selectedPaths.size() > 0) {
                    if (uploadPhotoListener != null) {
                        uploadPhotoListener.onPhotosSelected(selectedPaths);
                    }
                }
                finish();
            } else {
                List<Uri> mSelected = Matisse.obtainResult(data);
                if (mSelected.size() > 0) {
                    startCrop(mSelected.get(0));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_camera:
                launchCamera();
                break;
            // The album needs storage permission. Without it a request goes out, and
            // permissionListener opens the album once the permission is granted.
            case R.id.tv_album:
                if (permissionService.hasPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    openAlbum();
                } else {
                    permissionService.requestPermissions(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");
                }
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    /**
     * File names are prepared before any intent can start, because launchCamera and startCrop
     * dereference captureFile and headPhotoFile.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        headPhotoFile = createHeadPhotoFile();
        captureFile = createTempFile();
        createDynamicFile();
        // Registered here and removed in onDestroyImpl, so grants arriving after destruction do
        // not reach this dialog.
        permissionService.getObserver().addListener(permissionListener);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (permissionService != null) {
            permissionService.getObserver().removeListener(permissionListener);
        }
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        view.findViewById(R.id.tv_camera).setOnClickListener(this);
        view.findViewById(R.id.tv_album).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        // Modes 2 and 3 allow a single pick and hide the example panel.
        if (captureMode == 2 || captureMode == 3) {
            view.findViewById(R.id.ll_example).setVisibility(View.GONE);
            this.maxSelectCount = 1;
        }

        // Mode 4 hides both the description and the example panel.
        if (captureMode == 4) {
            View tv_desc = view.findViewById(R.id.tv_desc);
            View ll_example = view.findViewById(R.id.ll_example);
            tv_desc.setVisibility(View.GONE);
            ll_example.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the system crop action on the given image and writes a 1:1, 1080x1080 JPEG into
     * headPhotoFile. With return-data false, the result is read from that file, not from the
     * result intent.
     */
    private void startCrop(Uri uri) {
        // An existing file is replaced by a newly named one, so the upload sees only this crop.
        if (headPhotoFile != null && headPhotoFile.exists()) {
            headPhotoFile.delete();
            headPhotoFile = createHeadPhotoFile();
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 1080);
        intent.putExtra("outputY", 1080);
        intent.putExtra("scale", true);
        intent.putExtra("circleCrop", false);
        intent.putExtra("return-data", false);
        intent.putExtra("output", Uri.fromFile(headPhotoFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    /**
     * The name combines the user id, a compact date from the current seconds and an MD5 of the
     * current millis. Two calls in the same millisecond give the same name.
     */
    private File createHeadPhotoFile() {
        String imageFileName = BaseApp.getUserInfo().userId + "headphoto_" + DateUtils.formatCompactDate(System.currentTimeMillis() / 1000) + "_" +
                MD5Util.md5(String.valueOf(System.currentTimeMillis())) + ".jpg";
        File image = new File(DirContext.getImageDir(), imageFileName);
        return image;
    }

    private File createDynamicFile() {
        String imageFileName = BaseApp.getUserInfo().userId + "dynamic_" + DateUtils.formatCompactDate(System.currentTimeMillis() / 1000) + "_" +
                MD5Util.md5(String.valueOf(System.currentTimeMillis())) + ".mp4";
        File image = new File(DirContext.getImageDir(), imageFileName);
        return image;
    }

    /**
     * Temp names are just the MD5 of the current millis plus ".tmp". They are used both for
     * captures and for video covers.
     */
    private File createTempFile() {
        String tempFileName = MD5Util.md5(String.valueOf(System.currentTimeMillis())) + ".tmp";
        File image = new File(DirContext.getImageDir(), tempFileName);
        return image;
    }


    /**
     * Only mode 3 counts as video. It decides which picker, camera intent and result branch are
     * used.
     */
    private boolean isVideoMode() {
        return this.captureMode == 3;
    }

    /**
     * Video mode picks one video and returns under REQUEST_CODE_ALBUM. Otherwise up to
     * maxSelectCount images return under REQUEST_CODE_MULTI_SELECT, so the two result branches
     * never overlap.
     */
    private void openAlbum() {
        if (isVideoMode()) {
            Matisse.from(getActivity())
                    .choose(MimeType.ofVideo())
                    .countable(true)
                    .maxSelectable(1)
                    .restrictOrientation(-1)
                    .thumbnailScale(0.85f)
                    .capture(false)
                    .captureStrategy(new CaptureStrategy(true, "com.marryu99.marry.fileprovider"))
                    .imageEngine(new JJImageEngine())
                    .showSingleMediaType(true)
                    .forResult(REQUEST_CODE_ALBUM);
        } else {
            Matisse.from(getActivity())
                    .choose(MimeType.ofImage())
                    .countable(true)
                    .maxSelectable(maxSelectCount)
                    .restrictOrientation(-1)
                    .thumbnailScale(0.85f)
                    .imageEngine(new JJImageEngine())
                    .showSingleMediaType(true)
                    .forResult(REQUEST_CODE_MULTI_SELECT);
        }
    }

    /**
     * The listener gets onPhotosSelected with URLs or local paths, or onPhotoUploaded with a video
     * item. Without a listener, those results are dropped.
     */
    public void setUploadPhotoListener(DialogUtils.OnUploadPhotoListener listener) {
        this.uploadPhotoListener = listener;
    }

    /**
     * The dialog window keeps no horizontal margin.
     */
    @Override
    protected int getWinsHorizontalMarginDp() {
        return 0;
    }

}
