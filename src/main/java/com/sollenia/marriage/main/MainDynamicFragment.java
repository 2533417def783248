/*
 * Hosts a three-page pager: MainContentFragment's article view at 0, and two DynamicItemFragment
 * feeds at 1 and 2 that differ only in mType "0" and "1". Header taps move the pager, and pager
 * moves restyle the header through selectTab. Any load other than ACTION_UPDATE_HEAD posts to the
 * notice-count endpoint, and onGet turns a positive count into a tappable banner that opens the
 * review list. Header buttons also open the publish screen, or the head-photo prompt when the
 * config blocks publishing, and the user's own dynamic list.
 */
package com.sollenia.marriage.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.adapter.SimplePagerAdapter;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineCountInfo;
import com.sollenia.marriage.community.DynamicItemFragment;
import com.sollenia.marriage.community.DynamicPublishFragment;
import com.sollenia.marriage.community.MyDynamicListFragment;
import com.sollenia.marriage.community.ReviewListFragment;
import com.sollenia.marriage.utils.ActionUtils;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.utils.UMengUtils;

import java.util.ArrayList;
import java.util.List;

public class MainDynamicFragment extends UIFragment implements View.OnClickListener {

    @AttachViewId(R.id.viewpager)
    ViewPager viewPager;
    /**
     * Keeps the header in step with the page, whether the page changed by swipe, tab tap or
     * setCurrentPage.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    @AttachViewId(R.id.tv_tab_all)
    TextView allTabText;
    @AttachViewId(R.id.tv_tab_vip)
    TextView vipTabText;
    @AttachViewId(R.id.iv_tab_all)
    ImageView allTabIcon;
    @AttachViewId(R.id.iv_tab_vip)
    ImageView vipTabIcon;
    @AttachViewId(R.id.tv_tab_artical)
    TextView articalTabText;
    @AttachViewId(R.id.iv_tab_artical)
    ImageView articalTabIcon;
    @AttachViewId(R.id.rl_review_count)
    View reviewCountLayout;
    @AttachViewId(R.id.tv_review_count)
    TextView reviewCountText;

    /**
     * The index follows page order, not the order of the header fields: 0 is the article tab, 1
     * the all tab and 2 the vip tab. The chosen tab gets text size 20 and the others 16. The last
     * branch is a plain else, so any index other than 0 or 1 highlights the vip tab.
     */
    private void selectTab(int index) {
        if (index == 0) {
            allTabText.setSelected(false);
            vipTabText.setSelected(false);
            articalTabText.setSelected(true);

            allTabIcon.setVisibility(View.GONE);
            vipTabIcon.setVisibility(View.GONE);
            articalTabIcon.setVisibility(View.VISIBLE);
            allTabText.setTextSize(16);
            vipTabText.setTextSize(16);
            articalTabText.setTextSize(20);
        } else if (index == 1) {
            allTabText.setSelected(true);
            vipTabText.setSelected(false);
            articalTabText.setSelected(false);

            allTabIcon.setVisibility(View.VISIBLE);
            vipTabIcon.setVisibility(View.GONE);
            articalTabIcon.setVisibility(View.GONE);
            allTabText.setTextSize(20);
            vipTabText.setTextSize(16);
            articalTabText.setTextSize(16);
        } else {
            allTabText.setSelected(false);
            vipTabText.setSelected(true);
            articalTabText.setSelected(false);

            allTabIcon.setVisibility(View.GONE);
            vipTabIcon.setVisibility(View.VISIBLE);
            articalTabIcon.setVisibility(View.GONE);
            allTabText.setTextSize(16);
            vipTabText.setTextSize(20);
            articalTabText.setTextSize(16);
        }
    }

