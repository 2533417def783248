/*
 * Lists one member's dynamic items in a paged RecyclerView inside a parent MarriageUserFragment.
 * setUserDetailInfo supplies the member and starts a fresh load. The request is built in
 * onProcess, which posts to dynamic/myDynamicList with the cursor lastId, and the result is
 * handled in onGet, which replaces or appends items, moves the cursor and updates the parent's
 * tab. Scrolling to the last row asks for the next page while hasMore is true.
 */
package com.sollenia.marriage.user;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.solsabex.framework.app.adapter.SingleRecycleViewAdapter;
import com.solsabex.framework.app.holder.HashViewHolder;
import com.solsabex.framework.app.widget.SimpleRecycleView;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineDynamicItemInfo;
import com.sollenia.marriage.bean.OnlineDynamicListInfo;
import com.sollenia.marriage.bean.OnlineMarryUserDetailInfo;
import com.sollenia.marriage.community.DynamicItemView;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.utils.OnlineService;

import java.util.ArrayList;

public class MarriageUserDynamicFragment extends UIFragment {

    private SimpleRecycleView listView;

    private CommunityAdapter adapter;

    /**
     * Paging cursor: the id of the last item received, sent as the "id" parameter. "0" asks for
     * the first page.
     */
    private String lastId = "0";

    /**
     * Cleared when a page comes back empty. That stops scroll-triggered loads until the next
     * refresh.
     */
    private boolean hasMore = true;

    /**
     * Resets the cursor and the flag, then loads with loadType 1 so that onGet replaces the list
     * rather than appending.
     */
    private void onRefreshLoad() {
        lastId = "0";
        hasMore = true;
        loadData(1, 1);
    }

    private OnlineDynamicListInfo listInfo;

    private OnlineMarryUserDetailInfo userDetailInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        setStatusBarEnabled(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_user_dynamic_list, null);
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        this.listInfo = (OnlineDynamicListInfo) result;
        // 1 is a fresh load, anything else appends the next page
        if (loadType == 1) {
            adapter.setItems(listInfo.items);
        } else {
            adapter.addItems(listInfo.items);
        }
        // The cursor moves to the last item's id. A page ending in id "57" makes the next request
        // send id=57, and an empty page ends paging.
        if (listInfo.items.size() > 0) {
            lastId = listInfo.items.get(listInfo.items.size() - 1).id;
        } else {
            hasMore = false;
        }
        // The parent must be a MarriageUserFragment; any other parent only logs the cast failure.
        // With no items at all the dynamic tab is hidden; otherwise tab 1 is selected and shown,
        // after every page.
        try {
            MarriageUserFragment parentFragment = (MarriageUserFragment) getParentFragment();
            if (adapter.getItemCount() == 0) {
                parentFragment.setDynamicTabVisible(false);
            } else {
                parentFragment.selectTab(1);
                parentFragment.setDynamicTabVisible(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... params) {
        super.onProcess(action, loadType, params);
        String url = OnlineService.buildUrl("dynamic/myDynamicList");
        ArrayList<KeyValuePair> pairs = getParams();
        pairs.add(new KeyValuePair("id", lastId + ""));
        // userDetailInfo must be set first. setUserDetailInfo does that before it triggers the
        // first load.
        pairs.add(new KeyValuePair("userId", userDetailInfo.userId));

        OnlineDynamicListInfo info = new DataAcquirer<OnlineDynamicListInfo>()
                .post(url, pairs, new OnlineDynamicListInfo());
        return info;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        listView = (SimpleRecycleView) view.findViewById(R.id.listview);
        // The adapter is created only here, and onGet uses it, so results must arrive after the
        // view exists.
        adapter = new CommunityAdapter(getActivity());
        listView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.bg_recycle_divider));
        listView.addItemDecoration(itemDecoration);

        listView.setOnLastItemVisibleListener(new SimpleRecycleView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (hasMore) {
                    // Next pages use loadType 2, which onGet appends after the current items.
                    loadData(1, 2);
                }
            }
        });
    }

    /**
     * Entry point for the parent: set the member, then reload from the first page.
     */
    public void setUserDetailInfo(OnlineMarryUserDetailInfo userDetailInfo) {
        this.userDetailInfo = userDetailInfo;
        onRefreshLoad();
    }

    class CommunityAdapter extends SingleRecycleViewAdapter<OnlineDynamicItemInfo> {

        public CommunityAdapter(Context context) {
            super(context);
        }

        @Override
        public void onBindViewHolder(@NonNull HashViewHolder holder, int position) {
            // Each row is the DynamicItemView inflated in onCreateViewHolder. A new listener is
            // set on every bind, so the row's request callbacks drive this fragment's loading,
            // auth and content states.
            DynamicItemView dynamicItemView = (DynamicItemView) holder.itemView;
            dynamicItemView.setMode(3);
            dynamicItemView.setFragment(MarriageUserDynamicFragment.this);
            OnlineDynamicItemInfo itemInfo = getItem(position);
            dynamicItemView.bindData(itemInfo);
            dynamicItemView.setOnCommunityListener(new DynamicItemView.OnCommunityListener() {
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
                public void onDynamicDeleted(OnlineDynamicItemInfo itemInfo) {
                }
            });
        }

        @NonNull
        @Override
        public HashViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(getActivity(), R.layout.layout_community_view_item, null);
            HashViewHolder hashViewHolder = new HashViewHolder(view);
            return hashViewHolder;
        }
    }
}
