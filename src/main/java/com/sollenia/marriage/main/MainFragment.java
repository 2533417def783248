/*
 * Hosts five main pages in a non-swipeable pager driven by a bottom tab bar, with badges and a
 * pop-up queue around them. Tab clicks and the tab broadcast move the pager, and the page-change
 * listener then sets highlights, tells each page whether it is visible and clears badges. Badge
 * counts arrive from the IM listener and local broadcasts. Activity, WeChat-edit and push-tip
 * dialogs are queued in DialogStackUtils by priority and shown when the dialog-show broadcast
 * arrives. Listeners added in onViewCreatedImpl are removed in onDestroyViewImpl.
 */
package com.sollenia.marriage.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.adapter.SimplePagerAdapter;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.MsgCenter;
import com.solsabex.framework.utils.UiThreadHandler;
import com.sollenia.marriage.App;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineActivityInfo;
import com.sollenia.marriage.bean.OnlineAuthStatusInfo;
import com.sollenia.marriage.bean.OnlineConfigInfo;
import com.sollenia.marriage.bean.OnlineDataInfo;
import com.sollenia.marriage.im.GiftMessage;
import com.sollenia.marriage.im.GiftMessageProvider;
import com.sollenia.marriage.im.InviteMessage;
import com.sollenia.marriage.im.InviteMessageProvider;
import com.sollenia.marriage.im.NoticeMessage;
import com.sollenia.marriage.im.NoticeMessageProvider;
import com.sollenia.marriage.im.UserCardMessage;
import com.sollenia.marriage.im.UserCardMessageProvider;
import com.sollenia.marriage.im.UserInfoMessage;
import com.sollenia.marriage.im.UserInfoMessageProvider;
import com.sollenia.marriage.modules.BaseDialogFragment;
import com.sollenia.marriage.normal.InviteActivityFragment;
import com.sollenia.marriage.profile.LoginDetailHeadFragment;
import com.sollenia.marriage.services.config.ConfigService;
import com.sollenia.marriage.services.config.OnConfigChangedListener;
import com.sollenia.marriage.services.im.IMService;
import com.sollenia.marriage.services.im.OnIMMessageListener;
import com.sollenia.marriage.services.upgrade.UpdateService;
import com.sollenia.marriage.utils.ActionUtils;
import com.sollenia.marriage.utils.DialogStackUtils;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.HybirdUtils;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.utils.UMengUtils;
import com.sollenia.marriage.widgets.NoScrollViewPager;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainFragment extends UIFragment {

    @AttachViewId(R.id.vp_main)
    NoScrollViewPager viewPager;
    @AttachViewId(R.id.tv_tabs_main)
    View tabMain;
    @AttachViewId(R.id.tv_tabs_trade)
    View tabTrade;
    @AttachViewId(R.id.tv_tabs_message)
    View tabMessage;
    @AttachViewId(R.id.tv_tabs_profile)
    View tabProfile;
    /**
     * Badge views; each one shows a positive count, with anything above 99 shown as the text "99",
     * and is hidden at zero.
     */
    @AttachViewId(R.id.iv_message_dot)
    TextView messageDot;
    @AttachViewId(R.id.iv_dynamic_dot)
    TextView dynamicDot;
    @AttachViewId(R.id.tv_tabs_trend)
    View tabTrend;
    @AttachViewId(R.id.iv_profile_dot)
    TextView profileDot;
    @AttachViewId(R.id.iv_home_dot)
    TextView homeDot;

    @SystemService("cn.knowbox.rc.parent_update")
    UpdateService updateService;
    @SystemService("com.knowbox.service.im")
    IMService imService;
    @SystemService("service_config")
    ConfigService configService;

    private SimplePagerAdapter pagerAdapter;
    /**
     * Index of the selected page. Because it is a field and not view state, onViewCreatedImpl can
     * put the pager and the tab highlights back on it after the view is rebuilt.
     */
    private int currentPage = 0;

    /**
     * Selection is the single place where highlights, page visibility and badge clearing happen,
     * so every path that changes the page must go through viewPager.setCurrentItem.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            // the pages are told which of them the user sees now (BaseSubFragment)
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                ((BaseSubFragment) pagerAdapter.getItem(i)).setVisibleToUser(i == position);
            }
            // Indices follow the fragment order built in onViewCreatedImpl: 0 swipe, 1 collection
            // (trade tab), 2 dynamic (trend tab), 3 message, 4 profile. Each case selects one tab
            // and deselects the other four.
            switch (currentPage) {
                case 0:
                    tabMain.setSelected(true);
                    tabTrade.setSelected(false);
                    tabProfile.setSelected(false);
                    tabMessage.setSelected(false);
                    tabTrend.setSelected(false);
                    break;
                case 1:
                    tabMain.setSelected(false);
                    tabTrade.setSelected(true);
                    tabProfile.setSelected(false);
                    tabMessage.setSelected(false);
                    tabTrend.setSelected(false);
                    break;
                // Page 2 is the dynamic page, so opening it lights the trend tab and hides its
                // badge.
                case 2:
                    tabMain.setSelected(false);
                    tabTrade.setSelected(false);
                    tabProfile.setSelected(false);
                    tabMessage.setSelected(false);
                    tabTrend.setSelected(true);
                    dynamicDot.setVisibility(View.GONE);
                    break;
                // Opening the message page hides its badge; imMessageListener shows it again on
                // the next positive unread count.
                case 3:
                    tabMain.setSelected(false);
                    tabTrade.setSelected(false);
                    tabProfile.setSelected(false);
                    tabMessage.setSelected(true);
                    messageDot.setVisibility(View.GONE);
                    tabTrend.setSelected(false);
                    break;
                case 4:
                    tabMain.setSelected(false);
                    tabTrade.setSelected(false);
                    tabProfile.setSelected(true);
                    tabMessage.setSelected(false);
                    tabTrend.setSelected(false);
                    profileDot.setVisibility(View.GONE);
                    // For example, with "abc" stored, this runs action 2 with "abc", and onProcess
                    // posts it as certifyId. onGet clears the key on success, so later visits skip
                    // the query; a failed query leaves it for the next visit.
                    if (!TextUtils.isEmpty(AppPreferences.getString("last_certify_id"))) {
                        loadData(2, 2, AppPreferences.getString("last_certify_id"));
                    }
                    break;
            }
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * Maps each tab view to its pager index without animation. The highlight is left to
     * pageChangeListener. The trade tab is the one tab that logs no analytics event.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_tabs_main:
                    UMengUtils.onEvent("client_Marryu99_MainPage_view");
                    viewPager.setCurrentItem(0, false);
                    break;
                case R.id.tv_tabs_trade:
                    viewPager.setCurrentItem(1, false);
                    break;
                case R.id.tv_tabs_message:
                    UMengUtils.onEvent("client_Marryu99_ChatPage_view");
                    viewPager.setCurrentItem(3, false);
                    break;
                case R.id.tv_tabs_trend:
                    UMengUtils.onEvent("client_Marryu99_CommunityPage_view");
                    viewPager.setCurrentItem(2, false);
                    break;
                case R.id.tv_tabs_profile:
                    UMengUtils.onEvent("client_Marryu99_MinePage_view");
                    viewPager.setCurrentItem(4, false);
                    break;
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        //不可滑动退出
        setSlideable(false);
        setTitleStyle(1);
        setStatusBarEnabled(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_main, null);
    }

    /**
     * Undoes each registration made in onViewCreatedImpl, so the IM service, config service and
     * MsgCenter stop calling into listeners whose views are gone.
     */
    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        viewPager.removeOnPageChangeListener(pageChangeListener);
        imService.getObserver().removeListener(imMessageListener);
        MsgCenter.unregisterLocalReceiver(actionReceiver);
        if (configService != null) {
            configService.getObserver().removeListener(configChangedListener);
        }
    }

    /**
     * Failures of actions 1 and 2 end here with no reaction, bypassing the base class's failure
     * handling; other actions go to the base class.
     */
    @Override
    public void onFail(int action, int loadType, BaseObject result, Object... params) {
        if (action == 1 || action == 2) {

        } else {
            super.onFail(action, loadType, result, params);
        }
    }

    /**
     * Action 1: when the auth status has an empty pictureUrl, opens the head-photo page sliding in
     * from the bottom. Action 2: a successful query clears the stored certify id, so the profile
     * tab stops re-querying it, then calls loadUserDetail.
     */
    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        if (action == 1) {
            OnlineAuthStatusInfo authStatusInfo = (OnlineAuthStatusInfo) result;
            if (TextUtils.isEmpty(authStatusInfo.pictureUrl)) {
                LoginDetailHeadFragment headFragment = BaseUIFragment.newFragment(getActivity(), LoginDetailHeadFragment.class);
                headFragment.setAnimationType(AnimType.BOTTOM_TO_TOP);
                showFragment(headFragment);
            }
        }
        if (action == 2) {
            AppPreferences.putString("last_certify_id", "");
            loadUserDetail();
        }
    }

    /**
     * The back key must be pressed twice within 2 seconds to exit. The first press shows a toast,
     * sets backPressed and posts a reset 2000 ms later; a second press before the reset calls
     * exitApp and finishes the activity. A back ACTION_DOWN is always consumed, and every other
     * key returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (backPressed) {
                ((App) BaseApp.getContext()).exitApp();
                getActivity().finish();
            } else {
                // The toast is skipped when the activity is gone or finishing, but the flag is
                // still set.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Toast.makeText(getActivity(), "再按一次后退键退出程序", Toast.LENGTH_SHORT).show();
                }
                backPressed = true;
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressed = false;
                    }
                }, 2 * 1000);
            }
            return true;
        }
        return false;
    }

    /**
     * Actions 1 and 2 run without the base class's pre-action handling; other actions keep it.
     */
    @Override
    public void onPreAction(int action, int loadType) {
        if (action == 1 || action == 2) {

        } else {
            super.onPreAction(action, loadType);
        }
    }

    /**
     * Builds and posts the request for an action after the base class's processing. Action 1 asks
     * for the auth status with authenticationType "7". Action 2 needs a String certify id as its
     * first extra argument, the one loadData passes on the profile tab. Any other action returns
     * null.
     */
    @Override
    public BaseObject onProcess(int action, int loadType, Object... objects) {
        super.onProcess(action, loadType, objects);
        if (action == 1) {
            String url = OnlineService.buildUrl("/user/userAuthenticationStatus");
            ArrayList<KeyValuePair> params = getParams();
            params.add(new KeyValuePair("authenticationType", "7"));
            DataAcquirer<OnlineAuthStatusInfo> dataAcquirer = new DataAcquirer<>();
            return dataAcquirer.post(url, params, new OnlineAuthStatusInfo());
        } else if (action == 2) {
            String url = OnlineService.buildUrl("/realAuth/certifyOpenQuery");
            ArrayList<KeyValuePair> params = getParams();
            params.add(new KeyValuePair("certifyId", (String) objects[0]));
            DataAcquirer<OnlineDataInfo> dataAcquirer = new DataAcquirer<>();
            return dataAcquirer.post(url, params, new OnlineDataInfo());
        }
        return null;
    }

    /**
     * Order matters: the page-change listener is added before the adapter and the current item are
     * set, so the restored selection goes through the normal selection path, and the IM and config
     * listeners exist before loadConfig runs.
     */
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        updateService.checkVersion(true,null);
        tabMain.setOnClickListener(tabClickListener);
        tabTrade.setOnClickListener(tabClickListener);
        tabProfile.setOnClickListener(tabClickListener);
        tabMessage.setOnClickListener(tabClickListener);
        tabTrend.setOnClickListener(tabClickListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        pagerAdapter = new SimplePagerAdapter(getChildFragmentManager());
        // List order fixes the pager indices used by tabClickListener, onPageSelected, the tab
        // broadcast and the getItem(0) cast in actionReceiver; the creation order above does not
        // matter.
        List<BaseSubFragment> fragments = new ArrayList<>();

        MainSwipeFragment mainSwipeFragment = BaseUIFragment.newFragment(getContext(), MainSwipeFragment.class);
        mainSwipeFragment.setParent(getActivity(), this);

        MainMessageFragment messageFragment = BaseUIFragment.newFragment(getContext(), MainMessageFragment.class);
        messageFragment.setParent(getActivity(), this);

        MainCollectionFragment collectionFragment = BaseUIFragment.newFragment(getContext(), MainCollectionFragment.class);
        collectionFragment.setParent(getActivity(), this);

        MainProfileFragment profileFragment = BaseUIFragment.newFragment(getContext(), MainProfileFragment.class);
        profileFragment.setParent(getActivity(), this);

        MainDynamicFragment dynamicFragment = BaseUIFragment.newFragment(getContext(), MainDynamicFragment.class);
        dynamicFragment.setParent(getActivity(), this);

        fragments.add(mainSwipeFragment);
        fragments.add(collectionFragment);
        fragments.add(dynamicFragment);
        fragments.add(messageFragment);
        fragments.add(profileFragment);
        pagerAdapter.setFragments(fragments);
        // With five pages, a limit of 4 keeps every page alive whichever one is current.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        // Reapplies the stored page index. The tab highlight below follows the stored page.
        viewPager.setCurrentItem(currentPage);

        tabMain.setSelected(currentPage == 0);
        tabTrade.setSelected(currentPage == 1);
        tabProfile.setSelected(currentPage == 4);
        tabMessage.setSelected(currentPage == 3);
        tabTrend.setSelected(currentPage == 2);


        imService.getObserver().addListener(imMessageListener);

        configService.getObserver().addListener(configChangedListener);
        // the config fetched at login may have come before this listener: its pop-ups and the
        // dialog queue wait on a change
        loadConfig();

        // Each action added here has its own branch in actionReceiver; an action registered
        // without a branch is ignored there.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActionUtils.tabAction);
        filter.addAction(ActionUtils.editWechatAction);
        filter.addAction(ActionUtils.wechatCoinAction);
        filter.addAction(ActionUtils.dynamicCoinAction);
        filter.addAction(ActionUtils.profileCountAction);
        filter.addAction(ActionUtils.dialogShowAction);
        filter.addAction(ActionUtils.homeCountAction);
        MsgCenter.registerLocalReceiver(actionReceiver, filter);

        //显示系统通知打开提示
        showPushTipDialog();

        // Registers the custom IM message types and their view templates with RongIM each time the
        // view is created. The user-card and user-info templates get this fragment.
        RongIM.registerMessageType(GiftMessage.class);
        RongIM.getInstance().registerMessageTemplate(new GiftMessageProvider());

        RongIM.registerMessageType(InviteMessage.class);
        RongIM.getInstance().registerMessageTemplate(new InviteMessageProvider());

        RongIM.registerMessageType(NoticeMessage.class);
        RongIM.getInstance().registerMessageTemplate(new NoticeMessageProvider());

        RongIM.registerMessageType(UserCardMessage.class);
        RongIM.getInstance().registerMessageTemplate(new UserCardMessageProvider(this));

        RongIM.registerMessageType(UserInfoMessage.class);
        RongIM.getInstance().registerMessageTemplate(new UserInfoMessageProvider(this));
    }

    /**
     * True during the 2-second window after the first back press; onKeyDown exits the app if back
     * comes again before the posted reset clears it.
     */
    private boolean backPressed = false;

    /**
     * The unread count is the only callback that acts. For example, 150 shows "99", 5 shows "5",
     * and 0 or below hides the message badge.
     */
    private OnIMMessageListener imMessageListener = new OnIMMessageListener() {
        @Override
        public void onUnreadCountChanged(int count) {
            if (count > 0) {
                messageDot.setVisibility(View.VISIBLE);
                if (count > 99) {
                    messageDot.setText("99");
                } else {
                    messageDot.setText(count + "");
                }
            } else {
                messageDot.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceived(Message message, int i) {

        }

        @Override
        public void onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {

        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
        }

        @Override
        public void onConnected(String s) {

        }

        @Override
        public void onConnectionStatusChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {

        }
    };

    /**
     * Dispatches on the broadcast action; the dynamic, profile and home count branches use the
     * same badge rule as the unread count, with a missing count extra treated as 0.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals(ActionUtils.tabAction)) {
                // A broadcast without a "tab" extra moves to page 1, the collection page.
                int tab = intent.getIntExtra("tab", 1);
                viewPager.setCurrentItem(tab, false);
            } else if (intent != null && intent.getAction().equals(ActionUtils.editWechatAction)) {
                showWechatEditDialog();
                //检查完微信编辑后需要显示对划引导，
                DialogStackUtils.getInstance().showSwipeUserGuide();
            } else if (intent != null && intent.getAction().equals(ActionUtils.wechatCoinAction)) {
                // Page 0 is expected to be MainSwipeFragment; any exception from the cast or the
                // dialog call is printed and the broadcast is dropped.
                try {
                    MainSwipeFragment fragment = (MainSwipeFragment) pagerAdapter.getItem(0);
                    fragment.showDailySayHiDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (intent != null && intent.getAction().equals(ActionUtils.dynamicCoinAction)) {
                int count = intent.getIntExtra("count", 0);
                if (count > 0) {
                    dynamicDot.setVisibility(View.VISIBLE);
                    if (count > 99) {
                        dynamicDot.setText("99");
                    } else {
                        dynamicDot.setText(count + "");
                    }
                } else {
                    dynamicDot.setVisibility(View.GONE);
                }
            } else if (intent != null && intent.getAction().equals(ActionUtils.profileCountAction)) {
                int count = intent.getIntExtra("count", 0);
                if (count > 0) {
                    profileDot.setVisibility(View.VISIBLE);
                    if (count > 99) {
                        profileDot.setText("99");
                    } else {
                        profileDot.setText(count + "");
                    }
                } else {
                    profileDot.setVisibility(View.GONE);
                }
            } else if (intent != null && intent.getAction().equals(ActionUtils.dialogShowAction)) {
                // Shows the queued dialog with the highest priority, if there is one. dialogIndex
                // is captured so the dismiss callback removes that same entry, even if
                // higher-priority dialogs were queued while it was showing.
                final int dialogIndex = DialogStackUtils.getInstance().getHighestPriority();
                BaseDialogFragment fragment = DialogStackUtils.getInstance().getDialog(dialogIndex);
                if (fragment != null) {
                    fragment.setOnDismissListener(new BaseDialogFragment.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            //移除已经显示的对话框
                            DialogStackUtils.getInstance().removeDialog(dialogIndex);
                            //判断是否已经可以打开对划引导
                            DialogStackUtils.getInstance().showSwipeUserGuide();
                        }
                    });
                    fragment.show(MainFragment.this);
                }
            } else if (intent != null && intent.getAction().equals(ActionUtils.homeCountAction)) {
                int count = intent.getIntExtra("count", 0);
                if (count > 0) {
                    homeDot.setVisibility(View.VISIBLE);
                    if (count > 99) {
                        homeDot.setText("99");
                    } else {
                        homeDot.setText(count + "");
                    }
                } else {
                    homeDot.setVisibility(View.GONE);
                }
            }

        }
    };

    /**
     * Each config change tries to queue an activity pop-up. The swipe guide is requested only on
     * the first change, and only if a user id is present; configChecked is set even when the id
     * was empty, so this listener never asks again.
     */
    OnConfigChangedListener configChangedListener = new OnConfigChangedListener() {
        @Override
        public void onConfigChanged(OnlineConfigInfo config) {
            showActivityDialog();
            if (!configChecked && !TextUtils.isEmpty(getUserItem().userId)) {
                DialogStackUtils.getInstance().showSwipeUserGuide();
            }
            configChecked = true;
        }
    };

    private boolean configChecked = false;

    //弹出活动对话框，优先级为2
    private void showActivityDialog() {
        // While a pop-up waits at level 2, none replaces it: the next one comes with a later config change.
        if (configService.getConfig() == null || DialogStackUtils.getInstance().getDialog(DialogStackUtils.priorityLevel2) != null) {
            return;
        }
        final List<OnlineActivityInfo> activities = configService.getConfig().popActivities;
        if(activities.size()>0) {
            for (int i = 0; i < activities.size(); i++) {
                if(activities.get(i).popType!=1){
                    long time = AppPreferences.getLong("pref_activity"+activities.get(i).id);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date(time));
                    Calendar today = Calendar.getInstance();
                    today.setTime(new Date());
                    //如果已经显示过不需要再次显示
                    if(cal.get(Calendar.DAY_OF_MONTH)==today.get(Calendar.DAY_OF_MONTH)
                            &&cal.get(Calendar.MONTH)==today.get(Calendar.MONTH)){
                        continue;
                    }
                    // The time is recorded when the dialog is queued; the queued dialog is the one shown.
                    AppPreferences.putLong("pref_activity"+activities.get(i).id,System.currentTimeMillis());
                    // The loop index is copied to a final local so the click callback reads the
                    // same activity after the loop has ended.
                    final int index = i;
                    BaseDialogFragment fragment = DialogUtils.createActivityDialog(getActivity(), activities.get(i), new DialogFragment.OnDialogListener() {
                        @Override
                        public void onItemClick(DialogFragment<?> dialogFragment, int which) {
                            // Button 0 opens the activity's target; every button dismisses the
                            // dialog.
                            if (which == 0) {
                                if (activities.get(index).popType == 1) {
                                    InviteActivityFragment inviteActivityFragment = BaseUIFragment.newFragment(getActivity(), InviteActivityFragment.class);
                                    showFragment(inviteActivityFragment);
                                } else {
                                    HybirdUtils.handleUrl(MainFragment.this, activities.get(index).url);
                                }
                            }
                            dialogFragment.dismiss();
                        }
                    });
                    // Queuing does not show anything; the dialog appears only when a
                    // dialogShowAction broadcast picks it as the highest priority.
                    DialogStackUtils.getInstance().addDialog(DialogStackUtils.priorityLevel2, fragment);

                    break;
                }
            }
        }
    }

    //弹出微信编辑对话框：优先级为1
    private void showWechatEditDialog() {
        UMengUtils.onEvent("client_Marryu99_DataPage_WeChat_view");
        BaseDialogFragment fragment = DialogUtils.createWxEditDialog(getActivity());
        DialogStackUtils.getInstance().addDialog(DialogStackUtils.priorityLevel1, fragment);
    }


    //显示系统通知打开提示
    private void showPushTipDialog() {
        // The tip is considered only while notifications are disabled for the app, and at most
        // once per calendar day, comparing day, month and year of the stored time.
        NotificationManagerCompat manager=NotificationManagerCompat.from(getActivity());
        if(!manager.areNotificationsEnabled()) {
            long time = AppPreferences.getLong("pref_push_tip");
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(time));
            Calendar today = Calendar.getInstance();
            today.setTime(new Date());
            //如果已经显示过不需要再次显示
            if (cal.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)
                    && cal.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                    && cal.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                return;
            }
            BaseDialogFragment fragment=DialogUtils.createMessageDialog(getActivity(), "开启通知", "开启", "取消", "九九之恋邀请你开启通知，及时接收TA的消息和评论，不要错过哦~", new DialogFragment.OnDialogListener() {
                @Override
                public void onItemClick(DialogFragment<?> fragment, int which) {
                    // The dialog is dismissed before the button is handled. Button 0 opens the
                    // system app-details screen for this package so the user can enable
                    // notifications; if the fragment has lost its activity, nothing opens.
                    fragment.dismiss();
                    if (which == 0) {
                        if (getActivity() == null) {
                            return;
                        }
                        Intent settingsIntent = new Intent();
                        settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        settingsIntent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        startActivity(settingsIntent);
                    }
                }
            });
            // The time is stored when the tip is queued, so a tip that never reaches the screen
            // still counts as today's.
            DialogStackUtils.getInstance().addDialog(DialogStackUtils.priorityLevel5, fragment);
            AppPreferences.putLong("pref_push_tip",System.currentTimeMillis());
        }
    }

}