    @Override
    public void onClick(View v) {
        // The cases map header views to page indices in the order built in onViewCreatedImpl.
        // Reordering fragmentList means changing these numbers and selectTab together.
        switch (v.getId()) {
            case R.id.tv_tab_all:
                viewPager.setCurrentItem(1, true);
                break;
            case R.id.tv_tab_vip:
                UMengUtils.onEvent("client_Marryu99_CommunityLikePage_click");
                viewPager.setCurrentItem(2, true);
                break;
            case R.id.tv_tab_artical:
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.tv_publish_trends:
                UMengUtils.onEvent("client_Marryu99_CommunityPage_Release_click");
                // A missing config counts as not blocked, so the publish screen opens.
                if (getConfig() != null && getConfig().isPubDynamicBlocked()) {
                    showHeadAuth();
                } else {
                    showFragment(newFragment(getActivity(), DynamicPublishFragment.class));
                }
                break;
            case R.id.iv_dynamic_message:
                showFragment(newFragment(getActivity(), MyDynamicListFragment.class));
                break;
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_main_trends, null);
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        if (action == ACTION_UPDATE_HEAD) {
            return;
        }
        // The cast holds because onProcess returns an OnlineCountInfo for every other action.
        OnlineCountInfo onlineCountInfo = (OnlineCountInfo) result;
        // With a positive count, the banner shows the number followed by a text suffix. Tapping it
        // hides the banner first and then opens the review list. The listener is replaced on each
        // load, so only the latest one runs. A count of zero or less hides the banner.
        if (onlineCountInfo.count > 0) {
            reviewCountLayout.setVisibility(View.VISIBLE);
            reviewCountText.setText(onlineCountInfo.count + "条新消息");
            reviewCountLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reviewCountLayout.setVisibility(View.GONE);
                    showFragment(newFragment(getActivity(), ReviewListFragment.class));
                }
            });
            // The same count is passed on through ActionUtils each time it is positive.
            ActionUtils.broadcastDynamicCoin(onlineCountInfo.count);
        } else {
            reviewCountLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... args) {
        // The head-photo upload of the publish prompt goes to UIFragment; every other load fetches
        // the new-notice count.
        if (action == ACTION_UPDATE_HEAD) {
            return super.onProcess(action, loadType, args);
        }
        String path = OnlineService.buildUrl("dynamic/dynamicNoticeNewCount");
        ArrayList params = getParams();
        DataAcquirer<OnlineCountInfo> acquirer = new DataAcquirer<>();
        return acquirer.post(path, params, new OnlineCountInfo());
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        viewPager.addOnPageChangeListener(pageChangeListener);

        SimplePagerAdapter adapter = new SimplePagerAdapter<>(getChildFragmentManager());
        List<Fragment> fragmentList = new ArrayList<>();
        DynamicItemFragment fragmentAll = newFragment(getActivity(), DynamicItemFragment.class);
        fragmentAll.mType = "0";
        DynamicItemFragment fragmentVip = newFragment(getActivity(), DynamicItemFragment.class);
        fragmentVip.mType = "1";
        // The article page comes first, which is why the article tab maps to index 0 in onClick
        // and selectTab.
        fragmentList.add(newFragment(getActivity(), MainContentFragment.class));
        fragmentList.add(fragmentAll);
        fragmentList.add(fragmentVip);
        adapter.setFragments(fragmentList);
        viewPager.setAdapter(adapter);
        // With three pages, a limit of 3 keeps every page built, so none is recreated when
        // switching.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);

        view.findViewById(R.id.tv_tab_all).setOnClickListener(this);
        view.findViewById(R.id.tv_tab_vip).setOnClickListener(this);
        view.findViewById(R.id.tv_tab_artical).setOnClickListener(this);
        view.findViewById(R.id.tv_publish_trends).setOnClickListener(this);
        view.findViewById(R.id.iv_dynamic_message).setOnClickListener(this);
        loadDefaultData(2);
    }

    /**
     * The index follows page order: 0 articles, 1 all, 2 vip. The move animates, and
     * onPageSelected then restyles the header. viewPager is only usable once the view has been
     * created, so calls must come after onViewCreatedImpl.
     */
    public void setCurrentPage(int index) {
        viewPager.setCurrentItem(index, true);
    }
}
