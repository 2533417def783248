/*
 * Renders one community post as a list row or detail header, showing author, age and sex badge,
 * text, photos, video cover, audio, like and comment counts and comments, and lets the user like,
 * comment, reply, report or delete. The host must inflate it from a layout holding the expected
 * child ids, then call setFragment, setMode and setOnCommunityListener before bindData. bindData
 * stores the post in dynamicInfo, which every action reads. Each network action runs in an
 * AsyncTask: it posts the user token and ids to an OnlineService endpoint, then updates
 * dynamicInfo's counters and the shared reviews list on the UI thread. The listener gets
 * onRequestStart before each request and usually onComplete after it.
 */
package com.sollenia.marriage.community;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.AccuracGridView;
import com.solsabex.framework.app.widget.AccuracListView;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineDynamicItemInfo;
import com.sollenia.marriage.bean.OnlineDynamicReviewInfo;
import com.sollenia.marriage.bean.OnlineMarryUserDetailInfo;
import com.sollenia.marriage.bean.OnlineMarryUserInfo;
import com.sollenia.marriage.bean.OnlineReviewListInfo;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.services.config.ConfigService;
import com.sollenia.marriage.services.login.LoginService;
import com.sollenia.marriage.services.music.MusicPlayerService;
import com.sollenia.marriage.user.AlbumPreviewFragment;
import com.sollenia.marriage.user.MarriageUserFragment;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.widgets.AudioView;
import com.sollenia.marriage.widgets.RoundedBitmapDisplayer;
import com.sollenia.marriage.widgets.TagGroupView;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class DynamicItemView extends RelativeLayout implements View.OnClickListener{
    /**
     * Display modes read by setMode, onClick and the review callbacks. They are private, so
     * callers pass the raw ints 1 to 4, and openDetailFragment sends 4 under the "mode" key to the
     * detail screen.
     */
    private static final int MODE_DYNAMIC = 1;
    private static final int MODE_CLOUD = 2;
    private static final int MODE_PUBLISH = 3;
    private static final int MODE_DETAIL = 4;
    private TextView nameText;
    private ImageView headImage, moreButton, collectButton;
    private TextView contentText, sexText;
    private AccuracGridView photoGrid;
    private TextView timeText, locationText, commentCountText, likeCountText;
    private AccuracListView reviewList;
    private PopupWindow popupWindow;
    private ReviewAdapter reviewAdapter;
    /**
     * The post currently bound. It is null until the first non-null bindData, and every click and
     * request path reads it without a null check except isOwnDynamic.
     */
    private OnlineDynamicItemInfo dynamicInfo;
    private View commendLayout, videoLayout, contentLayout, dividerView;
    private ImageView coverImage;
    private AudioView audioView;
    private TagGroupView tagGroup;
    private OnCommunityListener listener;
    /**
     * The logged-in user from the login service, taken once in onFinishInflate and compared with
     * comment authors in onUserNameClick.
     */
    private OnlineMarryUserDetailInfo currentUser;
    private UIFragment fragment;
    private int mode = MODE_DYNAMIC;
    /**
     * The comment being replied to. Null means a top-level comment, and only then does sendReview
     * leave out the replyReviewId parameter.
     */
    private OnlineDynamicReviewInfo replyTarget = null;
    /**
     * Comments shown under the post. getReviewList replaces its contents, addReviews and
     * sendReview append to it, and deleteReview removes from it; refreshReviewList hands it to the
     * adapter.
     */
    private List<OnlineDynamicReviewInfo> reviews = new ArrayList<>();
    /**
     * Paging cursor sent as reviewId by getReviewList. Nothing in this class changes it, so each
     * request asks from the start.
     */
    private String lastReviewId = "0";
    private TextView chatText;
    private TextView lookCountText;
    private TextView editText;
    /**
     * Single input dialog shared by the edit field and comment taps. Its hint and replyTarget must
     * be set before show() so the sent text goes to the right target.
     */
    private InputTextMsgDialog inputDialog;
    /**
     * Guards the keyboard listener in bindData so that rebinding a recycled row does not attach a
     * second one to the activity.
     */
    private boolean keyboardListenerAttached = false;

    /**
     * The constructors do no setup. All child lookups and listeners are wired in onFinishInflate,
     * so the view only works when inflated from XML.
     */
    public DynamicItemView(Context context) {
        super(context);
    }

    public DynamicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("StaticFieldLeak")
    private void getReviewList() {
        AsyncTask<Void, Void, OnlineReviewListInfo> task = new AsyncTask<Void, Void, OnlineReviewListInfo>() {
            @Override
            protected OnlineReviewListInfo doInBackground(Void... voids) {
                // Request parameters: the user token, the post id and the paging cursor.
                String url = OnlineService.buildUrl("dynamic/dynamicReviewList");
                ArrayList<KeyValuePair> params = new ArrayList<KeyValuePair>();
                params.add(new KeyValuePair("token", BaseApp.getUserInfo().token));
                params.add(new KeyValuePair("dynamicId", dynamicInfo.id));
                params.add(new KeyValuePair("reviewId", lastReviewId));
                DataAcquirer<OnlineReviewListInfo> acquirer = new DataAcquirer<>();
                OnlineReviewListInfo result = acquirer.post(url, params, new OnlineReviewListInfo());
                return result;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (listener != null) {
                    listener.onRequestStart();
                }
            }

            @Override
            protected void onPostExecute(OnlineReviewListInfo result) {
                super.onPostExecute(result);
                // Outcomes follow the pattern every request here uses: isAvailable means success;
                // otherwise a non-empty raw response is turned into a message by ErrorManager, and
                // anything else, including a null result, gets a generic failure toast.
                if (result != null && result.isAvailable()) {
                    reviews.clear();
                    if (result.reviewList != null) {
                        reviews.addAll(result.reviewList);
                    }
                    refreshReviewList(true);
                    commendLayout.setVisibility(VISIBLE);
                } else if (result != null && !TextUtils.isEmpty(result.getRawResult())) {
                    String msg = ErrorManager.getInstance().getErrorHint(result.getRawResult(), result.getErrorDescription());
                    ToastUtils.showShort(getContext(), msg);
                } else {
                    ToastUtils.showShort(getContext(), "获取数据失败!");
                }

                if (listener != null) {
                    listener.onComplete();
                }
            }
        };
        task.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_comment_count:
            case R.id.tv_all_review:
                if (mode == MODE_DETAIL) {
                    return;
                }
                openDetailFragment();
                break;
            case R.id.iv_more:
                showMoreMenu(moreButton);
                break;
            case R.id.iv_collect:
            case R.id.tv_like_count:
                toggleLike();
                break;
            case R.id.et_edit:
                showReplyDialog();
                break;
            case R.id.iv_head:
                // The author's profile opens only in MODE_DYNAMIC, and never for the user's own
                // posts.
                if (mode == MODE_DYNAMIC && !TextUtils.equals(dynamicInfo.userId, BaseApp.getUserInfo().userId)) {
                    OnlineMarryUserInfo current = new OnlineMarryUserInfo();
                    current.userId = dynamicInfo.userId;
                    MarriageUserFragment fragment = BaseUIFragment.newFragment(this.fragment.getActivity(), MarriageUserFragment.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("marriage_info", current);
                    fragment.setArguments(bundle);
                    this.fragment.showFragment(fragment);
                }
                break;
            case R.id.rl_video:
                Bundle playVideo = new Bundle();
                playVideo.putString(DynamicVideoPlayerFragment.EXTRA_PATH_URI, dynamicInfo.video);
                fragment.showFragment(DynamicVideoPlayerFragment.class, playVideo);
                break;
            case R.id.tv_chat:
                // Chat is refused for the user's own post; otherwise a private conversation opens
                // with the author's id and name.
                if (isOwnDynamic() || TextUtils.equals(dynamicInfo.userId, BaseApp.getUserInfo().userId)) {
                    return;
                }
                fragment.openChatFragment(dynamicInfo.userId, dynamicInfo.userName, Conversation.ConversationType.PRIVATE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        contentLayout = findViewById(R.id.rl_content);
        headImage = (ImageView) findViewById(R.id.iv_head);
        nameText = (TextView) findViewById(R.id.tv_name);
        sexText = (TextView) findViewById(R.id.tv_sex);
        moreButton = (ImageView) findViewById(R.id.iv_more);
        collectButton = (ImageView) findViewById(R.id.iv_collect);
        contentText = (TextView) findViewById(R.id.tv_content);
        TextView expandButton = (TextView) findViewById(R.id.tv_expand);
        photoGrid = (AccuracGridView) findViewById(R.id.ag_photo);
        timeText = (TextView) findViewById(R.id.tv_time);
        locationText = (TextView) findViewById(R.id.tv_location);
        chatText = (TextView) findViewById(R.id.tv_chat);
        likeCountText = (TextView) findViewById(R.id.tv_like_count);
        commentCountText = (TextView) findViewById(R.id.tv_comment_count);
        reviewList = (AccuracListView) findViewById(R.id.listview);
        commendLayout = findViewById(R.id.rl_commend);
        editText = (TextView) findViewById(R.id.et_edit);
        lookCountText = (TextView) findViewById(R.id.tv_look_count);
        dividerView = findViewById(R.id.divider);
        videoLayout = findViewById(R.id.rl_video);
        coverImage = (ImageView) findViewById(R.id.iv_image);
        audioView = (AudioView) findViewById(R.id.av_audioview);
        findViewById(R.id.tv_commend_title);
        tagGroup = (TagGroupView) findViewById(R.id.tag_group);
        chatText.setOnClickListener(this);
        likeCountText.setOnClickListener(this);
        commentCountText.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        editText.setOnClickListener(this);
        headImage.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        findViewById(R.id.tv_all_review).setOnClickListener(this);

        // Sent text is echoed into the edit field and posted through sendReview, which uses
        // whatever replyTarget is set at that moment. Dismissing the dialog restores the
        // placeholder text.
        inputDialog = new InputTextMsgDialog(getContext(), R.style.dialog_center);
        inputDialog.setOnTextSendListener(new InputTextMsgDialog.OnTextSendListener() {
            @Override
            public void onTextSend(String msg) {
                editText.setText(msg);
                sendReview(msg);
            }
        });
        inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                editText.setText("请输入评论......");
            }
        });
        // A tap anywhere else on the row opens the detail screen, except in the detail screen itself.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == MODE_DETAIL) {
                    return;
                }
                openDetailFragment();
            }
        });
        // The login service is looked up by name from the context, so a context that does not
        // provide it makes the cast or the call fail during inflation.
        LoginService loginService = (LoginService) getContext().getSystemService("login_srv");
        currentUser = loginService.getUserDetailInfo();
    }

    public void setFragment(UIFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Stores the mode, then adjusts visibility. Views hidden by one mode are not shown again by
     * another; for example, MODE_CLOUD hides chat and the like icon, and a later
     * setMode(MODE_DYNAMIC) leaves them hidden. Values outside 1 to 4 only store the mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
        switch (mode) {
            case MODE_DYNAMIC:
            case MODE_PUBLISH:
                lookCountText.setVisibility(GONE);
                moreButton.setVisibility(VISIBLE);
                break;
            case MODE_CLOUD:
                chatText.setVisibility(GONE);
                collectButton.setVisibility(GONE);
                lookCountText.setVisibility(GONE);
                moreButton.setVisibility(VISIBLE);
                break;
            case MODE_DETAIL:
                // The detail screen drops the row's background and padding so the content sits
                // directly on the page.
                contentLayout.setBackgroundColor(Color.TRANSPARENT);
                contentLayout.setPadding(0, 0, 0, 0);
                break;
        }
    }

    public void setOnCommunityListener(OnCommunityListener l) {
        this.listener = l;
    }

    @SuppressLint("StaticFieldLeak")
    private void report() {
        AsyncTask<Void, Void, BaseObject> task = new AsyncTask<Void, Void, BaseObject>() {
            @Override
            protected BaseObject doInBackground(Void... voids) {
                String url = OnlineService.buildUrl("dynamic/dynamicComplaint");
                ArrayList<KeyValuePair> params = new ArrayList<KeyValuePair>();
                params.add(new KeyValuePair("token", BaseApp.getUserInfo().token));
                params.add(new KeyValuePair("dynamicId", dynamicInfo.id));
                DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
                BaseObject result = acquirer.post(url, params, new BaseObject());
                return result;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (listener != null) {
                    listener.onRequestStart();
                }
            }
            @Override
            protected void onPostExecute(BaseObject result) {
                super.onPostExecute(result);
                if (result != null && result.isAvailable()) {
                    ToastUtils.showLong(getContext(), "举报成功");
                } else if (result != null && !TextUtils.isEmpty(result.getRawResult())) {
                    String msg = ErrorManager.getInstance().getErrorHint(result.getRawResult(), result.getErrorDescription());
                    ToastUtils.showShort(getContext(), msg);
                } else {
                    ToastUtils.showShort(getContext(), "获取数据失败!");
                }

                if (listener != null) {
                    listener.onComplete();
                }
            }
        };
        task.execute();
    }

    @SuppressLint("StaticFieldLeak")
    private void deleteDynamic() {
        AsyncTask<Void, Void, BaseObject> task = new AsyncTask<Void, Void, BaseObject>() {
            @Override
            protected BaseObject doInBackground(Void... voids) {
                String url = OnlineService.buildUrl("dynamic/deleteUserDynamic");
                ArrayList<KeyValuePair> params = new ArrayList<KeyValuePair>();
                params.add(new KeyValuePair("token", BaseApp.getUserInfo().token));
                params.add(new KeyValuePair("id", dynamicInfo.id));
                DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
                BaseObject result = acquirer.post(url, params, new BaseObject());

                return result;
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (listener != null) {
                    listener.onRequestStart();
                }
            }
            @Override
            protected void onPostExecute(BaseObject result) {
                super.onPostExecute(result);
                if (result != null && result.isAvailable()) {
                    if (listener != null) {
                        listener.onDynamicDeleted(dynamicInfo);
                    }
                } else {
                    if (result != null && !TextUtils.isEmpty(result.getRawResult())) {
                        String msg = ErrorManager.getInstance().getErrorHint(result.getRawResult(), result.getErrorDescription());
                        ToastUtils.showShort(getContext(), msg);
                    } else {
                        ToastUtils.showShort(getContext(), "获取数据失败!");
                    }
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            }
        };
        task.execute();
    }

    @SuppressLint("StaticFieldLeak")
    private void toggleLike() {
        ConfigService service = (ConfigService) BaseApp.getContext().getSystemService("service_config");
        if (service.getConfig() != null && service.getConfig().isZanDynamicBlocked()) {
            if (listener != null) {
                listener.onActionBlocked();
            }
            return;
        }
        AsyncTask<Void, Void, BaseObject> task = new AsyncTask<Void, Void, BaseObject>() {
            @Override
            protected BaseObject doInBackground(Void... voids) {
                String url = OnlineService.buildUrl("dynamic/dynamicPraise");
                ArrayList<KeyValuePair> params = new ArrayList<>();
                params.add(new KeyValuePair("token", BaseApp.getUserInfo().token));
                params.add(new KeyValuePair("dynamicId", dynamicInfo.id));
                // The status sent is the opposite of the current state: a liked post sends "0" and
                // an unliked one sends "1". The local flag is flipped only after the server
                // accepts, in updateLikeState.
                params.add(new KeyValuePair("status", dynamicInfo.isPraised ? "0" : "1"));
                DataAcquirer<BaseObject> acquirer = new DataAcquirer<>();
                BaseObject result = acquirer.post(url, params, new BaseObject());
                return result;
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (listener != null) {
                    listener.onRequestStart();
                }
            }
            @Override
            protected void onPostExecute(BaseObject result) {
                super.onPostExecute(result);
                if (result != null && result.isAvailable()) {
                    updateLikeState();
                } else if (result != null && !TextUtils.isEmpty(result.getRawResult())) {
                    String msg = ErrorManager.getInstance().getErrorHint(result.getRawResult(), result.getErrorDescription());
                    ToastUtils.showShort(getContext(), msg);
                } else {
                    ToastUtils.showShort(getContext(), "获取数据失败!");
                }
                if (listener != null) {
                    listener.onComplete();
                }
            }
        };
        task.execute();
    }

    /**
     * True only when a post is bound and its author id equals the logged-in user's id. Menus and
     * chat use it to tell owner actions from visitor actions.
     */
    private boolean isOwnDynamic() {
        if (dynamicInfo != null && TextUtils.equals(dynamicInfo.userId, BaseApp.getUserInfo().userId)) {
            return true;
        }
        return false;
    }

    /**
     * Pauses any music before opening the detail screen, and swallows any exception from the music
     * service so navigation still happens. The detail screen receives the post and MODE_DETAIL.
     */
    private void openDetailFragment() {
        MusicPlayerService service = (MusicPlayerService) BaseApp.getContext().getSystemService("music_player");
        try {
            service.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("dynamicInfo", dynamicInfo);
        bundle.putInt("mode", MODE_DETAIL);
        DynamicDetailFragment fragment = BaseUIFragment.newFragment(this.fragment.getActivity(), DynamicDetailFragment.class);
        fragment.setArguments(bundle);
        // When the detail screen reports a change, the row is rebound from its current dynamicInfo
        // so counts and comments edited there appear in the list.
        fragment.setOnDynamicUpdateListener(new DynamicDetailFragment.OnDynamicUpdateListener() {
            @Override
            public void onUpdate() {
                bindData(dynamicInfo);
            }
        });
        this.fragment.showFragment(fragment);
    }

    /**
     * The divider is shown when the comment block or tag group is visible, and always in detail
     * mode.
     */
    private void updateDividerVisibility() {
        if (commendLayout.getVisibility() == View.VISIBLE
                || tagGroup.getVisibility() == View.VISIBLE || mode == MODE_DETAIL) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a like change the server accepted: it flips isPraised, swaps the icon on both like
     * views and updates the liker list and count. Example: an unliked post with praiseCount 5
     * becomes liked with 6, and the current user is appended to praiseUsers.
     */
    private void updateLikeState() {
        dynamicInfo.isPraised = !dynamicInfo.isPraised;
        collectButton.setImageResource(dynamicInfo.isPraised ? R.drawable.icon_community_collect_s : R.drawable.icon_community_collect_n);
        Drawable drawable = getResources().getDrawable(dynamicInfo.isPraised ? R.drawable.icon_community_collect_s : R.drawable.icon_community_collect_n);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, width, height);
        likeCountText.setCompoundDrawables(drawable, null, null, null);
        // A post that arrived with no liker list gets an empty one so the add or remove below can
        // run.
        if (dynamicInfo.praiseUsers == null) {
            dynamicInfo.praiseUsers = new ArrayList<>();
        }
        try {
            if (dynamicInfo.isPraised) {
                OnlineDynamicItemInfo.PraiseUserInfo info = new OnlineDynamicItemInfo.PraiseUserInfo();
                info.userId = BaseApp.getUserInfo().userId;
                String avatar = BaseApp.getUserInfo().avatarUrl;
                dynamicInfo.praiseUsers.add(info);
                dynamicInfo.praiseCount++;
            } else {
                // Unliking removes entries whose user id matches the current user, then decrements
                // the count.
                for (int i = 0; i < dynamicInfo.praiseUsers.size(); i++) {
                    if (TextUtils.equals(dynamicInfo.praiseUsers.get(i).userId, BaseApp.getUserInfo().userId)) {
                        dynamicInfo.praiseUsers.remove(i);
                    }
                }
                dynamicInfo.praiseCount--;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        likeCountText.setText("" + dynamicInfo.praiseCount);
        updateDividerVisibility();
    }

    /**
     * Lets the host read the comment count view, for example to anchor its own UI.
     */
    public View getCommendCountView() {
        return commentCountText;
    }

    /**
     * Re-reads reviewCount from the bound post, for hosts that change the count outside this view.
     * A post must already be bound.
     */
    public void refreshCommentCount() {
        commentCountText.setText("" + dynamicInfo.reviewCount);
    }

    /**
     * Hides the comment block without recomputing the divider, so the divider keeps its last state
     * until the next bindData or like change.
     */
    public void hideCommendLayout() {
        commendLayout.setVisibility(GONE);
    }

    /**
     * Fills every child view from the post and keeps it as dynamicInfo. A null post is ignored and
     * the previous content stays. setFragment must already have been called, because the first
     * call reads fragment.getActivity() to attach the keyboard listener.
     */
    public void bindData(final OnlineDynamicItemInfo dynamicInfo) {
        if (dynamicInfo == null) {
            return;
        }
        this.dynamicInfo = dynamicInfo;
        nameText.setText(dynamicInfo.userName);
        ImageFetcher.getInstance().display(dynamicInfo.headPhoto,
                new RoundedBitmapDisplayer(headImage, UIUtils.dip2px(90.0F)),
                R.drawable.default_user);
        sexText.setText("" + dynamicInfo.age);
        Drawable mainDrawable;
        // A sex value of 2 gets the female icon and any other value gets the male one; the age is
        // the badge text.
        if (dynamicInfo.sex == 2) {
            mainDrawable = getResources().getDrawable(R.drawable.icon_community_female);
        } else {
            mainDrawable = getResources().getDrawable(R.drawable.icon_community_male);
        }
        sexText.setBackgroundResource(R.drawable.bg_shape_corner_8_c_f45b8a);
        mainDrawable.setBounds(0, 0, mainDrawable.getIntrinsicWidth(), mainDrawable.getIntrinsicHeight());
        sexText.setCompoundDrawablesWithIntrinsicBounds(mainDrawable, null, null, null);
        commentCountText.setText("" + dynamicInfo.reviewCount);
        likeCountText.setText("" + dynamicInfo.praiseCount);
        // The photo grid appears only for type 2 posts that have at least one picture. Tapping a
        // photo opens the album preview at that index with a copy of the picture list.
        if (dynamicInfo.pictures != null && dynamicInfo.pictures.size() != 0 && dynamicInfo.dynamicType == 2) {
            photoGrid.setVisibility(VISIBLE);
            ImageAdapter photoAdapter = new ImageAdapter(getContext());
            photoAdapter.setItems(dynamicInfo.pictures);
            photoGrid.setAdapter(photoAdapter);
            photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    if (dynamicInfo.dynamicType == 2) {
                        ArrayList<String> photoList = new ArrayList<String>();
                        photoList.addAll(dynamicInfo.pictures);
                        bundle.putSerializable("albums", photoList);
                        bundle.putInt("index", position);
                        fragment.showFragment(AlbumPreviewFragment.class, bundle);
                    } else if (dynamicInfo.dynamicType == 3) {
                        bundle.putString(DynamicVideoPlayerFragment.EXTRA_PATH_URI, dynamicInfo.video);
                        fragment.showFragment(DynamicVideoPlayerFragment.class, bundle);
                    }
                }
            });
        } else {
            photoGrid.setVisibility(GONE);
        }
        // The video block needs type 3 and a non-empty video URL. The first picture is used as the
        // cover, and an empty URL falls back to the default banner.
        if (dynamicInfo.dynamicType == 3 && !TextUtils.isEmpty(dynamicInfo.video)) {
            videoLayout.setVisibility(VISIBLE);
            ImageFetcher.getInstance().display(dynamicInfo.pictures != null && dynamicInfo.pictures.size() > 0 ? dynamicInfo.pictures.get(0) : "",
                    new RoundedBitmapDisplayer(coverImage, UIUtils.dip2px(10.0F)), R.drawable.banner_default);
        } else {
            videoLayout.setVisibility(GONE);
        }
        // A tag position is used as an index into praiseUsers. Tapping the current user's tag does
        // nothing, and other users' profiles open only in MODE_CLOUD.
        tagGroup.setOnTagClickListener(new TagGroupView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String id) {
                if (TextUtils.equals(dynamicInfo.praiseUsers.get(position).userId, BaseApp.getUserInfo().userId)) {
                    return;
                }
                if (mode == MODE_CLOUD) {
                    OnlineMarryUserInfo current = new OnlineMarryUserInfo();
                    current.userId = dynamicInfo.praiseUsers.get(position).userId;
                    MarriageUserFragment fragment = BaseUIFragment.newFragment(DynamicItemView.this.fragment.getActivity(), MarriageUserFragment.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("marriage_info", current);
                    fragment.setArguments(bundle);
                    DynamicItemView.this.fragment.showFragment(fragment);
                }
            }
        });
        if (TextUtils.isEmpty(dynamicInfo.text)) {
            contentText.setVisibility(GONE);
        } else {
            contentText.setVisibility(VISIBLE);
            contentText.setText(dynamicInfo.text);
        }
        if (!TextUtils.isEmpty(dynamicInfo.audio)) {
            audioView.setVisibility(VISIBLE);
            audioView.setData(dynamicInfo.audio);
            audioView.setDuration(dynamicInfo.duration);
        } else {
            audioView.setVisibility(GONE);
        }
        // The location text is filled but kept hidden.
        locationText.setText(dynamicInfo.position);
        locationText.setVisibility(GONE);
        Drawable collect = getResources().getDrawable(this.dynamicInfo.isPraised ? R.drawable.icon_community_collect_s : R.drawable.icon_community_collect_n);
        collect.setBounds(0, 0, collect.getIntrinsicWidth(), collect.getIntrinsicHeight());
        likeCountText.setCompoundDrawables(collect, null, null, null);
        timeText.setText(dynamicInfo.pubTime);
        // This attaches once per row view. When the keyboard hides, the comment dialog is closed
        // with it.
        if (!keyboardListenerAttached) {
            keyboardListenerAttached = true;
            // Hiding the soft keyboard also closes the comment dialog.
            SoftKeyBoardListener.attach(fragment.getActivity(), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                @Override
                public void onKeyboardShown(int height) {

                }

                @Override
                public void onKeyboardHidden(int height) {
                    inputDialog.dismiss();
                }
            });
        }
        // A newest comment is shown only when one exists and its id is not "0". Here the local
        // list shadows the field: any adapter items are cleared, then that single comment is
        // appended to the field list through addReviews.
        OnlineDynamicReviewInfo review = this.dynamicInfo.newestReview;
        if (review != null && !TextUtils.equals(review.reviewId, "0")) {
            List<OnlineDynamicReviewInfo> reviews = new ArrayList<>();
            reviews.add(this.dynamicInfo.newestReview);
            if (reviewAdapter != null) {
                reviewAdapter.getItems().clear();
            }
            addReviews(reviews);
            commendLayout.setVisibility(VISIBLE);
        } else {
            commendLayout.setVisibility(GONE);
        }
        updateDividerVisibility();
    }

    /**
     * Appends comments to the shared list and pushes it to the adapter, which is created on first
     * use.
     */
    public void addReviews(List<OnlineDynamicReviewInfo> list) {
        reviews.addAll(list);
        refreshReviewList(true);
    }

    @SuppressLint("StaticFieldLeak")
    public void sendReview(final String content) {
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showLong(getContext(), "回复内容不能为空");
            return;
        }
        AsyncTask<Void, Void, OnlineDynamicReviewInfo> task = new AsyncTask<Void, Void, OnlineDynamicReviewInfo>() {
            @Override
            protected OnlineDynamicReviewInfo doInBackground(Void... voids) {
                String url = OnlineService.buildUrl("dynamic/dynamicReview");
                ArrayList<KeyValuePair> params = new ArrayList<KeyValuePair>();
                params.add(new KeyValuePair("token", BaseApp.getUserInfo().token));
                params.add(new KeyValuePair("dynamicId", dynamicInfo.id));
                params.add(new KeyValuePair("content", content));
                if (replyTarget != null) {
                    params.add(new KeyValuePair("replyReviewId", replyTarget.reviewId));
                }
                DataAcquirer<OnlineDynamicReviewInfo> acquirer = new DataAcquirer<>();
                OnlineDynamicReviewInfo result = acquirer.post(url, params, new OnlineDynamicReviewInfo());
                return result;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (listener != null) {
                    listener.onRequestStart();
                }
            }

            @Override
            protected void onPostExecute(OnlineDynamicReviewInfo result) {
                super.onPostExecute(result);
                // On success the comment returned by the server is appended at the end, and the
                // local reviewCount is raised by one to match instead of being refetched.
                if (result != null && result.isAvailable()) {
                    reviews.add(reviews.size(), result);
                    dynamicInfo.reviewCount++;
                    commentCountText.setText("" + dynamicInfo.reviewCount);
                    refreshReviewList(false);
                } else if (result != null && !TextUtils.isEmpty(result.getRawResult())) {
                    String msg = ErrorManager.getInstance().getErrorHint(result.getRawResult(), result.getErrorDescription());
                    ToastUtils.showShort(getContext(), msg);
                } else {
                    ToastUtils.showShort(getContext(), "获取数据失败!");
                }

                if (listener != null) {
                    listener.onComplete();
                }
            }
        };
        task.execute();
    }

    /**
     * Tapping the edit field always starts a top-level comment, because replyTarget is cleared
     * before the dialog opens.
     */
    public void showReplyDialog() {
        replyTarget = null;
        inputDialog.setHint("请输入评论......");
        inputDialog.show();
    }

    /**
     * Returns the live list rather than a copy, so changes by the caller show up at the next
     * refresh.
     */
    public List<OnlineDynamicReviewInfo> getReviewInfos() {
        return reviews;
    }

    /**
     * Creates the comment adapter and its handlers on first use only, then hands it the current
     * list and hides the list view when it has no rows.
     */
    private void refreshReviewList(boolean isLoading) {
        if (reviewAdapter == null) {
            reviewAdapter = new ReviewAdapter(getContext());
            reviewList.setAdapter(reviewAdapter);

            reviewList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Long-pressing a comment opens the delete menu only for the post's owner;
                    // otherwise it returns false so the press is not consumed.
                    if (isOwnDynamic()) {
                        OnlineDynamicReviewInfo review = reviewAdapter.getItem(position);
                        showReviewMenu(view, review);
                        return true;
                    }
                    return false;
                }
            });

            reviewAdapter.setOnReviewClickListener(new ReviewAdapter.OnReviewClickListener() {
                @Override
                public void onUserNameClick(String userId, int position) {
                    // Tapping one's own name does nothing, and other users' profiles open only in
                    // MODE_CLOUD.
                    if (TextUtils.equals(userId, currentUser.userId)) {
                        return;
                    }
                    if (mode == MODE_CLOUD) {
                        OnlineMarryUserInfo current = new OnlineMarryUserInfo();
                        current.userId = userId;
                        MarriageUserFragment fragment = BaseUIFragment.newFragment(DynamicItemView.this.fragment.getActivity(), MarriageUserFragment.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("marriage_info", current);
                        fragment.setArguments(bundle);
                        DynamicItemView.this.fragment.showFragment(fragment);
                    }
                }

                @Override
                public void onReviewItemClick(OnlineDynamicReviewInfo reviewInfo) {
                    replyTarget = reviewInfo;
                    // Tapping one's own comment starts a top-level comment rather than a reply to
                    // oneself; any other comment makes its author the reply target shown in the
                    // hint.
                    if (TextUtils.equals(replyTarget.userId, BaseApp.getUserInfo().userId)) {
                        inputDialog.setHint("请输入评论......");
                        replyTarget = null;
                    } else {
                        inputDialog.setHint("回复: " + replyTarget.userName);
                    }
                    inputDialog.show();
                }

                @Override
                public boolean onReviewItemLongClick(View view, OnlineDynamicReviewInfo reviewInfo) {
                    if (isOwnDynamic()) {
                        showReviewMenu(view, reviewInfo);
                        return true;
                    }
                    return false;
                }
            });
        }
        reviewAdapter.setItems(reviews);
        reviewList.setVisibility(reviewAdapter.getCount() > 0 ? VISIBLE : GONE);
    }


    /**
     * Shows a small popup under the tapped comment; tapping anywhere in the popup deletes that
     * comment. The x offset centres the 80dp popup under the anchor: for a 300px anchor at 3x
     * density, 80dp is 240px, so the offset is (300 − 240) / 2 = 30px.
     */
    private void showReviewMenu(View v, final OnlineDynamicReviewInfo review) {
        View contentView = View.inflate(getContext(), R.layout.layout_popwindow_dynamic, null);
        // popupWindow holds only the most recent popup, whichever of the two menus opened it.
        popupWindow = new PopupWindow(contentView, UIUtils.dip2px(80.0F), UIUtils.dip2px(40.0F));
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteReview(review);
                popupWindow.dismiss();
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(v, (v.getWidth() - UIUtils.dip2px(80.0F)) / 2, 0);
    }

    /**
     * Shows the post menu under the more icon. Its label and action both depend on isOwnDynamic:
     * the owner gets delete and everyone else gets report. The check runs again at tap time.
     */
    private void showMoreMenu(View v) {
        View contentView = View.inflate(getContext(), R.layout.layout_popwindow_dynamic, null);
        TextView textView = (TextView) contentView.findViewById(R.id.tv_text);
        if (isOwnDynamic()) {
            textView.setText("删除");
        } else {
            textView.setText("举报");
        }
        popupWindow = new PopupWindow(contentView, UIUtils.dip2px(80.0F), UIUtils.dip2px(40.0F));
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOwnDynamic()) {
                    deleteDynamic();
                } else {
                    report();
                }

                popupWindow.dismiss();
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(v);
    }

    @SuppressLint("StaticFieldLeak")
    private void deleteReview(final OnlineDynamicReviewInfo review) {
        AsyncTask<Void, Void, BaseObject> task = new AsyncTask<Void, Void, BaseObject>() {
            @Override
            protected BaseObject doInBackground(Void... voids) {
                String url = OnlineService.buildUrl("dynamic/deleteDynamicReview");
                ArrayList<KeyValuePair> params = new ArrayList<KeyValuePair>();
                params.add(new KeyValuePair("token", BaseApp.getUserInfo().token));
                params.add(new KeyValuePair("reviewId", review.reviewId));
                DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
                BaseObject result = acquirer.post(url, params, new BaseObject());
                return result;
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (listener != null) {
                    listener.onRequestStart();
                }
            }
            @Override
            protected void onPostExecute(BaseObject result) {
                super.onPostExecute(result);
                if (result != null && result.isAvailable()) {
                    dynamicInfo.reviewCount -= 1;
                    commentCountText.setText("" + dynamicInfo.reviewCount);
                    reviews.remove(review);
                    reviewAdapter.notifyDataSetChanged();
                } else {
                    if (result != null && !TextUtils.isEmpty(result.getRawResult())) {
                        String msg = ErrorManager.getInstance().getErrorHint(result.getRawResult(), result.getErrorDescription());
                        ToastUtils.showShort(getContext(), msg);
                    } else {
                        ToastUtils.showShort(getContext(), "获取数据失败!");
                    }
                }
                if (listener != null) {
                    listener.onComplete();
                }
            }
        };
        task.execute();
    }

    /**
     * Grid adapter for post photos. Recycled cells reuse their cached views through the ViewHolder
     * tag, and every cell shows the video badge when the bound post is type 3.
     */
    class ImageAdapter extends SingleTypeAdapter<String> {
        public ImageAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(DynamicItemView.this.getContext(), R.layout.layout_dynamic_image_item, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.videoIcon = (ImageView) convertView.findViewById(R.id.iv_video);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImageFetcher.getInstance().display(getItem(position),
                    new RoundedBitmapDisplayer(holder.image, UIUtils.dip2px(10.0F)), R.drawable.banner_default);
            if (dynamicInfo.dynamicType == 3) {
                holder.videoIcon.setVisibility(VISIBLE);
            } else {
                holder.videoIcon.setVisibility(GONE);
            }
            return convertView;
        }
    }

    /**
     * Caches a photo cell's image and video badge so getView skips repeated findViewById calls.
     */
    class ViewHolder {
        ImageView image;
        ImageView videoIcon;
    }

    /**
     * Host callbacks. onRequestStart fires before each request, and onComplete after it, except
     * when a post deletion succeeds, which fires onDynamicDeleted instead. onActionBlocked fires
     * when liking is blocked by config.
     */
    public interface OnCommunityListener {
        void onRequestStart();
        void onComplete();
        void onDynamicDeleted(OnlineDynamicItemInfo dynamicItemInfo);
        void onActionBlocked();
    }
}
