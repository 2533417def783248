/*
 * Builds the home "recommend" tab: a two-page ViewPager of RecommendItemFragment (type "0" for all
 * users, type "1" for the VIP area), a horizontal strip of top users, and a say-hi button. Tab
 * clicks move the pager, and the page listener restyles the tabs, so both paths go through
 * updateTabs. The strip is loaded through the framework pipeline, where onProcess posts to
 * user/topUserList and onGet fills or hides the strip. Two stored timestamps control the say-hi
 * features: "say_hi" hides the button for an hour, and "say_hi_dialog" queues the say-hi dialog at
 * most once per calendar day.
 */
package com.sollenia.marriage.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.adapter.SimplePagerAdapter;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.MsgCenter;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineConfigInfo;
import com.sollenia.marriage.bean.OnlineMarryUserInfo;
import com.sollenia.marriage.bean.OnlineUserListInfo;
import com.sollenia.marriage.modules.SayHiUserDialog;
import com.sollenia.marriage.user.MarriageUserFragment;
import com.sollenia.marriage.utils.DialogStackUtils;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.utils.UMengUtils;
import com.sollenia.marriage.widgets.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 新 首页-首页
 */
@SuppressWarnings("unchecked")
public class MainRecommendFragment extends UIFragment implements OnClickListener {

    /**
     * Holds the two recommend pages; position 0 is "all" and position 1 is the VIP area, matching
     * updateTabs and onClick.
     */
    @AttachViewId(R.id.view_pager)
    ViewPager pager;

    //全部
    @AttachViewId(R.id.tv_tab_all)
    TextView tabAllText;

    //VIP专区
    @AttachViewId(R.id.tv_tab_vip)
    TextView tabVipText;

    @AttachViewId(R.id.iv_tab_all)
    ImageView tabAllIcon;

    @AttachViewId(R.id.iv_tab_vip)
    ImageView tabVipIcon;

    @AttachViewId(R.id.iv_hi)
    View hiView;

    //推荐好友
    @AttachViewId(R.id.ll_recommend)
    LinearLayout recommendLayout;

    @AttachViewId(R.id.hs_recommend)
    View recommendScroll;

