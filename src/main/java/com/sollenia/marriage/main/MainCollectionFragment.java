/*
 * Shows three LikeListFragment pages in a swipeable pager: like-me, my-like and look-me. Above the
 * pager is a header row of tabs with count badges. onViewCreatedImpl builds the pages, which
 * differ only in likeType, links tab taps to pager moves and pager moves to selectTab, and starts
 * a load. onProcess posts to the like-count endpoint, and onGet fills the three badges from the
 * OnlineLikeCountInfo it gets back. The tab order, the page order and the switch cases in onClick
 * and selectTab all share one order: 0, 1, 2.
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
import com.sollenia.marriage.bean.OnlineLikeCountInfo;
import com.sollenia.marriage.like.LikeListFragment;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.utils.UMengUtils;

import java.util.ArrayList;
import java.util.List;

public class MainCollectionFragment extends UIFragment implements View.OnClickListener {
    @AttachViewId(R.id.viewpager)
    ViewPager viewPager;
    @AttachViewId(R.id.tv_likeme)
    TextView likeMeText;
    @AttachViewId(R.id.iv_likeme)
    ImageView likeMeIcon;
    @AttachViewId(R.id.tv_my_like)
    TextView myLikeText;
    @AttachViewId(R.id.iv_my_like)
    ImageView myLikeIcon;
    @AttachViewId(R.id.tv_mylike_count)
    TextView myLikeCountText;
    @AttachViewId(R.id.tv_likeme_count)
    TextView likeMeCountText;
    @AttachViewId(R.id.tv_look_me)
    TextView lookMeText;
    @AttachViewId(R.id.iv_look_me)
    ImageView lookMeIcon;
    @AttachViewId(R.id.tv_lookme_count)
    TextView lookMeCountText;

    /**
     * Only onPageSelected does anything. Whether the page changes by a swipe or by a tab tap
     * through setCurrentItem, it restyles the header so the tabs follow the visible page.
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

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_main_collection, null);
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);

        // The cast relies on onProcess returning an OnlineLikeCountInfo, which it does for every
        // action. Each badge follows the same rule: a count above 99 shows "99+", 1 to 99 shows
        // the number, and zero or less hides the badge. For example, 150 gives "99+" and 7 gives
        // "7".
        OnlineLikeCountInfo onlineCountInfo = (OnlineLikeCountInfo) result;
        if (onlineCountInfo.likeMeNewCount > 0) {
            if (onlineCountInfo.likeMeNewCount > 99) {
                likeMeCountText.setText("99+");
            } else {
                likeMeCountText.setText(onlineCountInfo.likeMeNewCount + "");
            }
            likeMeCountText.setVisibility(View.VISIBLE);
        } else {
            likeMeCountText.setVisibility(View.GONE);
        }

        if (onlineCountInfo.likeMeCount > 0) {
            if (onlineCountInfo.likeMeCount > 99) {
                myLikeCountText.setText("99+");
            } else {
                myLikeCountText.setText(onlineCountInfo.likeMeCount + "");
            }
            myLikeCountText.setVisibility(View.VISIBLE);
        } else {
            myLikeCountText.setVisibility(View.GONE);
        }

        if (onlineCountInfo.lookMeNewCount > 0) {
            if (onlineCountInfo.lookMeNewCount > 99) {
                lookMeCountText.setText("99+");
            } else {
                lookMeCountText.setText(onlineCountInfo.lookMeNewCount + "");
            }
            lookMeCountText.setVisibility(View.VISIBLE);
        } else {
            lookMeCountText.setVisibility(View.GONE);
        }
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... params) {
        super.onProcess(action, loadType, params);
        // Every action fetches the same count data. The OnlineLikeCountInfo built here is the type
        // onGet casts its result to, so the two must change together.
        String path = OnlineService.buildUrl("userLike/likeUserCount");
        DataAcquirer<OnlineLikeCountInfo> acquirer = new DataAcquirer<>();
        return acquirer.post(path, getParams(), new OnlineLikeCountInfo());
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        viewPager.addOnPageChangeListener(pageChangeListener);

        // The list order fixes the page indices that onClick and selectTab rely on: like-me at 0,
        // my-like at 1 and look-me at 2.
        SimplePagerAdapter adapter = new SimplePagerAdapter<>(getChildFragmentManager());
        List<Fragment> fragmentList = new ArrayList<>();
        LikeListFragment likeMeFragment = newFragment(getActivity(), LikeListFragment.class);
        likeMeFragment.likeType = LikeListFragment.TYPE_LIKE_ME;
        LikeListFragment myLikeFragment = newFragment(getActivity(), LikeListFragment.class);
        myLikeFragment.likeType = LikeListFragment.TYPE_MY_LIKE;
        LikeListFragment lookMeFragment = newFragment(getActivity(), LikeListFragment.class);
        lookMeFragment.likeType = LikeListFragment.TYPE_LOOK_ME;
        fragmentList.add(likeMeFragment);
        fragmentList.add(myLikeFragment);
        fragmentList.add(lookMeFragment);
        adapter.setFragments(fragmentList);
        viewPager.setAdapter(adapter);
        // Only the first tab's text is marked selected here. Icons and text sizes keep whatever
        // the layout sets until a page change calls selectTab.
        likeMeText.setSelected(true);

        loadDefaultData(2);

        view.findViewById(R.id.rl_likeme).setOnClickListener(this);
        view.findViewById(R.id.rl_mylike).setOnClickListener(this);
        view.findViewById(R.id.rl_look_me).setOnClickListener(this);
        // With three pages, a limit of 2 keeps every page alive on either side of the current one,
        // so switching tabs never rebuilds a list.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onClick(View v) {
        // Each tap logs an analytics event and smooth-scrolls to the matching page. The
        // onPageSelected that follows does the restyling, so none is done here. Tapping the tab
        // already shown fires no selection callback and changes nothing.
        switch (v.getId()) {
            case R.id.rl_likeme:
                UMengUtils.onEvent("client_Marryu99_LikeMePage_view");
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.rl_mylike:
                UMengUtils.onEvent("client_Marryu99_ILikePage_view");
                viewPager.setCurrentItem(1, true);
                break;
            case R.id.rl_look_me:
                UMengUtils.onEvent("client_Marryu99_SawMePage_view");
                viewPager.setCurrentItem(2, true);
                break;
        }
    }

    /**
     * Highlights one tab: its text is marked selected, its icon shown and its text set to size 20,
     * against 16 for the others. It then hides that tab's count badge, which stays hidden until
     * the next onGet shows it again. An index outside 0 to 2 leaves the header untouched.
     */
    private void selectTab(int index) {
        if (index == 0) {
            likeMeText.setSelected(true);
            myLikeText.setSelected(false);
            lookMeText.setSelected(false);

            likeMeIcon.setVisibility(View.VISIBLE);
            myLikeIcon.setVisibility(View.GONE);
            lookMeIcon.setVisibility(View.GONE);
            likeMeText.setTextSize(20);
            myLikeText.setTextSize(16);
            lookMeText.setTextSize(16);

            likeMeCountText.setVisibility(View.GONE);
        } else if (index == 1) {
            likeMeText.setSelected(false);
            myLikeText.setSelected(true);
            lookMeText.setSelected(false);

            likeMeIcon.setVisibility(View.GONE);
            myLikeIcon.setVisibility(View.VISIBLE);
            lookMeIcon.setVisibility(View.GONE);
            likeMeText.setTextSize(16);
            myLikeText.setTextSize(20);
            lookMeText.setTextSize(16);

            myLikeCountText.setVisibility(View.GONE);
        } else if (index == 2) {
            likeMeText.setSelected(false);
            myLikeText.setSelected(false);
            lookMeText.setSelected(true);

            likeMeIcon.setVisibility(View.GONE);
            myLikeIcon.setVisibility(View.GONE);
            lookMeIcon.setVisibility(View.VISIBLE);
            likeMeText.setTextSize(16);
            myLikeText.setTextSize(16);
            lookMeText.setTextSize(20);

            lookMeCountText.setVisibility(View.GONE);
        }
    }
}
