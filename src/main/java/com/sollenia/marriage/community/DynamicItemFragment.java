/*
 * Shows a paged, pull-to-refresh feed of dynamic posts: either the user's own list or the
 * liked-users list, depending on mType. Loading goes through loadData with ACTION_LOAD_USER.
 * onProcess posts to the matching endpoint with lastId as the cursor, and onGet replaces the list
 * (loadType 1) or appends to it, then advances lastId and switches between the list and an
 * empty-state view. When the last item becomes visible the next page loads while hasMore holds,
 * and pull-to-refresh, friend-data changes and a local collection-refresh broadcast all restart
 * from the first page through onRefreshLoad. The inner adapter binds each row to a DynamicItemView
 * and routes its request, block and delete callbacks back to this fragment.
 */
package com.sollenia.marriage.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.adapter.SingleRecycleViewAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.holder.HashViewHolder;
import com.solsabex.framework.app.widget.SimpleRecycleView;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.MsgCenter;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineDynamicItemInfo;
import com.sollenia.marriage.bean.OnlineDynamicListInfo;
import com.sollenia.marriage.main.MainDynamicFragment;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.utils.ActionUtils;
import com.sollenia.marriage.utils.OnlineService;

import java.util.ArrayList;

@Scene("dynamic_refresh")
public class DynamicItemFragment extends UIFragment {
    @AttachViewId(R.id.empty_btn) TextView emptyBtn;
    @AttachViewId(R.id.empty_text) TextView emptyText;
    @AttachViewId(R.id.like_empty) View emptyView;
    @AttachViewId(R.id.swipe_refresh) SwipeRefreshLayout swipeRefreshLayout;
    private CommunityAdapter mAdapter;
    private SimpleRecycleView mListView;
    /**
     * Action code passed to loadData; onProcess and onGet both switch on it, so the two must
     * agree.
     */
    private final int ACTION_LOAD_USER = 1;
    //0-列表；1-喜欢
    public String mType = "0";
    private int pageNum = 1;
    /**
     * Cursor sent as the id parameter: "0" asks for the first page, and after that it holds the id
     * of the last item received, so a page ending in id "57" makes the next request send id=57.
     */
    private String lastId = "0";
    /**
     * Cleared once a load returns no items, which stops paging until onRefreshLoad sets it back.
     */
    private boolean hasMore = true;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(1);
        setSlideable(false);
        setStatusBarEnabled(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_community_item, null);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        MsgCenter.unregisterLocalReceiver(mBroadcastReceiver);
    }

    @Override
    public void onFail(int action, int loadType, BaseObject result, Object... params) {
        super.onFail(action, loadType, result, params);
        // Only the spinner stops on failure; the list, cursor and hasMore stay unchanged, so
        // reaching the end of the list again retries the same page.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onFriendsDataChange(Intent data) {
        super.onFriendsDataChange(data);
        // A friend-data change reloads from the first page and replaces the current list.
        onRefreshLoad();
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        switch (action) {
            case ACTION_LOAD_USER:
                swipeRefreshLayout.setRefreshing(false);
                // The cast relies on onProcess having built the result as an OnlineDynamicListInfo
                // for this action.
                OnlineDynamicListInfo resp = (OnlineDynamicListInfo) result;
                // A refresh or first load replaces everything, which also drops the four blank
                // items set in onViewCreatedImpl; any other loadType appends.
                if (loadType == 1) {
                    mAdapter.setItems(resp.items);
                } else {
                    mAdapter.addItems(resp.items);
                }
                // An empty page ends paging but leaves lastId at its previous value.
                if (resp.items.size() > 0) {
                    lastId = resp.items.get(resp.items.size() - 1).id;
                } else {
                    hasMore = false;
                }
                // The empty state is judged on the whole adapter, not on this page: appending an
                // empty page to a non-empty list keeps the list visible.
                if (mAdapter.getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    if (TextUtils.equals(mType, "0")) {
                        emptyText.setText("去发布个动态吧，让更多的人关注您~");
                        emptyBtn.setText("发布动态");
                    } else {
                        emptyText.setText("so sad...您还没有任何喜欢的人");
                        emptyBtn.setText("去找心动的TA");
                    }
                    // The listener is set again on each empty result and reads mType when clicked,
                    // not when it is set.
                    emptyBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (TextUtils.equals(mType, "0")) {
                                    // When the config blocks publishing, the head-auth prompt is
                                    // shown instead of the publish screen.
                                    if (getConfig()!=null&&getConfig().isPubDynamicBlocked()){
                                        showHeadAuth();
                                        return;
                                    }

                                    showFragment(BaseUIFragment.newFragment(getActivity(),DynamicPublishFragment.class));
                                } else {
                                    // The liked tab asks its parent pager to show page 0; the cast
                                    // sits inside the try, so a different parent only prints a
                                    // stack trace.
                                    MainDynamicFragment parentFragment = (MainDynamicFragment)getParentFragment();
                                    parentFragment.setCurrentPage(0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    emptyView.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... params) {
        switch (action) {
            case ACTION_LOAD_USER:
                // Default endpoint, replaced only when mType is exactly "1".
                String url = OnlineService.buildUrl("dynamic/userDynamicList");
                if (TextUtils.equals(mType, "1")) {
                    url = OnlineService.buildUrl("dynamic/likeUserDynamicList");
                }
                // The shared parameters from getParams get the cursor appended.
                ArrayList<KeyValuePair> p = getParams();
                p.add(new KeyValuePair("id", lastId));
                DataAcquirer<OnlineDynamicListInfo> acquirer = new DataAcquirer<>();
                return acquirer.post(url, p, new OnlineDynamicListInfo());
            default:
                break;
        }
        return super.onProcess(action, loadType, params);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mListView = (SimpleRecycleView) view.findViewById(R.id.listview);
        mAdapter = new CommunityAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mListView.setLayoutManager(mLayoutManager);
        mListView.setOnLastItemVisibleListener(new SimpleRecycleView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // hasMore gates paging, and loadType 2 makes onGet append rather than replace.
                if (hasMore) {
                    loadData(ACTION_LOAD_USER, 2);
                }
            }
        });
        //下拉刷新
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_main));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshLoad();
            }
        });

        // Four blank items fill the list until the first response arrives.
        ArrayList<OnlineDynamicItemInfo> items = new ArrayList<>();
        items.add(new OnlineDynamicItemInfo());
        items.add(new OnlineDynamicItemInfo());
        items.add(new OnlineDynamicItemInfo());
        items.add(new OnlineDynamicItemInfo());
        mAdapter.setItems(items);
        loadData(ACTION_LOAD_USER, 1);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ActionUtils.collectionRefreshAction);
        // Registered here and unregistered in onDestroyImpl, so broadcasts reach this fragment
        // only between those two callbacks.
        MsgCenter.registerLocalReceiver(mBroadcastReceiver, intentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Only the collection-refresh action is registered, and a list of type "1" reloads
                // from its first page when it arrives.
                if (intent.getAction().equals(ActionUtils.collectionRefreshAction)) {
                    //如果是喜欢页面，刷新首页
                    if (TextUtils.equals(mType, "1")) {
                        onRefreshLoad();
                    }

                }
            }
        }
    };

    /**
     * Resets the cursor and the paging flag, then loads with loadType 1, so the response replaces
     * the list instead of being appended to it.
     */
    private void onRefreshLoad() {
        pageNum = 1;
        lastId = "0";
        hasMore = true;
        loadData(ACTION_LOAD_USER, 1);
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        if (!isVisibleToUser) {
            // Playback is paused whenever the fragment stops being visible to the user.
            pauseAudio();
        }
    }

    class CommunityAdapter extends SingleRecycleViewAdapter<OnlineDynamicItemInfo> {
        public CommunityAdapter(Context context) {
            super(context);
        }

        @Override
        public void onBindViewHolder(@NonNull HashViewHolder hashViewHolder, int i) {
            // The cast relies on the root view of layout_community_view_item being a
            // DynamicItemView.
            DynamicItemView itemView = (DynamicItemView)hashViewHolder.itemView;
            itemView.setMode(1);
            itemView.setFragment(DynamicItemFragment.this);
            itemView.bindData(getItem(i));
            // A fresh listener is attached on every bind, and deletion removes the item the view
            // passes back rather than position i, so it stays correct after the list shifts.
            itemView.setOnCommunityListener(new DynamicItemView.OnCommunityListener() {
                @Override
                public void onRequestStart() {
                    showTransparentLoading();
                }

                @Override
                public void onActionBlocked() {
                    showHeadAuth();
                }

                @Override
                public void onComplete() {
                    showContent();
                }

                @Override
                public void onDynamicDeleted(OnlineDynamicItemInfo info) {
                    // Removing the item also ends the loading overlay that onRequestStart opened.
                    mAdapter.removeItem(info);
                    showContent();
                }
            });
        }

        @NonNull
        @Override
        public HashViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // Inflated without a parent, so the layout params set on the XML root are not applied.
            View view = View.inflate(getActivity(), R.layout.layout_community_view_item, null);
            return new HashViewHolder(view);
        }
    }

}
