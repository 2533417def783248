/*
 * Builds the "my profile" tab: it fills the name, VIP badge, level, verification label and task
 * hint from the login service's cached user detail, and shows today's task count from the config
 * service. A config listener registered in onViewCreatedImpl and removed in onDestroyImpl keeps
 * that count current, and user-info changes re-run refreshProfile on the UI thread. Each time the
 * tab is visible, action 1 fetches the head-photo review status through the
 * onPreAction/onProcess/onGet pipeline, and updateAuthStatus then picks the head image and review
 * label. The onClick switch opens the matching sub-screen, logging an analytics event for most
 * entries.
 */
package com.sollenia.marriage.main;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineAuthStatusInfo;
import com.sollenia.marriage.bean.OnlineConfigInfo;
import com.sollenia.marriage.bean.OnlineMarryUserDetailInfo;
import com.sollenia.marriage.bean.UserItem;
import com.sollenia.marriage.community.MyDynamicListFragment;
import com.sollenia.marriage.profile.IDAuthResultFragment;
import com.sollenia.marriage.profile.IdentityAuthFragment;
import com.sollenia.marriage.profile.InviteFragment;
import com.sollenia.marriage.profile.MemberCenterFragment;
import com.sollenia.marriage.profile.MyAuthFragment;
import com.sollenia.marriage.profile.MyFollowsFragment;
import com.sollenia.marriage.profile.MyJJCoinFragment;
import com.sollenia.marriage.profile.PerfectInfoFragment;
import com.sollenia.marriage.profile.SettingFragment;
import com.sollenia.marriage.profile.TaskFragment;
import com.sollenia.marriage.services.config.ConfigService;
import com.sollenia.marriage.services.config.OnConfigChangedListener;
import com.sollenia.marriage.services.login.LoginService;
import com.sollenia.marriage.user.AlbumPreviewFragment;
import com.sollenia.marriage.utils.ActionUtils;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.utils.UMengUtils;
import com.sollenia.marriage.widgets.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * 主页-我的
 */
public class MainProfileFragment extends UIFragment implements OnClickListener {

    /**
     * Injected by the framework from the "login_srv" key; it supplies the cached user detail and
     * can request a refresh of it.
     */
    @SystemService("login_srv")
    LoginService loginService;

    /**
     * Injected from the "service_config" key; it supplies the current config and an observer for
     * change notifications.
     */
    @SystemService("service_config")
    ConfigService configService;

    //名字
    @AttachViewId(R.id.tv_name)
    TextView nameText;

    //头像
    @AttachViewId(R.id.iv_head)
    ImageView headImage;

    //VIP
    @AttachViewId(R.id.iv_vip_bg)
    ImageView vipBadge;

    //等级
    @AttachViewId(R.id.tv_lv)
    TextView levelText;

    //任务描述
    @AttachViewId(R.id.tv_task_desc)
    TextView taskDescText;

    //任务数量
    @AttachViewId(R.id.tv_task_num)
    TextView taskNumText;

    //认证
    @AttachViewId(R.id.tv_real_auth)
    TextView realAuthText;

    /**
     * Result of the last action-1 load; it stays null until the first response arrives, and
     * onClick treats null like a non-pending review.
     */
    private OnlineAuthStatusInfo authStatus;

    /**
     * Cached user detail, reloaded from loginService by refreshProfile and lazily reloaded by
     * onClick and updateAuthStatus when still null.
     */
    private OnlineMarryUserDetailInfo marryUserDetail;

