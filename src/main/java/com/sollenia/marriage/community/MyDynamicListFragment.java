/*
 * Shows the signed-in user's own posts in a paged list, under a header with their avatar, nickname
 * and a post count, and lets them go back, publish or open their notices. Loading runs through
 * loadData: onProcess posts the request with the cursor lastId, then onGet receives the result. In
 * onGet, loadType 1 replaces the list and 2 appends. lastId and hasMore are the shared paging
 * state: onRefreshLoad resets them, onGet advances or stops them, and the last-item listener reads
 * hasMore before asking for the next page. Deletions reported by a row's listener go through
 * updateOnDelete, which keeps the count label and empty view in step.
 */
package com.sollenia.marriage.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineDynamicItemInfo;
import com.sollenia.marriage.bean.OnlineDynamicListInfo;
import com.sollenia.marriage.bean.UserItem;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.widgets.RoundedBitmapDisplayer;

import java.util.ArrayList;

@Scene("dynamic_refresh")
public class MyDynamicListFragment extends UIFragment implements View.OnClickListener {

    @AttachViewId(R.id.iv_head)
    ImageView mHeadView;

    @AttachViewId(R.id.tv_name)
    TextView mNameView;

    @AttachViewId(R.id.tv_dynamic_count)
    TextView mCountView;

    private SimpleRecycleView mListView;

    private CommunityAdapter mAdapter;

    /**
     * Latest page response. updateOnDelete decrements its count, so onGet must have set it before
     * any delete is reported.
     */
    private OnlineDynamicListInfo mOnlineDynamicListInfo;
    /**
     * The only action this fragment issues, used for both the refresh load and the paging loads.
     */
    private final int ACTION_LOAD_USER = 1;

    /**
     * Paging cursor sent as "id". It is "0" for the first page and later holds the id of the last
     * item received.
     */
    private String lastId = "0";

