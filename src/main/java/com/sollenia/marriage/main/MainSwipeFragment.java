/*
 * Runs the swipe-card matching screen. GET_USERS loads pages of candidate users into
 * CardItemAdapter and SwipeCardsView, and the slide listener reacts to each card: it records shown
 * ids, sends LIKE requests and counts down leftCount. Every request goes through loadData:
 * onPreAction runs first, onProcess builds the POST for the action code, and onGet or onFail
 * handles the result. When the server reports a positive leftTime, a limited panel takes over,
 * with a one-second countdown and an auto-scrolling member pager, and the handler reloads users
 * when the countdown ends. Shown ids, their record time and the stored left time are kept in
 * AppPreferences under keys suffixed with getToken(), so they outlive the fragment until
 * getShownUserIds expires them.
 */
package com.sollenia.marriage.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.MsgCenter;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineConfigInfo;
import com.sollenia.marriage.bean.OnlineMarryUserInfo;
import com.sollenia.marriage.bean.OnlineUserLikeInfo;
import com.sollenia.marriage.bean.OnlineUserListInfo;
import com.sollenia.marriage.bean.OnlineWechatInfo;
import com.sollenia.marriage.bean.UserItem;
import com.sollenia.marriage.like.CardItemAdapter;
import com.sollenia.marriage.like.LookBackFragment;
import com.sollenia.marriage.modules.BaseDialogFragment;
import com.sollenia.marriage.modules.SayHiUserDialog;
import com.sollenia.marriage.profile.IdentityAuthFragment;
import com.sollenia.marriage.profile.PerfectInfoFragment;
import com.sollenia.marriage.services.config.ConfigService;
import com.sollenia.marriage.services.config.OnConfigChangedListener;
import com.sollenia.marriage.services.login.LoginService;
import com.sollenia.marriage.user.MarriageUserFragment;
import com.sollenia.marriage.utils.ActionUtils;
import com.sollenia.marriage.utils.DateUtils;
import com.sollenia.marriage.utils.DialogStackUtils;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.utils.StringUtils;
import com.sollenia.marriage.utils.UMengUtils;
import com.sollenia.marriage.widgets.swipecard.SwipeCardsView;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MainSwipeFragment extends UIFragment implements View.OnClickListener {
    @SystemService("login_srv")
    LoginService loginService;
    @AttachViewId(R.id.swipe_card)
    SwipeCardsView cardsView;
    @AttachViewId(R.id.iv_hi)
    View hiView;
    @SystemService("service_config")
    ConfigService configService;
    @AttachViewId(R.id.iv_like)
    ImageView likeIcon;
    @AttachViewId(R.id.tv_left)
    TextView leftTimeText;
    @AttachViewId(R.id.view_pager)
    ViewPager viewPager;
    @AttachViewId(R.id.ll_limited)
    View limitedLayout;
    @AttachViewId(R.id.like_empty)
    View likeEmptyView;

    @AttachViewId(R.id.ll_tip)
    View tipLayout;
    @AttachViewId(R.id.tv_tip_go)
    TextView tipGoText;
    @AttachViewId(R.id.tv_tip_txt)
    TextView tipText;
    @AttachViewId(R.id.ll_users)
    RelativeLayout usersLayout;

    @AttachViewId(R.id.tv_limited_coin)
    TextView limitedCoinText;
    @AttachViewId(R.id.tv_limited_title)
    TextView limitedTitleText;
    @AttachViewId(R.id.tv_limited_desc)
    TextView limitedDescText;

    /**
     * Created in onViewCreatedImpl before the first loadData(GET_USERS, 1), so onGet can always
     * check new users against it. The slide listener reads this field at callback time, not when
     * the listener is built.
     */
    public CardItemAdapter adapter;

    /**
     * Last GET_USERS result, null until the first one arrives. onGet replaces its users with the
     * new-only subset, and the countdown handler decrements its leftTime once per second.
     */
    private OnlineUserListInfo userListInfo;
    /**
     * Swipes remaining. Each GET_USERS result overwrites it with the server value. Left swipes and
     * sent likes decrement it locally, and every change is broadcast through
     * ActionUtils.broadcastHomeCount.
     */
    private int leftCount;
    /**
     * Sent as pageNum with GET_USERS. It starts at 1 and advances only when a result adds at least
     * one new card, so an empty page is requested again.
     */
    private int pageNum = 1;
    /**
     * Comma-separated ids of cards already shown, such as "12,40,7". It is restored from prefs
     * before the first load and rewritten to prefs on every onCardShow.
     */
    private StringBuffer shownUserIds = new StringBuffer();
    private SwipeCardsView.SlideType lastSlideType = SwipeCardsView.SlideType.NONE;
    /**
     * Seconds left on the limited panel. showLimitedCards sets it from leftTime, and handler
     * message 1 lowers it once per second.
     */
    private int countdown;
    /**
     * Holds the like-tip or chat dialog most recently built. Its click listeners dismiss through
     * this field, so they act on whichever dialog was assigned last.
     */
    private DialogFragment dialog;
    /**
     * Users swiped left, in swipe order. They are handed to LookBackFragment under "list".
     */
    private ArrayList<OnlineMarryUserInfo> skippedUsers = new ArrayList<OnlineMarryUserInfo>();

    private void onUserClick(OnlineMarryUserInfo userItem) {
        // Only a sex value of -1 opens the profile page; any other value ignores the click.
        if (userItem.sex == -1) {
            MarriageUserFragment fragment = BaseUIFragment.newFragment(getActivity(), MarriageUserFragment.class);
            fragment.setAnimationType(AnimType.RIGHT_TO_LEFT);
            Bundle b = new Bundle();
            b.putSerializable("marriage_info", userItem);
            fragment.setArguments(b);
            showFragment(fragment);
        }
    }

    @Override
    public void onClick(View v) {
        // rl_limited_1 and tv_tip_go walk the same steps in order. First comes the head photo,
        // then identity auth (IdentityAuthFragment when vipType is 0, video auth otherwise), then
        // the VIP payment dialog. A user who passes all three gets no action. rl_limited_2 spends
        // coins via EXCHANGE_USER, and onGet reloads users on success.
        switch (v.getId()) {
            case R.id.rl_limited_1:
            case R.id.tv_tip_go:
                if (!isHeadAuth()) {
                    showFragment(BaseUIFragment.newFragment(getActivity(), PerfectInfoFragment.class));
                } else if (!isAuth()) {
                    if (getUserItem().detailInfo.vipType == 0) {
                        showFragment(BaseUIFragment.newFragment(getActivity(), IdentityAuthFragment.class));
                    } else {
                        showVideoAuthFragment();
                    }
                } else if (!isVip()) {
                    showVipPayDialog("", 2);
                }
                break;
            case R.id.rl_limited_2:
                loadData(EXCHANGE_USER, 2);
                break;
            case R.id.iv_close_limited:
                hideLimitedLayout();
                break;
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View rootView = View.inflate(getContext(), R.layout.layout_main_swipe_card, null);
        return rootView;
    }

    @Override
    public void onDestroyImpl() {
        // Undoes each registration made in onViewCreatedImpl. It also drops queued countdown ticks
        // and pager scrolls, so the handler no longer touches views or starts loads after destroy.
        super.onDestroyImpl();
        if (configService != null) {
            configService.getObserver().removeListener(configListener);
        }
        MsgCenter.unregisterLocalReceiver(receiver);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onFail(int action, int loadType, BaseObject result, Object... params) {
        showContent();
        // A failed WECHAT fetch still calls showContent but skips super.onFail, matching
        // onPreAction, which also bypasses the base step for this action.
        if (action == WECHAT) {

        } else {
            super.onFail(action, loadType, result, params);
        }
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        if (action == GET_USERS) {
            userListInfo = (OnlineUserListInfo) result;
            // keep only users that are not already in the card stack
            ArrayList<OnlineMarryUserInfo> newItems = new ArrayList<OnlineMarryUserInfo>();
            for (int i = 0; i < userListInfo.users.size(); i++) {
                // The check relies on contains, so duplicate detection depends on how
                // OnlineMarryUserInfo defines equals.
                if (!adapter.getItems().contains(userListInfo.users.get(i))) {
                    newItems.add(userListInfo.users.get(i));
                }
            }
            userListInfo.users = newItems;
            if (userListInfo.users.size() > 0) {
                likeEmptyView.setVisibility(View.GONE);
                limitedLayout.setVisibility(View.GONE);
                // loadType 1 is the first load: setAdapter rebuilds the stack. Later loads append
                // and notify from the old count, so the cards already stacked stay in place.
                if (loadType == 1) {
                    adapter.addItems(userListInfo.users);
                    cardsView.setAdapter(adapter);

                    // The current user's wechat is fetched only after a first load that produced
                    // cards, and only when it is empty.
                    if (TextUtils.isEmpty(getUserItem().wechat)) {
                        loadData(WECHAT, 2);
                    }
                } else {
                    int originCount = adapter.getCount();
                    adapter.addItems(newItems);
                    cardsView.notifyDatasetChanged(originCount);
                }
                // The guide dialog shows once per token, since showGuideDialog stores its flag
                // right after showing.
                showGuideDialog();
                pageNum++;
            } else {
                if (loadType == 1) {
                    // On a first load with nothing new, the card saved by onCardVanish when the
                    // stack ran out is restored, so the stack is not blank. Without a saved card
                    // the empty view shows instead. showLimitedCards runs in both cases.
                    OnlineMarryUserInfo userInfo = (OnlineMarryUserInfo) StringUtils.loadObject("prefs_last_user" + getToken());
                    if (userInfo != null) {
                        newItems.add(userInfo);
                        adapter.addItems(newItems);
                        cardsView.setAdapter(adapter);
                    } else {
                        likeEmptyView.setVisibility(View.VISIBLE);
                    }
                    showLimitedCards(userListInfo);
                }
                // In this branch userListInfo.users is empty. So refreshCards either re-shows the
                // limited panel when leftTime is positive, or only cancels handler messages 1 and
                // 2.
                refreshCards();
                if (userListInfo.leftTime > 0) {
                    // The stored left time, in seconds, shortens the expiry in getShownUserIds.
                    // For example, leftTime 1800 clears the shown ids after 30 minutes rather than
                    // an hour.
                    AppPreferences.putInt("prefs_swipe_user_left_time" + getToken(), userListInfo.leftTime);
                }
            }
            // Written after every GET_USERS result, so the expiry of shown ids counts from the
            // latest load.
            AppPreferences.putLong("prefs_swipe_user_record_time" + getToken(), System.currentTimeMillis());
            leftCount = userListInfo.leftCount;
            ActionUtils.broadcastHomeCount(leftCount);
        } else if (action == WECHAT) {
            OnlineWechatInfo info = (OnlineWechatInfo) result;
            getUserItem().wechat = info.wechat;
            loginService.saveCurrentUser();
        } else if (action == LIKE) {
            OnlineUserLikeInfo info = (OnlineUserLikeInfo) result;
            OnlineMarryUserInfo userInfo = (OnlineMarryUserInfo) params[0];
            // A likeCount of 2 opens the dialog from createEachLikeDialog, whose button starts a
            // private chat. Otherwise, if the current user has no head photo, the like-tip dialog
            // asks for one.
            if (info.likeCount == 2) {
                showChatDialog(userInfo);
            } else if (TextUtils.isEmpty(getUserItem().headPhoto)) {
                showHeadPhotoDialog(userInfo);
            }
            ActionUtils.broadcastCollectionRefresh();
        }

        // Kept outside the else-if chain. It runs after super.onGet and reloads users with
        // loadType 2.
        if (action == EXCHANGE_USER) {
            loadData(GET_USERS, 2);
        }
    }


    @Override
    public void onPreAction(int action, int loadType) {
        // The base pre-action step is skipped only for WECHAT, matching the same exception in
        // onFail.
        if (action == WECHAT) {

        } else {
            super.onPreAction(action, loadType);
        }
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... params) {
        if (action == GET_USERS) {
            String url = OnlineService.buildUrl("user/matchUserList");
            ArrayList<KeyValuePair> headers = getParams();
            headers.add(new KeyValuePair("pageNum", String.valueOf(pageNum)));
            // getShownUserIds may first clear an expired record, so this call must come before the
            // header is decided. VIP users never send the exclusion list.
            String userIds = getShownUserIds();
            if (!isVip() && !TextUtils.isEmpty(userIds)) {
                headers.add(new KeyValuePair("userIds", userIds));
            }
            return new DataAcquirer<OnlineUserListInfo>().post(url, headers, new OnlineUserListInfo());
        } else if (action == WECHAT) {
            String url = OnlineService.buildUrl("user/getUserWeixin");
            ArrayList<KeyValuePair> headers = getParams();
            headers.add(new KeyValuePair("userId", getUserItem().userId));
            return new DataAcquirer<OnlineWechatInfo>().post(url, headers, new OnlineWechatInfo());
        } else if (action == LIKE) {
            // params[0] must be the user passed as loadData(LIKE, 2, userInfo).
            OnlineMarryUserInfo userInfo = (OnlineMarryUserInfo) params[0];
            String url = OnlineService.buildUrl("userLike/slideUserLike");
            ArrayList<KeyValuePair> headers = getParams();
            headers.add(new KeyValuePair("userId", userInfo.userId));
            return new DataAcquirer<OnlineUserLikeInfo>().post(url, headers, new OnlineUserLikeInfo());
        } else if (action == EXCHANGE_USER) {
            // Sends only the base params. The result is parsed as a plain BaseObject, and onGet
            // follows success with a GET_USERS reload.
            String url = OnlineService.buildUrl("/user/exchangeMatchUser");
            ArrayList<KeyValuePair> headers = getParams();
            return new DataAcquirer<BaseObject>().post(url, headers, new BaseObject());
        }
        // Action codes not handled here fall through to the base class.
        return super.onProcess(action, loadType, params);
    }

    @Override
    public void onUserInfoChange(UserItem userItem) {
        super.onUserInfoChange(userItem);
        // Once authed, the tip is hidden. Otherwise the button label names the next missing step,
        // but the tip's visibility is not changed here.
        if (isAuth()) {
            tipLayout.setVisibility(View.GONE);
        } else {
            if (!isHeadAuth()) {
                tipGoText.setText("立即完善");
            } else if (!isAuth()) {
                tipGoText.setText("立即认证");
            }
        }
    }

    @Override
    public void onViewCreatedImpl(View rootView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(rootView, savedInstanceState);
        cardsView.setCardsSlideListener(new SwipeCardsView.CardsSlideListener() {
            @Override
            public void onCardShow(int index) {
                LogUtil.debug("onSwipeProgress", "onshow" + index);
                OnlineMarryUserInfo userInfo = adapter.getItemAt(index);
                // The id is appended unless it is already one of the ids in the buffer.
                int i = ("," + shownUserIds + ",").indexOf("," + userInfo.userId + ",");
                // Trace: buffer "12,40" and id 4 gives ",12,40,".indexOf(",4,") == -1, so the
                // buffer becomes "12,40,4". Id 40 is found and leaves the buffer unchanged. The
                // commas on both sides stop id 4 from matching inside 40.
                if (i == -1) {
                    if (shownUserIds.length() > 0) {
                        shownUserIds.append(",");
                    }
                    shownUserIds.append(userInfo.userId);
                }
                // Saved on every show, so a restarted fragment still excludes these ids until they
                // expire.
                AppPreferences.putString("prefs_swipe_user" + getToken(), shownUserIds.toString());
            }

            @Override
            public void onStackLow() {
                // Only the limited state reacts here. Otherwise more users are loaded when the
                // last card vanishes.
                if (userListInfo.leftTime > 0) {
                    refreshCards();
                }
            }

            @Override
            public void onCardVanish(int index, SwipeCardsView.SlideType type) {
                LogUtil.debug("onSwipeProgress", "onCardVanish" + index);
                lastSlideType = type;
                OnlineMarryUserInfo userInfo = adapter.getItemAt(index);
                // Swiping the last card saves it for the empty-first-load restore in onGet. It
                // then shows the limited panel or requests the next page. This branch sends no
                // like and leaves leftCount unchanged, whatever the direction.
                if (index == adapter.getCount() - 1) {
                    StringUtils.saveObject("prefs_last_user" + getToken(), adapter.getItemAt(index));
                    if (userListInfo.leftTime > 0) {
                        refreshCards();
                    } else {
                        loadData(GET_USERS, 2);
                    }
                } else {
                    if (type == SwipeCardsView.SlideType.LEFT) {
                        leftCount--;
                        skippedUsers.add(userInfo);
                    } else if (type == SwipeCardsView.SlideType.RIGHT) {
                        // A like is sent only when config is missing or isLikeUserBlocked() is
                        // false.
                        // When it is true, the head-photo dialog appears and the method returns
                        // before the count broadcast and the icon reset.
                        if (getConfig() == null || !getConfig().isLikeUserBlocked()) {
                            loadData(LIKE, 2, userInfo);
                            leftCount--;
                        } else {
                            showHeadPhotoDialog(userInfo);
                            return;
                        }
                    }
                    // Reached for both directions and for any other slide type. The last case
                    // broadcasts an unchanged count.
                    ActionUtils.broadcastHomeCount(leftCount);
                    likeIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCardClick(View view, int index) {
                OnlineMarryUserInfo userInfo = adapter.getItemAt(index);
                onUserClick(userInfo);
            }

            @Override
            public void onSwipeProgress(SwipeCardsView.SlideType type, float xProgress) {
                // Moves and fades the like or dislike icon with the drag; see updateLikeIcon.
                updateLikeIcon(type, xProgress);
            }

            @Override
            public void onSwipeCancel() {
                LogUtil.debug("onSwipeProgress", "onSwipeCancel");
                likeIcon.setVisibility(View.GONE);
            }
        });
        // Swiping starts disabled when isLikeUserBlocked() is true. configListener only ever
        // re-enables it.
        if (getConfig() != null && getConfig().isLikeUserBlocked()) {
            cardsView.setSwipeEnabled(false);
        }
        // The listener above reads this field lazily, so creating the adapter after setting the
        // listener is fine as long as no card shows first.
        adapter = new CardItemAdapter(getActivity());

        // Hides the hi button when the "say_hi" stamp is less than an hour old.
        updateSayHiVisibility();
        Animation hiAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_hello);
        hiView.startAnimation(hiAnim);
        rootView.findViewById(R.id.iv_hi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSayHiDialog(false);
                UMengUtils.onEvent("client_Marryu99_MainPage_Hi_click");
            }
        });

        rootView.findViewById(R.id.tv_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b = new Bundle();
                // Hands the left-swiped users and the card view height to the look-back page.
                b.putSerializable("list", skippedUsers);
                b.putInt("height", cardsView.getHeight());
                showFragment(LookBackFragment.class, b);
            }
        });

        // Restored before the first load, so the first GET_USERS can exclude earlier cards.
        // onProcess itself reads the prefs copy through getShownUserIds.
        shownUserIds.append(AppPreferences.getString("prefs_swipe_user" + getToken()));
        // loadType 1 marks the first load, which makes onGet rebuild the stack with setAdapter.
        loadData(GET_USERS, 1);
        configService.getObserver().addListener(configListener);
        if (isAuth()) {
            tipLayout.setVisibility(View.GONE);
        } else {
            tipGoText.setOnClickListener(this);
            if (!isHeadAuth()) {
                tipGoText.setText("立即完善");
            } else if (!isAuth()) {
                tipGoText.setText("立即认证");
            }
            // With a null list, showAuthTip still sets the tip text and the placeholder images.
            showAuthTip(null);
            tipLayout.setVisibility(View.VISIBLE);
        }

        rootView.findViewById(R.id.rl_limited_1).setOnClickListener(this);
        rootView.findViewById(R.id.rl_limited_2).setOnClickListener(this);
        rootView.findViewById(R.id.iv_close_limited).setOnClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ActionUtils.ACTION_RECOMMEND_USERS);
        // Recommendation broadcasts feed the auth tip while the user is not yet authed; see
        // receiver.
        MsgCenter.registerLocalReceiver(receiver, filter);
    }

    // Returns the ids of already shown users; the record is cleared once it is older
    // than an hour or than the stored left time.
    private String getShownUserIds() {
        // A record time of 0 means nothing is recorded, and a stored left time of -1 means none
        // was set. Example: left time 600 and 11 minutes elapsed gives 660000 > 600000, so the ids
        // clear before the hour is up. Clearing resets the buffer and all three prefs. The prefs
        // string is returned because onCardShow keeps it equal to the buffer.
        if (AppPreferences.getLong("prefs_swipe_user_record_time" + getToken()) > 0) {
            long duration = System.currentTimeMillis() - AppPreferences.getLong("prefs_swipe_user_record_time" + getToken());
            if (duration > 1000 * 60 * 60 || (AppPreferences.getInt("prefs_swipe_user_left_time" + getToken(), -1) != -1
                    && duration > AppPreferences.getInt("prefs_swipe_user_left_time" + getToken(), 60 * 60) * 1000)) {
                shownUserIds = new StringBuffer();
                AppPreferences.putString("prefs_swipe_user" + getToken(), "");
                AppPreferences.putLong("prefs_swipe_user_record_time" + getToken(), 0L);
                AppPreferences.putInt("prefs_swipe_user_left_time" + getToken(), -1);
            }
        }
        return AppPreferences.getString("prefs_swipe_user" + getToken());
    }

    /**
     * Shared guard for showLimitedLayout and hideLimitedLayout: a call while either animation runs
     * is dropped. It is set in onAnimationStart, so a second call made before the animation starts
     * still gets through.
     */
    private boolean animating;

    private void hideLimitedLayout() {
        if (animating) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_exit_from_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel becomes GONE only when the exit animation ends.
                limitedLayout.setVisibility(View.GONE);
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        limitedLayout.startAnimation(animation);
    }

    private void showGuideDialog() {
        if (!AppPreferences.getBoolean("prefs_swipe_user_guide" + getToken(), false)) {
            BaseDialogFragment dialog = DialogUtils.createSwipeGuideDialog(getActivity());
            dialog.setOnDismissListener(new BaseDialogFragment.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // After the guide is dismissed, DialogStackUtils takes over the next step of
                    // the guide.
                    DialogStackUtils.getInstance().showSwipeUserGuide();
                }
            });
            dialog.show(this);
            AppPreferences.putBoolean("prefs_swipe_user_guide" + getToken(), true);
        }
    }

    private void showLimitedLayout() {
        if (animating) {
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_enter_from_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel is set VISIBLE only when the enter animation ends.
                limitedLayout.setVisibility(View.VISIBLE);
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        limitedLayout.startAnimation(animation);
    }

    private void refreshCards() {
        // A positive leftTime means the limited state, which re-shows the panel. Otherwise any
        // users in the last result are appended from the old count, and the countdown and pager
        // messages are cancelled.
        if (userListInfo != null && userListInfo.leftTime > 0) {
            showLimitedCards(userListInfo);
        } else {
            if (userListInfo.users.size() > 0) {
                int originCount = adapter.getCount();
                adapter.addItems(userListInfo.users);
                cardsView.notifyDatasetChanged(originCount);
            }
            handler.removeMessages(1);
            handler.removeMessages(2);
        }
    }

    /**
     * Action codes passed to loadData and dispatched on in onProcess, onGet, onFail and
     * onPreAction.
     */
    public final static int GET_USERS = 1;
    public final static int WECHAT = 2;
    public final static int LIKE = 3;
    public final static int EXCHANGE_USER = 4;

    // what 1: one-second countdown tick, what 2: auto-scroll of the member pager
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Both counters fall each second, so code that reads userListInfo.leftTime sees
                // time run out. Example: leftTime 3 ticks at once to 2, then to 1 after a second,
                // then to 0 after two seconds, which triggers GET_USERS with loadType 2.
                countdown--;
                userListInfo.leftTime--;
                updateCountdown();
                if (countdown <= 0) {
                    removeMessages(1);
                    loadData(GET_USERS, 2);
                } else {
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            } else if (msg.what == 2) {
                try {
                    int position = viewPager.getCurrentItem();
                    // Advances the member pager every 3 seconds. If setCurrentItem throws, the
                    // next message is never queued and auto-scroll stops.
                    viewPager.setCurrentItem(position + 1);
                    handler.sendEmptyMessageDelayed(2, 3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void updateSayHiVisibility() {
        long lastTime = AppPreferences.getLong("say_hi");
        // The "say_hi" stamp is in milliseconds, so 1000 * 60 * 60 is one hour.
        if (System.currentTimeMillis() - lastTime < 1000 * 60 * 60) {
            hiView.setVisibility(View.GONE);
            try {
                hiView.getAnimation().cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updateCountdown() {
        // countdown is in seconds.
        leftTimeText.setText(DateUtils.formatDurationHms(countdown));
    }

    /**
     * Only enables swiping, once isLikeUserBlocked() turns false. It never disables it.
     */
    OnConfigChangedListener configListener = new OnConfigChangedListener() {
        @Override
        public void onConfigChanged(OnlineConfigInfo config) {
            if (getConfig() != null && !getConfig().isLikeUserBlocked()) {
                cardsView.setSwipeEnabled(true);
            }
        }
    };

    /**
     * When isSayHelloBlocked() is true, the head-auth prompt replaces the dialog. stack true queues
     * the dialog at priorityLevel4 instead of showing it at once.
     */
    private void showSayHiDialog(boolean stack) {
        if (getConfig() != null && getConfig().isSayHelloBlocked()) {
            showHeadAuth();
            return;
        }
        SayHiUserDialog sayHiDialog = DialogUtils.createSayHiUserDialog(getActivity(), new DialogUtils.SayHiListener() {
            @Override
            public void onGreetingSent(DialogFragment dialogFragment, boolean clicked, OnlineConfigInfo.GreetingInfo selected) {
                // Only a clicked greeting hides the hi button and stops its animation.
                if (clicked) {
                    if (hiView.getAnimation() != null) {
                        hiView.getAnimation().cancel();
                    }
                    hiView.clearAnimation();
                    hiView.setVisibility(View.GONE);
                }
            }
        });
        if (stack) {
            DialogStackUtils.getInstance().addDialog(DialogStackUtils.priorityLevel4, sayHiDialog);
        } else {
            sayHiDialog.show(this);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored once the user is authed or while the tip is hidden.
            if (intent == null || !intent.getAction().equals(ActionUtils.ACTION_RECOMMEND_USERS) || isAuth() || tipLayout.getVisibility() != View.VISIBLE) {
                return;
            }
            // The list is read from the "bundle" extra under "list", and only a non-empty list
            // updates the tip.
            ArrayList<OnlineMarryUserInfo> users = (ArrayList<OnlineMarryUserInfo>) intent.getBundleExtra("bundle").getSerializable("list");
            if (users.size() > 0) {
                showAuthTip(users);
            }
        }
    };

    private void showAuthTip(ArrayList<OnlineMarryUserInfo> users) {
        // Placeholder images follow the current user's sex: 2 gets the male set, any other value
        // the female set.
        usersLayout.setVisibility(View.VISIBLE);
        tipText.setText("在等您完成认证，认证后立即获得推荐");
        if (getUserItem().detailInfo.sex == 2) {
            ((ImageView) usersLayout.findViewById(R.id.iv_image_1)).setImageResource(R.drawable.img_see_hazy_male_02);
            ((ImageView) usersLayout.findViewById(R.id.iv_image_2)).setImageResource(R.drawable.img_see_hazy_male_03);
            ((ImageView) usersLayout.findViewById(R.id.iv_image_3)).setImageResource(R.drawable.img_see_hazy_male_04);
        } else {
            ((ImageView) usersLayout.findViewById(R.id.iv_image_1)).setImageResource(R.drawable.img_see_hazy_female_01);
            ((ImageView) usersLayout.findViewById(R.id.iv_image_2)).setImageResource(R.drawable.img_see_hazy_female_02);
            ((ImageView) usersLayout.findViewById(R.id.iv_image_3)).setImageResource(R.drawable.img_see_hazy_female_03);
        }
    }

    /**
     * At most once per calendar day, compared by day of month, month and year. The stamp is
     * written when the dialog is queued, not when it is seen.
     */
    public void showDailySayHiDialog() {
        long lastDate = AppPreferences.getLong("say_hi_dialog");
        Calendar last = Calendar.getInstance();
        last.setTime(new Date(lastDate));
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        // Any of the three fields differing counts as a new day. For example, 23:50 and then 00:10
        // differ in DAY_OF_MONTH, and the 30th of two different months differs in MONTH.
        if (last.get(Calendar.DAY_OF_MONTH) != now.get(Calendar.DAY_OF_MONTH) ||
                last.get(Calendar.MONTH) != now.get(Calendar.MONTH) ||
                last.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            showSayHiDialog(true);
            AppPreferences.putLong("say_hi_dialog", System.currentTimeMillis());
        }
    }

    private void updateLikeIcon(SwipeCardsView.SlideType type, float xProgress) {
        // No like or dislike icon appears while the limited panel is active.
        if (userListInfo != null && userListInfo.leftTime > 0) {
            return;
        }
        // defaultMargin centres an 80dp icon, and conflictMargin is the farthest it moves. Example
        // on a 1080px screen where 80dp is 240px and 120dp is 360px: default 420. A left drag at
        // progress 0.5 gives 420 - 180 = 240 with alpha 0.5, and a right drag gives 600.
        int defaultMargin = (UIUtils.getScreenWidth(getActivity()) - UIUtils.dip2px(80f)) / 2;
        int conflictMargin = UIUtils.dip2px(120f);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) likeIcon.getLayoutParams();
        if (type == SwipeCardsView.SlideType.LEFT) {
            params.leftMargin = (int) (defaultMargin - conflictMargin * xProgress);
            likeIcon.setVisibility(View.VISIBLE);
            likeIcon.setAlpha(xProgress);
            likeIcon.setImageResource(R.drawable.core_ic_card_dislike);
        } else if (type == SwipeCardsView.SlideType.RIGHT) {
            params.leftMargin = (int) (defaultMargin + conflictMargin * xProgress);
            likeIcon.setVisibility(View.VISIBLE);
            likeIcon.setAlpha(xProgress);
            likeIcon.setImageResource(R.drawable.core_ic_card_like);
        } else {
            likeIcon.setVisibility(View.GONE);
        }
        likeIcon.setLayoutParams(params);
    }

    /**
     * Endless pager for the member-benefit cards. Each position maps into the arrays by modulo, so
     * with 6 entries position 13 shows entry 1. A single background stops the cycling.
     */
    class FocusPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            if (memberBackgrounds.length == 1) {
                return 1;
            }
            // Integer.MAX_VALUE makes the pager effectively endless, which the 3-second
            // auto-scroll relies on.
            return Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(getActivity(), R.layout.layout_member_welfare_item, null);
            View parent = view.findViewById(R.id.rl_item_bg);
            TextView titleText = (TextView) view.findViewById(R.id.tv_title);
            TextView descText = (TextView) view.findViewById(R.id.tv_desc);

            parent.setBackgroundResource(memberBackgrounds[position % memberBackgrounds.length]);
            titleText.setText(welfareTitles[position % welfareTitles.length]);
            descText.setText(welfareDescs[position % welfareDescs.length]);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private void showHeadPhotoDialog(OnlineMarryUserInfo userInfo) {
        dialog = DialogUtils.createLikeTipDialog(getActivity(), userInfo.headPhoto, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // updateHeadPhoto runs 200 ms after the dismiss instead of immediately.
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateHeadPhoto();
                    }
                }, 200);
            }
        });
        dialog.show(this);
    }

    private void showLimitedCards(OnlineUserListInfo userListInfo) {
        // Each call restarts the countdown from the current leftTime. A value of 0 or less sends
        // no tick.
        countdown = userListInfo.leftTime;
        handler.removeMessages(1);
        if (countdown > 0) {
            handler.sendEmptyMessage(1);
        }
        // The pager adapter, texts and images are set up only on the first call, so later calls
        // keep those texts even if the auth state changed.
        if (viewPager.getAdapter() == null) {
            PagerAdapter adapter = new FocusPagerAdapter();
            viewPager.setAdapter(adapter);
            // The coin price is read from configService.getConfig().exchangeMatchUserCoin.
            limitedCoinText.setText("花费" + configService.getConfig().exchangeMatchUserCoin + "金币解锁更多用户");

            // The title names the first missing step. An authed VIP user keeps the layout's own
            // texts.
            if (!isHeadAuth()) {
                limitedTitleText.setText("您还没上传头像");
                limitedDescText.setText("认证成功后可查看更多用户");
            } else if (!isAuth()) {
                limitedTitleText.setText("您还没真人认证");
                limitedDescText.setText("认证成功后可查看更多用户");
            } else if (!isVip()) {
                limitedTitleText.setText("您还不是VIP用户");
                limitedDescText.setText("VIP用户无限查看用户");
            }

            if (getUserItem().detailInfo.sex == 2) {
                ((ImageView) limitedLayout.findViewById(R.id.iv_limited_image_1)).setImageResource(R.drawable.img_see_hazy_male_02);
                ((ImageView) limitedLayout.findViewById(R.id.iv_limited_image_2)).setImageResource(R.drawable.img_see_hazy_male_03);
                ((ImageView) limitedLayout.findViewById(R.id.iv_limited_image_3)).setImageResource(R.drawable.img_see_hazy_male_04);
            } else {
                ((ImageView) limitedLayout.findViewById(R.id.iv_limited_image_1)).setImageResource(R.drawable.img_see_hazy_female_01);
                ((ImageView) limitedLayout.findViewById(R.id.iv_limited_image_2)).setImageResource(R.drawable.img_see_hazy_female_02);
                ((ImageView) limitedLayout.findViewById(R.id.iv_limited_image_3)).setImageResource(R.drawable.img_see_hazy_female_03);
            }
        }
        handler.removeMessages(2);
        // Restarts the pager auto-scroll 3 seconds from now; removeMessages stops a second loop
        // from forming.
        handler.sendEmptyMessageDelayed(2, 3000);
        showLimitedLayout();
    }

    /**
     * memberBackgrounds, welfareTitles and welfareDescs are indexed by pager position modulo their
     * own lengths, so each keeps cycling even if the lengths differ.
     */
    private final int[] memberBackgrounds = new int[]{
            R.drawable.bg_member_item_1, R.drawable.bg_member_item_2, R.drawable.bg_member_item_3,
            R.drawable.bg_member_item_4, R.drawable.bg_member_item_5, R.drawable.bg_member_item_6
    };
    private final String[] welfareTitles = new String[]{"把握机会抓住缘分", "尊享会员专属标识", "随心所欲无限畅聊",
            "在线状态了然于心", "充多得多九币狂送", "查看微信稳定沟通"};
    private final String[] welfareDescs = new String[]{"解锁喜欢我的，不错过每一个喜欢你的TA", "专属会员标识，彰显最贵身份",
            "自由沟通交流，随时了解对方", "查看对方状态，掌握每个时机", "充多少得多少，九九币十倍送您", "主动查看对方微信，让聊天永不断线"};

    private void showChatDialog(final OnlineMarryUserInfo user) {
        dialog = DialogUtils.createEachLikeDialog(getActivity(), user.headPhoto, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The confirm button dismisses the dialog and opens a private conversation with
                // the liked user.
                openChatFragment(user.userId, user.nickName, Conversation.ConversationType.PRIVATE);
            }
        });
        dialog.show(this);
    }
}