    /**
     * Registered in onViewCreatedImpl and removed in onDestroyImpl, so it lives only as long as
     * the view.
     */
    OnConfigChangedListener configListener = new OnConfigChangedListener() {
        @Override
        public void onConfigChanged(final OnlineConfigInfo _info) {
            // The update is posted to the UI thread, so taskNumText is only touched there,
            // whatever thread delivers the config change.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateTaskNum(_info);
                }
            });
        }
    };

    /**
     * Reloads the detail and dereferences it without a check; onViewCreatedImpl calls this only
     * after seeing a non-null detail.
     */
    private void refreshProfile() {
        marryUserDetail = loginService.getUserDetailInfo();
        nameText.setText(marryUserDetail.nickName);
        vipBadge.setVisibility(isVip() ? View.VISIBLE : View.GONE);
        levelText.setText("Lv." + marryUserDetail.levelNum);

        // The label is styled only for verified users; for others it is hidden by the next
        // statement, so its text does not matter.
        if (isAuth()) {
            realAuthText.setText("认证用户");
            realAuthText.setTextColor(Color.parseColor("#FFFFB01D"));
            realAuthText.setBackgroundResource(R.drawable.bg_shape_cornor_6_c_fff4de);
        }

        realAuthText.setVisibility(isAuth() ? View.VISIBLE : View.GONE);

        // Any positive vipType selects the first hint; zero or a negative value selects the
        // second.
        if (marryUserDetail.vipType > 0) {
            taskDescText.setText("做任务得会员");
        } else {
            taskDescText.setText("做任务免认证费");
        }

        // Uses whatever config is cached now; later changes arrive through configListener.
        updateTaskNum(configService.getConfig());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_head://头像

                // The head opens a one-photo preview unless a review result exists with status 0,
                // in which case the profile editor is opened instead.
                if (authStatus == null || authStatus.status != 0) {
                    // The detail is loaded lazily if still missing; if it is still null after
                    // that, the click is ignored.
                    if (marryUserDetail == null) {
                        marryUserDetail = loginService.getUserDetailInfo();
                    }

                    if (marryUserDetail == null) {
                        return;
                    }
                    // The preview gets a single-item list holding the stored head photo, opened at
                    // index 0.
                    ArrayList<String> albums = new ArrayList<String>();
                    albums.add(marryUserDetail.headPhoto);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("albums", albums);
                    bundle.putInt("index", 0);
                    showFragment(AlbumPreviewFragment.class, bundle);
                } else {
                    //处于审核中
                    showFragment(
                            newFragment(getActivity(),
                                    PerfectInfoFragment.class));
                }

                break;
            // From here on, each entry except the head image logs its analytics event before
            // opening its screen.
            case R.id.tv_follows: //我的关注
                UMengUtils.onEvent("client_Marryu99_MinePage_CharmValue_click");
                showFragment(
                        newFragment(getActivity(), MyFollowsFragment.class));
                break;
            case R.id.tv_coin:
                UMengUtils.onEvent("client_Marryu99_MinePage_NineCoin_click");
                showFragment(newFragment(getActivity(), MyJJCoinFragment.class));
                break;
            case R.id.ll_member:
                UMengUtils.onEvent("client_Marryu99_MinePage_VipPlatform_click");
                showFragment(
                        newFragment(getActivity(), MemberCenterFragment.class));
                break;
            case R.id.ll_myauth:
                UMengUtils.onEvent("client_Marryu99_MinePage_MyAuthentic_click");
                showFragment(newFragment(getActivity(), MyAuthFragment.class));
                break;
            case R.id.ll_settings:
                UMengUtils.onEvent("client_Marryu99_MinePage_Settings_click");
                showFragment(newFragment(getActivity(), SettingFragment.class));
                break;
            // These three views share one destination, the profile editor.
            case R.id.tv_auth_status: //完善信息
            case R.id.tv_mobile:
            case R.id.tv_name:
                UMengUtils.onEvent("client_Marryu99_MinePage_Edit_click");
                showFragment(
                        newFragment(getActivity(),
                                PerfectInfoFragment.class));
                break;
            case R.id.ll_auth:
                UMengUtils.onEvent("client_Marryu99_MinePage_TrueName_click");
                if (marryUserDetail == null) {
                    marryUserDetail = loginService.getUserDetailInfo();
                }

                if (marryUserDetail == null) {
                    return;
                }

                // Verified users see their result. Unverified users with vipType 0 get the
                // identity form, and any other vipType goes to video verification.
                if (isAuth()) {
                    showFragment(
                            newFragment(getActivity(), IDAuthResultFragment.class));
                } else {
                    if (marryUserDetail.vipType == 0) {
                        showFragment(
                                newFragment(getActivity(), IdentityAuthFragment.class));
                    } else {
                        showVideoAuthFragment();
                    }
                }

                break;
            case R.id.ll_invite:
                UMengUtils.onEvent("client_Marryu99_MinePage_Invite_click");
                showFragment(
                        newFragment(getActivity(), InviteFragment.class));
                break;
            case R.id.tv_dynamic:
                UMengUtils.onEvent("client_Marryu99_MinePage_Dynamic_click");
                showFragment(newFragment(getActivity(), MyDynamicListFragment.class));
                break;
            case R.id.ll_task:
                UMengUtils.onEvent("client_Marryu99_MinePage_TaskPlatform_click");
                showFragment(newFragment(getActivity(), TaskFragment.class));
                break;
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

        // Fixed setup for a main tab: sliding off, title style 1, no status-bar tint.
        setSlideable(false);
        setTitleStyle(1);
        setStatusBarEnabled(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root attributes apply only once the
        // framework attaches the view.
        return View.inflate(getActivity(), R.layout.layout_main_profile, null);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Undoes the addListener in onViewCreatedImpl so the observer no longer holds this
        // fragment.
        if (configService != null) {
            configService.getObserver().removeListener(configListener);
        }
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        // Only action 1, the auth status request, is handled here; result is cast without a type
        // check.
        if (action == 1) {
            authStatus = (OnlineAuthStatusInfo) result;
            updateAuthStatus(authStatus);
        }
    }

    @Override
    public void onPreAction(int action, int loadType) {
        // The auth-status load (action 1) skips the base class's pre-action step; any other action
        // still runs it.
        if (action != 1) {
            super.onPreAction(action, loadType);
        }
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... params) {
        // Runs in the data pipeline; its return value is what onGet later receives as result.
        super.onProcess(action, loadType, params);
        if (action == 1) {
            String url = OnlineService.buildUrl("/user/userAuthenticationStatus");
            ArrayList<KeyValuePair> pairs = getParams();
            // The request is the base parameters plus a fixed authenticationType of "7".
            pairs.add(new KeyValuePair("authenticationType", "7"));
            DataAcquirer<OnlineAuthStatusInfo> acquirer = new DataAcquirer<OnlineAuthStatusInfo>();
            return acquirer.post(url, pairs, new OnlineAuthStatusInfo());
        }
        // No other action is fetched here, so those actions pass null on to onGet.
        return null;
    }

    @Override
    public void onUserInfoChange(UserItem oldItem) {
        super.onUserInfoChange(oldItem);
        // Posted to the UI thread because refreshProfile writes to views.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshProfile();
            }
        });
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Every view registered here has a matching case in onClick (thirteen in all).
        view.findViewById(R.id.tv_auth_status).setOnClickListener(this);
        view.findViewById(R.id.tv_follows).setOnClickListener(this);
        view.findViewById(R.id.tv_coin).setOnClickListener(this);
        view.findViewById(R.id.ll_member).setOnClickListener(this);
        view.findViewById(R.id.ll_myauth).setOnClickListener(this);
        view.findViewById(R.id.ll_settings).setOnClickListener(this);
        view.findViewById(R.id.ll_auth).setOnClickListener(this);
        view.findViewById(R.id.iv_head).setOnClickListener(this);
        view.findViewById(R.id.tv_name).setOnClickListener(this);
        view.findViewById(R.id.ll_invite).setOnClickListener(this);
        view.findViewById(R.id.tv_mobile).setOnClickListener(this);
        view.findViewById(R.id.tv_dynamic).setOnClickListener(this);
        view.findViewById(R.id.ll_task).setOnClickListener(this);

        //加载用户信息
        marryUserDetail = loginService.getUserDetailInfo();
        // With no cached detail, a refresh is requested instead of filling views with null data;
        // the config listener is registered in either case.
        if (marryUserDetail == null) {
            loginService.refreshUserDetailInfo();
        } else {
            refreshProfile();
        }

        configService.getObserver().addListener(configListener);
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);

        // Checks isVisible() rather than the passed flag. When true, it starts action 1 with load
        // type 2 and ends in onGet and updateAuthStatus.
        if (isVisible()) {
            loadData(1, 2);
        }
    }

    /**
     * 更新今日任务数量
     */
    private void updateTaskNum(OnlineConfigInfo info) {
        // A positive count is shown and broadcast. A null config or a count of zero or less hides
        // the badge and broadcasts 0. For example, todayTaskNum 3 shows "3" and broadcasts 3.
        if (info != null && info.todayTaskNum > 0) {
            taskNumText.setText(info.todayTaskNum + "");
            taskNumText.setVisibility(View.VISIBLE);
            ActionUtils.broadcastProfileCount(info.todayTaskNum);
        } else {
            taskNumText.setVisibility(View.GONE);
            ActionUtils.broadcastProfileCount(0);
        }
    }

    /**
     * 更新头像状态
     */
    private void updateAuthStatus(OnlineAuthStatusInfo authStatus) {
        // Does nothing while marryUserDetail is not loaded. When there is no pending picture, or
        // the user status is non-zero, the stored head photo is shown. For authenticated users the
        // label's visibility is left as refreshProfile set it.
        if (marryUserDetail == null) {
            marryUserDetail = loginService.getUserDetailInfo();
        }

        if (marryUserDetail == null) {
            return;
        }

        // The stored head photo is used when the status has no pending picture or when the user's
        // own status is non-zero; only then is the review status consulted.
        if (TextUtils.isEmpty(authStatus.pictureUrl) || marryUserDetail.status != 0) {
            // The rounded displayer uses 90dp converted to pixels as its corner value, and 0 is
            // passed where the recommend list passes a placeholder drawable.
            ImageFetcher.getInstance().display(marryUserDetail.headPhoto,
                    new RoundedBitmapDisplayer(headImage, UIUtils.dip2px(90.0F)), 0);

            if (isAuth()) {
                realAuthText.setText("认证用户");
                realAuthText.setTextColor(Color.parseColor("#FFFFB01D"));
                realAuthText.setBackgroundResource(R.drawable.bg_shape_cornor_6_c_fff4de);
            } else {
                realAuthText.setVisibility(View.GONE);
            }
        } else {
            // Status 0 means under review, 1 means approved, and any other value falls to the
            // failure label.
            switch (authStatus.status) {
                case 0:
                    realAuthText.setText("审核中");
                    realAuthText.setTextColor(Color.WHITE);
                    realAuthText.setBackgroundResource(R.drawable.bg_main_shape_corner_15);
                    break;
                case 1:
                    //审核成功
                    if (!TextUtils.equals(marryUserDetail.headPhoto, authStatus.pictureUrl)) {
                        loadUserDetail();
                        loadConfig();
                    }

                    if (isAuth()) {
                        realAuthText.setText("认证用户");
                        realAuthText.setTextColor(Color.parseColor("#FFFFB01D"));
                        realAuthText.setBackgroundResource(R.drawable.bg_shape_cornor_6_c_fff4de);
                    }
                    break;
                default:
                    realAuthText.setText("审核失败");
                    realAuthText.setTextColor(Color.WHITE);
                    realAuthText.setBackgroundResource(R.drawable.bg_main_shape_corner_15);
                    break;
            }
            // Unlike the first branch, each status here makes the label visible.
            realAuthText.setVisibility(View.VISIBLE);

            //显示url
            ImageFetcher.getInstance().display(authStatus.pictureUrl,
                    new RoundedBitmapDisplayer(headImage, UIUtils.dip2px(90.0F)),
                    0);
        }
    }
}
