/*
 * Shows article categories as pager pages under a banner carousel. onViewCreatedImpl starts a
 * load. For action 1, onProcess posts to the category endpoint and onGet passes the result to
 * showCategories; onProcess hands every other action to UIFragment. showCategories builds one
 * ArticalItemFragment per category, a clickable tab strip when there are at least two categories,
 * and the banner images with their links. It then ties tab taps and page changes together through
 * addTabs and highlightTab.
 */
package com.sollenia.marriage.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.adapter.SimplePagerAdapter;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.artical.ArticalItemFragment;
import com.sollenia.marriage.bean.BannerItem;
import com.sollenia.marriage.bean.OnlineArticalCategoryList;
import com.sollenia.marriage.utils.HybirdUtils;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.widgets.banner.BannerView;
import com.sollenia.marriage.widgets.banner.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class MainContentFragment extends UIFragment {
    @AttachViewId(R.id.cv_card)
    View cardView;

    @AttachViewId(R.id.rl_banner)
    BannerView bannerView;

    @AttachViewId(R.id.viewpager)
    ViewPager viewPager;

    @AttachViewId(R.id.ll_tab)
    LinearLayout tabLayout;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setStatusBarEnabled(false);
        setTitleStyle(1);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_main_content, null);
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result) {
        super.onGet(action, loadType, result);
        if (action == 1) {
            showCategories((OnlineArticalCategoryList) result);
        }
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... args) {
        BaseObject result = null;
        if (action == 1) {
            String path = OnlineService.buildUrl("article/articleCategory");
            ArrayList params = getParams();
            DataAcquirer<OnlineArticalCategoryList> acquirer = new DataAcquirer<>();
            OnlineArticalCategoryList output = acquirer.post(path, params, new OnlineArticalCategoryList());
            result = output;
        } else {
            result = super.onProcess(action, loadType, args);
        }
        return result;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The first argument, 1, matches the action value that onProcess and onGet test for the
        // category request.
        loadData(1, 1);
    }

    private void showCategories(final OnlineArticalCategoryList categories) {
        List<Fragment> list = new ArrayList<>();
        ArticalItemFragment fragment1 = null;
        // Each page gets its category id, and only the first page is flagged isSuggest. An empty
        // category list yields no pages.
        if (categories.categories.size() > 0) {
            for (int i = 0; i < categories.categories.size(); i++) {
                fragment1 = newFragment(getActivity(), ArticalItemFragment.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSuggest", i == 0);
                bundle.putString("categoryId", categories.categories.get(i).categoryId);
                fragment1.setArguments(bundle);
                list.add(fragment1);
            }
        }
        // With one category or none, the strip is hidden and addTabs is not called.
        if (categories.categories.size() > 1) {
            tabLayout.setVisibility(View.VISIBLE);
            addTabs(categories.categories);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
        //显示banner
        if (categories.banners.size() > 0) {
            cardView.setVisibility(View.VISIBLE);
            // Image URLs are collected in the same order as categories.banners. That lets the
            // click position below index straight back into that list to find the link.
            List<String> banners = new ArrayList<>();
            for (int i = 0; i < categories.banners.size(); i++) {
                banners.add(categories.banners.get(i).imageUrl);
            }
            bannerView.setImages(banners).setOnBannerListener(new OnBannerListener() {
                @Override
                public void onBannerClick(int position) {
                    BannerItem bannerItem = categories.banners.get(position);
                    HybirdUtils.handleUrl(MainContentFragment.this, bannerItem.linkUrl);
                }
            }).start();
        } else {
            cardView.setVisibility(View.GONE);
        }

        SimplePagerAdapter adapter = new SimplePagerAdapter<>(getChildFragmentManager());
        adapter.setFragments(list);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                highlightTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Keeping as many offscreen pages as there are categories keeps every category page built.
        // ViewPager treats a limit below 1, as with no categories, as 1.
        viewPager.setOffscreenPageLimit(list.size());
        // Page 0's tab is highlighted directly because setting the page already shown does not
        // fire onPageSelected.
        viewPager.setCurrentItem(0);
        highlightTab(0);
    }

    /**
     * Rebuilds the strip from scratch on each call, so tabs never pile up across reloads. Every
     * tab shares one layout params with 10dp side margins. Each click listener captures its own
     * copy of i, so tab i opens page i.
     */
    private void addTabs(List<OnlineArticalCategoryList.ArticalCategory> categories) {
        tabLayout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = params.rightMargin = UIUtils.dip2px(10);
        for (int i = 0; i < categories.size(); i++) {
            View tabView = View.inflate(getActivity(), R.layout.layout_artical_tab, null);
            TextView textView = (TextView) tabView.findViewById(R.id.tv_tab_name);
            textView.setText(categories.get(i).categoryName);
            final int index = i;
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index, true);
                }
            });
            tabLayout.addView(tabView, params);
        }
    }

    /**
     * Shows the marker image on the tab whose position equals index and hides the others with
     * INVISIBLE. INVISIBLE keeps their space, so the tabs do not shift. An index past the last tab
     * leaves all markers hidden.
     */
    private void highlightTab(int index) {
        if (tabLayout != null) {
            View tabView;
            for (int i = 0; i < tabLayout.getChildCount(); i++) {
                tabView = tabLayout.getChildAt(i);
                tabView.findViewById(R.id.iv_tab_img).setVisibility(index == i ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }
}
