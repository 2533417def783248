/*
 * Lets the user compose a community post of text plus at most one kind of media: up to nine
 * photos, one video or one voice recording. It also lets the user choose public or private
 * visibility and submit the post. dynamicType records which kind is in use, and every picker
 * checks it so kinds are never mixed. On publish, media without a remote url goes to the upload
 * service; uploadListener writes the returned urls onto the MediaUploadItem objects and calls
 * loadDefaultData once all are present, after which onProcess posts the fields built by
 * buildParams. onGet then notifies the linked friend id and closes the screen.
 */
package com.sollenia.marriage.community;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.MediaUploadItem;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.modules.ChoosePhotoDialog;
import com.sollenia.marriage.services.permission.PermissionRequestListener;
import com.sollenia.marriage.services.permission.PermissionService;
import com.sollenia.marriage.services.upload.UploadListener;
import com.sollenia.marriage.services.upload.UploadService;
import com.sollenia.marriage.services.upload.UploadTask;
import com.sollenia.marriage.user.AlbumPreviewFragment;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.widgets.AudioRecorderButton;
import com.sollenia.marriage.widgets.AudioRecorderView;
import com.sollenia.marriage.widgets.AudioView;
import com.sollenia.marriage.widgets.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class DynamicPublishFragment extends UIFragment implements View.OnClickListener {
    // 1: text only, 2: images, 3: video, 4: voice
    public int dynamicType = 1;

    /**
     * Injected by the framework from the named system service; publish is the only caller of
     * upload, and uploadListener receives every result.
     */
    @SystemService("com.knowbox.service.upload_qiniu")
    UploadService uploadService;

    /**
     * Used to check and request RECORD_AUDIO and to open the app settings; permissionListener is
     * registered on its observer in onViewCreatedImpl and removed in onDestroyImpl.
     */
    @SystemService("service_permission")
    PermissionService permissionService;

    private EditText contentInput;
    private List<MediaUploadItem> mData = new ArrayList<>();
    private ImageView imageButton;
    private ImageView voiceButton;
    private ImageView videoButton;
    private GridView imageGrid;
    private ImageAdapter imageAdapter;
    private AudioRecorderView voiceRecordView;
    private AudioView voicePlayerView;
    private ImageView voiceDeleteButton;
    private TextView publicText;

    /**
     * Starts true; flipped only by the privacy popup and sent to the server as "1" or "0".
     */
    private boolean isPublic = true;
    /**
     * Set only when a recording finishes and cleared by the voice delete button; null means no
     * clip, which publish rejects while in voice mode.
     */
    private MediaUploadItem voiceItem;

    @Override
    public String[] getFriendIds(Bundle bundle) {
        return new String[]{"dynamic_refresh"};
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is hidden on every click this listener handles, before the action
        // runs.
        UIUtils.hideInputMethod(getActivity());
        switch (v.getId()) {
            case R.id.tv_publish:
                publish();
                break;
            case R.id.iv_delete:
                finish();
                break;
            case R.id.iv_video:
                pickVideo();
                break;
            case R.id.iv_image:
                pickPhotos();
                break;
            case R.id.iv_voice:
                toggleVoiceRecord();
                break;
            case R.id.iv_voice_delete:
                // Removing the clip hides the player, the recorder and the delete button and
                // returns to text-only mode, which unblocks the photo and video pickers.
                voicePlayerView.setVisibility(View.GONE);
                voiceRecordView.setVisibility(View.GONE);
                voiceDeleteButton.setVisibility(View.GONE);
                dynamicType = 1;
                voiceItem = null;
                break;
            case R.id.tv_public:
                showPrivacyPopup();
                break;
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(1);
        setStatusBarEnabled(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_community_publish, null);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Undoes the addListener in onViewCreatedImpl so permission results no longer reach this
        // fragment once it is destroyed.
        if (permissionService != null) {
            permissionService.getObserver().removeListener(permissionListener);
        }
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        notifyFriendsDataChange();
        finish();
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... objects) {
        String url = OnlineService.buildUrl("dynamic/userDynamic");
        ArrayList<KeyValuePair> params = buildParams();
        DataAcquirer<BaseObject> acquirer = new DataAcquirer<>();
        return acquirer.post(url, params, new BaseObject());
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        contentInput = view.findViewById(R.id.et_content);
        imageButton = view.findViewById(R.id.iv_image);
        voiceButton = view.findViewById(R.id.iv_voice);
        videoButton = view.findViewById(R.id.iv_video);
        imageGrid = view.findViewById(R.id.gridview);
        voiceRecordView = view.findViewById(R.id.ll_voice_record);
        view.findViewById(R.id.ll_voice);
        voicePlayerView = view.findViewById(R.id.av_voice);
        voiceDeleteButton = view.findViewById(R.id.iv_voice_delete);
        publicText = view.findViewById(R.id.tv_public);

        imageButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        voiceDeleteButton.setOnClickListener(this);
        publicText.setOnClickListener(this);

        view.findViewById(R.id.tv_publish).setOnClickListener(this);
        view.findViewById(R.id.iv_delete).setOnClickListener(this);
        // The adapter starts with no items, so the grid stays empty until photos or a video are
        // picked.
        imageAdapter = new ImageAdapter(getContext());
        imageGrid.setAdapter(imageAdapter);
        // A tap goes to openPreview, which tells the add tile, a video and a photo apart by item
        // type.
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MediaUploadItem item = imageAdapter.getItem(position);
                openPreview(item, position);
            }
        });

        // Must stay paired with the removal in onDestroyImpl; onPermissionGranted re-enters
        // toggleVoiceRecord after the user allows recording.
        permissionService.getObserver().addListener(permissionListener);
        contentInput.requestFocus();
        UIUtils.showInputMethod(getActivity());

    }

    /**
     * Starts from the base parameters of getParams and appends the post fields; text is sent only
     * when non-empty, and a media key is added only for the mode that is filled.
     */
    private ArrayList<KeyValuePair> buildParams() {
        ArrayList<KeyValuePair> params = getParams();
        params.add(new KeyValuePair("isPublic", isPublic ? "1" : "0"));
        if (!TextUtils.isEmpty(contentInput.getText().toString())) {
            params.add(new KeyValuePair("text", contentInput.getText().toString()));
        }
        if (imageAdapter.getCount() > 0) {
            // The first item's type picks the layout: type 1 means a photo list, and any other
            // type means the single video item set by pickVideo.
            if (imageAdapter.getItem(0).type == 1) {
                StringBuffer picture = new StringBuffer();
                for (int i = 0; i < imageAdapter.getCount(); i++) {
                    // The type-0 add tile is skipped, and each url is followed by "|"; for urls a
                    // and b this gives "a|b|", and the trailing separator is then removed to leave
                    // "a|b".
                    if (imageAdapter.getItem(i).type != 0) {
                        picture.append(imageAdapter.getItem(i).url);
                        picture.append("|");
                    }
                }
                if (picture.length() > 0) {
                    picture.deleteCharAt(picture.length() - 1);
                }
                params.add(new KeyValuePair("picture", picture.toString()));
            } else {
                // For a video, the cover url is sent under "picture" next to the video url and its
                // duration.
                params.add(new KeyValuePair("picture", imageAdapter.getItem(0).coverUrl));
                params.add(new KeyValuePair("video", imageAdapter.getItem(0).url));
                params.add(new KeyValuePair("duration", imageAdapter.getItem(0).duration + ""));
            }
        }
        // A recorded clip adds its uploaded url and its whole-second duration.
        if (voiceItem != null) {
            params.add(new KeyValuePair("audio", voiceItem.url));
            params.add(new KeyValuePair("duration", voiceItem.duration + ""));
        }
        // The type is sent last, so it matches the media keys added above.
        params.add(new KeyValuePair("dynamicType", String.valueOf(dynamicType)));
        return params;
    }

    /**
     * Photos may be added only in text or photo mode; otherwise a toast is shown and nothing
     * opens.
     */
    private void pickPhotos() {
        if (dynamicType != 1 && dynamicType != 2) {
            ToastUtils.showLong(getActivity(), "抱歉，暂不支持发布多种媒体类型");
            return;
        }
        // The add tile is appended only while there are fewer than nine items, so nine items
        // ending in a non-placeholder means nine photos are already chosen.
        if (imageAdapter.getCount() == 9 && imageAdapter.getItem(imageAdapter.getCount() - 1).type != 0) {
            ToastUtils.showLong(getActivity(), "最多可选择9张图片");
            return;
        }
        // The selection limit is 9 minus the item count, plus 1 to discount the add tile when one
        // exists. For example, three photos plus the tile give a count of 4, so 9 - 4 + 1 = 6 more
        // may be chosen; an empty grid allows 9.
        ChoosePhotoDialog photoDialog = (ChoosePhotoDialog) DialogUtils.createUploadPhotoDialog(getActivity(), 4,
                9 - imageAdapter.getCount() + (imageAdapter.getCount() > 0 ? 1 : 0), new DialogUtils.OnUploadPhotoListener() {
                    @Override
                    public void onPhotosSelected(List<String> selectPaths) {
                        if (selectPaths == null || selectPaths.size() <= 0) {
                            return;
                        }
                        dynamicType = 2;
                        List<MediaUploadItem> items = new ArrayList<>();
                        // The existing items are copied and the last one is dropped, because that
                        // is the add tile (a full grid of nine photos never reaches this point).
                        if (imageAdapter.getItems() != null && imageAdapter.getItems().size() > 0) {
                            items.addAll(imageAdapter.getItems());
                            items.remove(imageAdapter.getCount() - 1);
                        }
                        for (int i = 0; i < selectPaths.size(); i++) {
                            MediaUploadItem dynamicInfo = new MediaUploadItem();
                            dynamicInfo.type = 1;
                            dynamicInfo.localPath = selectPaths.get(i);
                            // A chosen path is skipped when contains matches it against the
                            // current items, so duplicate detection depends on MediaUploadItem's
                            // equality.
                            if (imageAdapter.getItems() == null || imageAdapter.getItems().size() == 0 || !imageAdapter.getItems().contains(dynamicInfo)) {
                                items.add(dynamicInfo);
                            }
                        }
                        // The add tile is put back only while there are fewer than nine items, so
                        // a full grid shows no add tile. The nine-item check in pickPhotos relies
                        // on this.
                        if (items.size() < 9) {
                            items.add(new MediaUploadItem());
                        }
                        imageAdapter.setItems(items);
                    }

                    @Override
                    public void onPhotoUploaded(MediaUploadItem url) {

                    }
                });
        photoDialog.show(this);
    }

    /**
     * The popup offers the opposite of the current setting; a tap anywhere on it flips isPublic,
     * relabels publicText and dismisses.
     */
    private void showPrivacyPopup() {
        View inflate = View.inflate(getContext(), R.layout.layout_popwindow_dynamic, null);
        TextView textView = inflate.findViewById(R.id.tv_text);
        if (isPublic) {
            textView.setText("私密");
        } else {
            textView.setText("公开");
        }
        // The popup is 80 by 40 dp and is anchored below publicText, shifted 50 dp left and 5 dp
        // down.
        PopupWindow popupWindow = new PopupWindow(inflate, UIUtils.dip2px(80.0F), UIUtils.dip2px(40.0F));
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPublic = !isPublic;
                if (isPublic) {
                    publicText.setText("公开");
                } else {
                    publicText.setText("私密");
                }
                popupWindow.dismiss();
            }
        });
        popupWindow.setOutsideTouchable(true);

        popupWindow.showAsDropDown(publicText, -UIUtils.dip2px(50.0F), UIUtils.dip2px(5.0F));
    }

    /**
     * A video may be chosen only in text or video mode; the dialog allows one item, and only its
     * onPhotoUploaded callback acts.
     */
    private void pickVideo() {
        if (dynamicType != 1 && dynamicType != 3) {
            ToastUtils.showLong(getActivity(), "抱歉，暂不支持发布多种媒体类型");
            return;
        }
        ChoosePhotoDialog photoDialog = (ChoosePhotoDialog) DialogUtils.createUploadPhotoDialog(getActivity(),
                3, 1, new DialogUtils.OnUploadPhotoListener() {
                    @Override
                    public void onPhotosSelected(List<String> selectPaths) {
                    }

                    @Override
                    public void onPhotoUploaded(MediaUploadItem mediaUploadItem) {
                        // The chosen video replaces all grid items and no add tile is appended, so
                        // the grid shows the single video tile.
                        dynamicType = 3;
                        List<MediaUploadItem> items = new ArrayList<>();
                        items.add(mediaUploadItem);
                        imageAdapter.setItems(items);
                    }
                });
        photoDialog.show(this);
    }

    /**
     * Needs text or voice mode and the RECORD_AUDIO permission. When the permission is missing, it
     * requests it and returns, and onPermissionGranted calls back in here. Otherwise each call
     * opens or closes the recorder.
     */
    private void toggleVoiceRecord() {
        if (dynamicType != 1 && dynamicType != 4) {
            ToastUtils.showLong(getActivity(), "抱歉，暂不支持发布多种媒体类型");
            return;
        }
        if (!permissionService.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            permissionService.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO});
            return;
        }
        // A second tap while the recorder is showing stops and hides it; the mode drops back to
        // text only if no clip has been finished.
        if (voiceRecordView.getVisibility() == View.VISIBLE) {
            voiceRecordView.setVisibility(View.GONE);
            voiceRecordView.stopRecord();
            if (voiceItem == null) {
                dynamicType = 1;
            }
            return;
        }
        // Voice mode is set as soon as the recorder opens, so the photo and video pickers are
        // blocked while recording.
        dynamicType = 4;
        voiceRecordView.setVisibility(View.VISIBLE);
        voiceRecordView.setOnAudioFinishRecorderListener(new AudioRecorderButton.OnAudioFinishRecorderListener() {
            @Override
            public void onRecordFinish(float audioTime, String filePath) {
                voicePlayerView.setLocalPath(filePath);
                voicePlayerView.setDuration((int) audioTime);
                voicePlayerView.setVisibility(View.VISIBLE);
                voiceDeleteButton.setVisibility(View.VISIBLE);
                dynamicType = 4;
                MediaUploadItem item = new MediaUploadItem();
                item.localPath = filePath;
                item.type = 4;
                item.duration = ((long) audioTime);
                voiceItem = item;
                voiceRecordView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Text posts go straight to loadDefaultData(1) when non-empty. Voice posts upload the clip
     * first. Photo and video posts upload whatever still lacks a remote url, and uploadListener
     * finishes the post.
     */
    private void publish() {

        if (dynamicType == 1) {
            if (TextUtils.isEmpty(contentInput.getText().toString())) {
                ToastUtils.showLong(getActivity(), "请填写动态内容");
            } else {
                loadDefaultData(1);
            }
        } else if (dynamicType == 4) {
            if (voiceItem == null) {
                ToastUtils.showLong(getActivity(), "请先录制语音");
                return;
            }
            // The clip is uploaded again on every voice publish, and a success overwrites
            // voiceItem.url.
            UploadTask uploadTask = new UploadTask(2, voiceItem.localPath);
            voiceItem.taskId = uploadTask.getId();
            uploadService.upload(uploadTask, uploadListener);
        } else {
            boolean pending = false;
            for (int i = 0; i < imageAdapter.getCount(); i++) {
                if (dynamicType == 2) {
                    // Photos that already hold a url are skipped, so publishing again after a
                    // failed upload sends only the photos that are still missing.
                    if (TextUtils.isEmpty(imageAdapter.getItem(i).url) && imageAdapter.getItem(i).type != 0) {
                        UploadTask uploadTask = new UploadTask(1, imageAdapter.getItem(i).localPath);
                        imageAdapter.getItem(i).taskId = uploadTask.getId();
                        pending = true;
                        uploadService.upload(uploadTask, uploadListener);
                    }
                } else if (dynamicType == 3) {
                    // The video's localPath upload stores its id in videoTaskId, and the coverPath
                    // upload stores its id in taskId. uploadListener maps videoTaskId to url and
                    // taskId to coverUrl.
                    if (TextUtils.isEmpty(imageAdapter.getItem(i).url)) {
                        UploadTask uploadCover = new UploadTask(1, imageAdapter.getItem(i).localPath);
                        imageAdapter.getItem(i).videoTaskId = uploadCover.getId();
                        pending = true;
                        uploadService.upload(uploadCover, uploadListener);
                    }
                    if (TextUtils.isEmpty(imageAdapter.getItem(i).coverUrl)) {
                        UploadTask uploadTask1 = new UploadTask(1, imageAdapter.getItem(i).coverPath);
                        imageAdapter.getItem(i).taskId = uploadTask1.getId();
                        pending = true;
                        uploadService.upload(uploadTask1, uploadListener);
                    }
                }
            }
            // When nothing needed uploading, the post is sent at once; otherwise the last
            // successful upload sends it.
            if (!pending) {
                loadDefaultData(2);
            }
        }
    }

    /**
     * A video item opens the player on its local file, the type-0 add tile reopens the photo
     * picker, and a photo opens the album preview.
     */
    private void openPreview(MediaUploadItem item, int position) {
        Bundle args = new Bundle();
        if (item.type == 3) {
            args.putString(DynamicVideoPlayerFragment.EXTRA_PATH_URI, item.localPath);
            showFragment(DynamicVideoPlayerFragment.class, args);
        } else if (item.type == 0) {
            pickPhotos();
        } else {
            // The add tile is always last, so a photo's grid position equals its index in albums,
            // and position can be passed as the start index.
            ArrayList<String> albums = new ArrayList<>();
            for (int i = 0; i < imageAdapter.getCount(); i++) {
                if (imageAdapter.getItem(i).type != 0) {
                    albums.add(imageAdapter.getItem(i).localPath);
                }
            }
            args.putSerializable("albums", albums);
            args.putInt("index", position);
            args.putBoolean("local", true);
            showFragment(AlbumPreviewFragment.class, args);
        }
    }

    /**
     * Handles only RECORD_AUDIO results: a denial shows a dialog offering the settings screen, and
     * a grant retries toggleVoiceRecord.
     */
    private PermissionRequestListener permissionListener = new PermissionRequestListener() {
        @Override
        public void onPermissionDenied(String permission) {
            if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                // The dialog is shown 500 ms later, and it is skipped when the fragment no longer
                // has an activity by then.
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        DialogFragment dialog = DialogUtils.createMessageDialog(getActivity(), "权限提示",
                                "去设置", "取消", "九九之恋想访问您的录音，该功能需录音才可使用",
                                new DialogFragment.OnDialogListener() {
                                    @Override
                                    public void onItemClick(DialogFragment<?> fragment, int position) {
                                        fragment.dismiss();
                                        // Position 0 is the settings button; any other choice just
                                        // closes the dialog.
                                        if (position == 0) {
                                            permissionService.openAppSettings(DynamicPublishFragment.this);
                                        }
                                    }
                                });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show(DynamicPublishFragment.this);
                    }
                }, 500);
            }
        }

        @Override
        public void onPermissionGranted(String permission) {
            if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                toggleVoiceRecord();
            }
        }

        @Override
        public void onPermissionRationale(String permission) {

        }
    };

    /**
     * Caches the three views of one grid cell; it is stored as the cell's tag and read back when
     * the cell is recycled.
     */
    class ViewHolder {
        ImageView coverImage;
        ImageView deleteButton;
        ImageView videoIcon;
    }

    class ImageAdapter extends SingleTypeAdapter<MediaUploadItem> {

        public ImageAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // When position 0 is requested with a recycled view and the position differs from the
            // grid's current child count, the recycled view is returned unchanged and not rebound.
            // On the first layout the child count is 0, so position 0 binds normally.
            if (position != parent.getChildCount()) {
                if (position == 0 && convertView != null) {
                    return convertView;
                }
            }
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(DynamicPublishFragment.this.getContext(), R.layout.layout_dynamic_image_item, null);
                holder = new ViewHolder();
                holder.coverImage = convertView.findViewById(R.id.iv_image);
                holder.deleteButton = convertView.findViewById(R.id.iv_delete);
                holder.videoIcon = convertView.findViewById(R.id.iv_video);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MediaUploadItem item = getItem(position);
            LogUtil.debug("getView", "position:=" + position + " type:" + item.type);
            // A photo shows its local file until uploaded, then the remote url rounded by 10 dp.
            // Any other non-zero type shows coverPath until url is set, then coverUrl rounded.
            if (item.type == 1) {
                if (TextUtils.isEmpty(item.url)) {
                    ImageFetcher.getInstance().display("file://" + item.localPath, holder.coverImage, R.drawable.banner_default);
                } else {
                    ImageFetcher.getInstance().display(item.url, new RoundedBitmapDisplayer(holder.coverImage, UIUtils.dip2px(10.0F)),
                            R.drawable.banner_default);
                }
            } else if (item.type == 0) {
                holder.coverImage.setImageResource(R.drawable.icon_image_add);
            } else {
                if (TextUtils.isEmpty(item.url)) {
                    ImageFetcher.getInstance().display("file://" + item.coverPath, holder.coverImage, R.drawable.banner_default);
                } else {
                    ImageFetcher.getInstance().display(item.coverUrl, new RoundedBitmapDisplayer(holder.coverImage, UIUtils.dip2px(10.0F)),
                            R.drawable.banner_default);
                }
            }

            // Photos and the video get a delete button and only the video gets the play icon; the
            // add tile shows neither.
            if (item.type == 1) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.videoIcon.setVisibility(View.GONE);
            } else if (item.type == 0) {
                holder.deleteButton.setVisibility(View.GONE);
                holder.videoIcon.setVisibility(View.GONE);
                holder.coverImage.setImageResource(R.drawable.icon_image_add);
            } else {
                holder.videoIcon.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.VISIBLE);
            }

            // The photo is removed at the position bound when the cell was drawn, and
            // notifyDataSetChanged redraws the grid so each cell binds its new position. If only
            // the add tile remains, the list is cleared and the mode returns to text. For example,
            // deleting one of nine photos leaves eight photos with no add tile, so a tile is
            // appended and the count is nine again.
            if (item.type == 1) {
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getItems().remove(position);
                        if (getCount() == 1) {
                            getOuterFragment().dynamicType = 1;
                            getItems().clear();
                        } else if (getCount() < 9 && getItem(getCount() - 1).type != 0) {
                            getItems().add(new MediaUploadItem());
                        }
                        notifyDataSetChanged();
                    }
                });
            } else if (item.type != 0) {
                // Deleting the video empties the list and returns to text mode so any picker can
                // be used again.
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getItems().remove(position);
                        getOuterFragment().dynamicType = 1;
                        notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }

        /**
         * Gives the delete handlers an explicit reference to the fragment so they can reset its
         * dynamicType.
         */
        final DynamicPublishFragment getOuterFragment() {
            return DynamicPublishFragment.this;
        }
    }

    /**
     * Gets the results of every upload started by publish and, depending on dynamicType, stores
     * the returned url and decides when to send the post.
     */
    private UploadListener uploadListener = new UploadListener() {

        @Override
        public void onStart(UploadTask uploadTask) {
            // A loading view is shown when each upload starts; onFailure restores the content.
            getLoadingView().showLoading("上传中...");
        }

        @Override
        public void onSuccess(UploadTask uploadTask, String s) {
            // The returned url goes onto the photo whose taskId matches. While any photo still
            // lacks a url, the method returns, so only the last success posts. With three photos,
            // the first two successes return early and the third calls loadDefaultData(2).
            if (dynamicType == 2) {
                MediaUploadItem item = findItemByUploadId(uploadTask.getId());
                if (item != null) {
                    item.url = s;
                }
                for (int i = 0; i < imageAdapter.getCount(); i++) {

                    if (imageAdapter.getItem(i).type != 0 && TextUtils.isEmpty(imageAdapter.getItem(i).url)) {
                        return;
                    }
                }
                loadDefaultData(2);
            } else if (dynamicType == 3) {
                // The video is always the first item. A taskId match fills coverUrl, and a
                // videoTaskId match fills url through findItemByCoverId. The post is sent once
                // both are set, whichever upload ends first.
                MediaUploadItem video = imageAdapter.getItem(0);
                if (video != null && TextUtils.equals(video.taskId, uploadTask.getId())) {
                    video.coverUrl = s;
                }
                if (video != null && TextUtils.equals(video.videoTaskId, uploadTask.getId())) {
                    video = findItemByCoverId(uploadTask.getId());
                    video.url = s;
                }
                if (!TextUtils.isEmpty(video.url) && !TextUtils.isEmpty(video.coverUrl)) {
                    loadDefaultData(2);
                }
            } else if (dynamicType == 4) {
                // A voice post has a single upload, so its success posts straight away.
                voiceItem.url = s;
                loadDefaultData(2);
            }
        }

        @Override
        public void onProgress(UploadTask uploadTask, double v) {

        }

        @Override
        public void onFailure(UploadTask uploadTask, final int i, final String s, final String s1) {

            LogUtil.debug("onUploadError", "i:" + i);
            LogUtil.debug("onUploadError", "s:" + s);
            LogUtil.debug("onUploadError", "s1:" + s1);
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    showContent();
                    ToastUtils.showLong(BaseApp.getContext(), "上传失败，请稍候重试");
                }
            });
        }

        @Override
        public void onError(UploadTask uploadTask, int i, String s, String s1) {

        }

    };

    /**
     * Linear scan over the grid items by taskId; returns null when no item carries the id.
     */
    private MediaUploadItem findItemByUploadId(String id) {
        for (int i = 0; i < imageAdapter.getCount(); i++) {
            if (TextUtils.equals(imageAdapter.getItem(i).taskId, id)) {
                return imageAdapter.getItem(i);
            }
        }
        return null;
    }

    /**
     * Linear scan over the grid items by videoTaskId; returns null when no item carries the id.
     */
    private MediaUploadItem findItemByCoverId(String id) {
        for (int i = 0; i < imageAdapter.getCount(); i++) {
            if (TextUtils.equals(imageAdapter.getItem(i).videoTaskId, id)) {
                return imageAdapter.getItem(i);
            }
        }
        return null;
    }
}