    /**
     * Only page selection matters here; it keeps the tab styling in step with swipes as well as
     * tab clicks.
     */
    private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            updateTabs(position);
        }
    };

    private BroadcastReceiver hiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * 显示申请推荐的fragment
     */
    private void showApplyDialog() {
        // The apply dialog is shown with this fragment as its host.
        DialogUtils.createRecommendApplyDialog(getActivity()).show(this);
    }

    private void updateHiVisibility() {
        // Compares now with the "say_hi" timestamp and hides the button while less than an hour
        // has passed.
        long saveTime = AppPreferences.getLong("say_hi");

        //如果本小时内,则不显示对应的控件
        if (System.currentTimeMillis() - saveTime < (1000 * 60 * 60)) {
            hiView.setVisibility(View.GONE);
            // getAnimation() returns null when no animation is attached, and the try keeps that
            // case from escaping.
            try {
                hiView.getAnimation().cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检查是否需要每日一招呼
     */
    public void checkDailyHi() {
        // Uses the "say_hi_dialog" timestamp. For example, a time saved at 23:50 on the 5th
        // differs in day from 00:10 on the 6th, so the dialog is queued although only 20 minutes
        // have passed.
        long saveTime = AppPreferences.getLong("say_hi_dialog");
        Calendar c1 = Calendar.getInstance();
        c1.setTime(new Date(saveTime));
        Calendar c2 = Calendar.getInstance();
        c2.setTime(new Date());
        LogUtil.debug("showHiByDay", c1.get(Calendar.DAY_OF_MONTH) + "");
        LogUtil.debug("showHiByDay", c2.get(Calendar.DAY_OF_MONTH) + "");
        LogUtil.debug("showHiByDay", c1.get(Calendar.MONTH) + "");
        LogUtil.debug("showHiByDay", c2.get(Calendar.MONTH) + "");

        // Day of month, month and year are compared; the stored time is rewritten only when the
        // dialog is queued.
        if (c1.get(Calendar.DAY_OF_MONTH) != c2.get(Calendar.DAY_OF_MONTH)
                || c1.get(Calendar.MONTH) != c2.get(Calendar.MONTH)
                || c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR)) {
            showSayHiDialog(true);
            AppPreferences.putLong("say_hi_dialog", System.currentTimeMillis());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_all: //全部
                // Page changes go through the pager, whose listener then calls updateTabs.
                pager.setCurrentItem(0, true);
                break;
            case R.id.tv_tab_vip://VIP专区
                UMengUtils.onEvent("client_Marryu99_MainPage_VIPPlatform_view");
                pager.setCurrentItem(1, true);
                break;
            case R.id.tv_apply://申请推荐
                UMengUtils.onEvent("client_Marryu99_MainPage_ApplyRecommend_click");
                showApplyDialog();
                break;
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        // Unlike the profile tab, the status bar is tinted here, using the gradient drawable.
        setStatusBarEnabled(R.drawable.bg_shape_gradient);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_main_recommend, null);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Unregisters the otherwise empty hiReceiver when the fragment is destroyed.
        MsgCenter.unregisterLocalReceiver(hiReceiver);
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        // Every action's result is cast to the user-list type, since onProcess only ever fetches
        // that list.
        OnlineUserListInfo info = (OnlineUserListInfo) result;
        // An empty list hides the whole scroll strip, so no empty strip is left on screen.
        if (info.userList.size() > 0) {
            recommendScroll.setVisibility(View.VISIBLE);
            showRecommendUsers(info.userList);
        } else {
            recommendScroll.setVisibility(View.GONE);
        }
    }

    /**
     * Empty on purpose: the base pre-action step is skipped for every load of this fragment.
     */
    @Override
    public void onPreAction(int action, int loadType) {
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... ext) {
        // The action is ignored, so every load posts to user/topUserList with only the base
        // parameters.
        super.onProcess(action, loadType, ext);
        String url = OnlineService.buildUrl("user/topUserList");
        DataAcquirer<OnlineUserListInfo> acquirer = new DataAcquirer<OnlineUserListInfo>();
        ArrayList<KeyValuePair> params = getParams();
        return acquirer.post(url, params, new OnlineUserListInfo());
    }

    @Override
    public void onViewCreatedImpl(View v, Bundle savedInstanceState) {
        super.onViewCreatedImpl(v, savedInstanceState);

        pager.addOnPageChangeListener(pageChangeListener);
        // Child fragment manager, so the pages are owned by this fragment rather than the
        // activity.
        SimplePagerAdapter<RecommendItemFragment> adapter
                = new SimplePagerAdapter<RecommendItemFragment>(getChildFragmentManager());

        ArrayList<RecommendItemFragment> fragments = new ArrayList<RecommendItemFragment>();
        RecommendItemFragment daily = newFragment(getActivity(),
                RecommendItemFragment.class);
        // mType is set directly on each page before it is attached; "0" marks the all-users page
        // and "1" the VIP page.
        daily.mType = "0";

        RecommendItemFragment vipArea = newFragment(getActivity(),
                RecommendItemFragment.class);
        vipArea.mType = "1";

        fragments.add(daily);
        fragments.add(vipArea);
        adapter.setFragments(fragments);
        pager.setAdapter(adapter);

        // The initial tab state is set directly rather than left to the page listener.
        tabAllText.setSelected(true);
        pager.setCurrentItem(0);
        v.findViewById(R.id.tv_tab_all).setOnClickListener(this);
        v.findViewById(R.id.tv_tab_vip).setOnClickListener(this);
        v.findViewById(R.id.tv_apply).setOnClickListener(this);

        v.findViewById(R.id.iv_hi).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSayHiDialog(false);
                UMengUtils.onEvent("client_Marryu99_MainPage_Hi_click");
            }
        });

        // Runs before the animation starts below, so a button hidden for the hour is already gone
        // when it begins.
        updateHiVisibility();
        //每日一招呼
        if (!TextUtils.isEmpty(getUserItem().userId)) {
            checkDailyHi();
        }

        //动画
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_hello);
        hiView.startAnimation(animation);

        // First strip load; setVisibleToUser repeats it whenever the tab becomes visible again
        // after setup.
        loadDefaultData(2);
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        // isInited() guards the load, so nothing is loaded when visibility changes before setup.
        if (visible && isInited()) {
            loadDefaultData(2);
        }
    }

    private void updateTabs(int index) {
        // Only index 0 counts as "all"; any other index styles the VIP tab. Selected text is 20sp
        // and unselected text is 15sp.
        if (index == 0) {
            tabAllText.setSelected(true);
            tabVipText.setSelected(false);
            tabAllIcon.setVisibility(View.VISIBLE);
            tabVipIcon.setVisibility(View.GONE);
            tabAllText.setTextSize(20f);
            tabVipText.setTextSize(15f);
        } else {
            tabAllText.setSelected(false);
            tabVipText.setSelected(true);
            tabAllIcon.setVisibility(View.GONE);
            tabVipIcon.setVisibility(View.VISIBLE);
            tabAllText.setTextSize(15f);
            tabVipText.setTextSize(20f);
        }
    }

    /**
     * With no config, or when isSayHelloBlocked() is false, the say-hi dialog is shown; otherwise
     * head auth is shown.
     */
    private void showSayHiDialog(boolean byQueue) {
        //根据配置项决定一招呼的弹窗
        if (getConfig() == null || !getConfig().isSayHelloBlocked()) {
            SayHiUserDialog dialog = DialogUtils.createSayHiUserDialog(getActivity(),
                    new DialogUtils.SayHiListener() {
                        @Override
                        public void onGreetingSent(DialogFragment dialog, boolean success,
                                                   OnlineConfigInfo.GreetingInfo info) {
                            if (success) {
                                // The entrance animation, if still attached, is cancelled before
                                // clearing, and the button is then hidden.
                                if (hiView.getAnimation() != null) {
                                    hiView.getAnimation().cancel();
                                }
                                hiView.clearAnimation();
                                hiView.setVisibility(View.GONE);
                            }
                        }
                    });

            // The daily check passes true, so the dialog joins the dialog stack at priority level
            // 4. The button passes false and shows it at once.
            if (byQueue) {
                DialogStackUtils.getInstance()
                        .addDialog(DialogStackUtils.priorityLevel4, dialog);
            } else {
                dialog.show(this);
            }
        } else {
            showHeadAuth();
        }
    }

    private void showRecommendUsers(List<OnlineMarryUserInfo> users) {
        // Old items are cleared first, so repeated loads replace the strip instead of appending to
        // it.
        recommendLayout.removeAllViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Every item gets an 18dp left margin from one shared params object.
        params.leftMargin = UIUtils.dip2px(18.0F);

        for (int i = 0; i < users.size(); i++) {
            final OnlineMarryUserInfo user = users.get(i);
            View itemView = View.inflate(getActivity(), R.layout.layout_home_recommend_item, null);

            ImageView headView = (ImageView) itemView.findViewById(R.id.iv_head);
            TextView nameText = (TextView) itemView.findViewById(R.id.tv_name);
            TextView descText = (TextView) itemView.findViewById(R.id.tv_desc);

            ImageFetcher.getInstance().display(user.headPhoto,
                    new RoundedBitmapDisplayer(headView, UIUtils.dip2px(8.0F)),
                    R.drawable.default_user);
            nameText.setText(user.nickName);
            String description = user.age + "岁";
            descText.setText(description);

            // The last item gets a copy with an extra 18dp right margin, so items already added
            // keep the original. For example, with three users, items 0 and 1 share the original
            // and item 2 has both margins.
            if (i == users.size() - 1) {
                params = new LinearLayout.LayoutParams(params);
                params.rightMargin = UIUtils.dip2px(18.0F);
            }

            recommendLayout.addView(itemView, params);

            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MarriageUserFragment fragment = newFragment(
                            getActivity(), MarriageUserFragment.class);
                    Bundle bundle = new Bundle();
                    // The user object captured for this item is passed under "marriage_info" as
                    // the detail screen's arguments.
                    bundle.putSerializable("marriage_info", user);
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                }
            });
        }
    }
}