    /**
     * Cleared when a page comes back empty, which stops the last-item listener from requesting
     * more until the next refresh.
     */
    private boolean hasMore = true;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(1);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_my_dynamic, null);
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Any friends-data change reloads the list from the first page.
        onRefreshLoad();
    }

    private void onRefreshLoad() {
        // Both fields are reset before loadData, because onProcess reads lastId when it runs. Load
        // type 1 then makes onGet replace the list instead of appending to it.
        lastId = "0";
        hasMore = true;
        loadData(ACTION_LOAD_USER, 1);
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        // Assumes the result is the OnlineDynamicListInfo built in onProcess.
        mOnlineDynamicListInfo = (OnlineDynamicListInfo) result;
        if (loadType == 1) {
            mAdapter.setItems(mOnlineDynamicListInfo.list);
        } else {
            mAdapter.addItems(mOnlineDynamicListInfo.list);
        }
        // Example: a page ending with item id "57" sets lastId to "57", so the next request sends
        // id 57. An empty page leaves lastId unchanged and sets hasMore to false.
        if (mOnlineDynamicListInfo.list.size() > 0) {
            lastId = mOnlineDynamicListInfo.list.get(mOnlineDynamicListInfo.list.size() - 1).id;
        } else {
            hasMore = false;
        }
        // The label uses the response's count field, not the number of items loaded so far. A
        // count of zero hides the label.
        if (mOnlineDynamicListInfo.count > 0) {
            mCountView.setText(mOnlineDynamicListInfo.count + "条动态");
            mCountView.setVisibility(View.VISIBLE);
        } else {
            mCountView.setVisibility(View.GONE);
        }
        // Checked after the merge, so an empty later page does not show the empty view while
        // earlier items remain.
        if (mAdapter.getItemCount() == 0) {
            showJJEmpty("还没有动态呢，快发布一条吧~");
            setEmptyMargin(UIUtils.dip2px(200));
        }
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... objects) {
        super.onProcess(action, loadType, objects);
        String url = OnlineService.buildUrl("dynamic/myDynamicList");
        ArrayList<KeyValuePair> params = getParams();
        // The cursor is read at request time, so a refresh must reset it before calling loadData.
        params.add(new KeyValuePair("id", lastId));
        return new DataAcquirer<OnlineDynamicListInfo>().post(url, params, new OnlineDynamicListInfo());
    }

    @Override
    public void onViewCreatedImpl(View rootView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(rootView, savedInstanceState);

        mListView = rootView.findViewById(R.id.listview);

        mAdapter = new CommunityAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mListView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.bg_recycle_divider));
        mListView.addItemDecoration(itemDecoration);

        // Requests the next page with load type 2 (append), but only while hasMore is true.
        mListView.setOnLastItemVisibleListener(new SimpleRecycleView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (hasMore) {
                    loadData(ACTION_LOAD_USER, 2);
                }
            }
        });

        // First load runs after the adapter exists, since onGet writes into mAdapter.
        onRefreshLoad();

        rootView.findViewById(R.id.tv_back).setOnClickListener(this);
        rootView.findViewById(R.id.tv_publish).setOnClickListener(this);
        rootView.findViewById(R.id.iv_message).setOnClickListener(this);

        // The header comes from the locally stored user, not from the list response.
        UserItem userItem = getUserItem();
        ImageFetcher.getInstance().display(userItem.headPhoto,
                new RoundedBitmapDisplayer(mHeadView, UIUtils.dip2px(90)),
                R.drawable.default_user);

        mNameView.setText(userItem.nickname);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_back) {
            finish();
        } else if (id == R.id.tv_publish) {
            // When publishing is blocked, the head-auth prompt is shown instead of the publish
            // screen.
            if (getConfig() != null && getConfig().isPubDynamicBlocked()) {
                showHeadAuth();
                return;
            }
            BaseUIFragment dynamicCreate = BaseUIFragment.newFragment(getActivity(), DynamicPublishFragment.class);
            showFragment(dynamicCreate);
        } else if (id == R.id.iv_message) {
            BaseUIFragment reviewList = BaseUIFragment.newFragment(getActivity(), ReviewListFragment.class);
            showFragment(reviewList);
        }
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // Audio playback stops whenever the fragment is hidden.
        if (!isVisibleToUser) {
            pauseAudio();
        }
    }

    /**
     * Removes the item and lowers the total locally without reloading. Example: a count of 3
     * becomes 2 and the label shows "2条动态"; at 0 the label is hidden. The empty view here uses a
     * 100dp margin, against 200dp in onGet.
     */
    private void updateOnDelete(OnlineDynamicItemInfo item) {
        mAdapter.removeItem(item);
        mOnlineDynamicListInfo.count -= 1;
        if (mOnlineDynamicListInfo.count > 0) {
            mCountView.setText(mOnlineDynamicListInfo.count + "条动态");
            mCountView.setVisibility(View.VISIBLE);
        } else {
            mCountView.setVisibility(View.GONE);
        }
        if (mAdapter.getItemCount() == 0) {
            showJJEmpty("还没有动态呢，快发布一条吧~");
            setEmptyMargin(UIUtils.dip2px(100));
        }
    }

    /**
     * Binds each post to a DynamicItemView and routes its loading, blocking and delete callbacks
     * back to this fragment.
     */
    class CommunityAdapter extends SingleRecycleViewAdapter<OnlineDynamicItemInfo> {

        public CommunityAdapter(@NonNull Context context) {
            super(context);
        }

        @NonNull
        @Override
        public HashViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The layout's root must be a DynamicItemView, because onBindViewHolder casts itemView
            // to that type.
            View view = View.inflate(getActivity(), R.layout.layout_community_view_item, null);
            return new HashViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull HashViewHolder holder, int position) {
            DynamicItemView itemView = (DynamicItemView) holder.itemView;
            itemView.setMode(2);
            itemView.setFragment(MyDynamicListFragment.this);
            itemView.bindData(getItem(position));
            // A fresh listener is set on every bind, so a recycled view reports for the item it
            // currently shows. A delete both updates the list and hides the loading overlay.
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
                public void onDynamicDeleted(OnlineDynamicItemInfo item) {
                    updateOnDelete(item);
                    showContent();
                }
            });
        }
    }
}
