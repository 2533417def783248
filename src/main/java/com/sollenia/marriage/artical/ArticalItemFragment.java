/*
 * Shows a pageable, pull-to-refresh list of articles for one category. onCreateImpl reads the
 * categoryId and isSuggest arguments. onViewCreatedImpl wires the adapter and listeners and asks
 * for the first page. onProcess builds the action-1 request from the current cursor, and onGet
 * merges the returned OnlineArticalListInfo into the adapter and moves the cursor. hasMore and
 * lastArticleId are the paging state shared by the refresh, scroll and result paths, and tapping a
 * row opens ArticalDetailFragment, whose review callback redraws that row.
 */
package com.sollenia.marriage.artical;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.adapter.SingleRecycleViewAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.holder.HashViewHolder;
import com.solsabex.framework.app.widget.SimpleRecycleView;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ImageFetcher;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineArticalInfo;
import com.sollenia.marriage.bean.OnlineArticalListInfo;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.utils.OnlineService;

import java.util.ArrayList;

public class ArticalItemFragment extends UIFragment {

    @AttachViewId(R.id.recyclerview)
    SimpleRecycleView recyclerView;

    @AttachViewId(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;

    /**
     * Set false by the first empty page in onGet and set true again only by onRefreshLoad; while
     * it is false, reaching the last row loads nothing.
     */
    private boolean hasMore = true;
    /**
     * Paging cursor sent as articleId: "0" asks for the first page, and each non-empty page sets
     * it to the id of its last article.
     */
    private String lastArticleId = "0";
    /**
     * Sent as the categoryId parameter; it stays "0" when there are no arguments, but a Bundle
     * without the key makes getString return null here.
     */
    private String categoryId = "0";
    private boolean suggestOnly;

    // request type 1 loads the article list; step 1 is the first page, step 2 the next page
    private void onRefreshLoad() {
        // Both resets are needed: without the cursor reset the refresh would continue after the
        // old last article, and without the hasMore reset an earlier empty page would keep
        // blocking scroll paging.
        lastArticleId = "0";
        hasMore = true;
        loadData(1, 1);
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        setStatusBarEnabled(false);
        // Without arguments the defaults above stay, so the request asks for category "0" with
        // isSuggest "0".
        if (getArguments() != null) {
            categoryId = getArguments().getString("categoryId");
            suggestOnly = getArguments().getBoolean("isSuggest");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.layout_artical_item, null);
        return view;
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result) {
        super.onGet(action, loadType, result);
        if (action == 1) {
            // Stops the refresh spinner for first-page and next-page results alike.
            swipeRefresh.setRefreshing(false);
            OnlineArticalListInfo onlineArticalListInfo = (OnlineArticalListInfo) result;
            // loadType 1 replaces the whole list; any other loadType appends to it.
            if (loadType == 1) {
                adapter.setItems(onlineArticalListInfo.articles);
            } else {
                adapter.addItems(onlineArticalListInfo.articles);
            }
            // An empty page ends paging. A non-empty page moves the cursor to its last article, so
            // the next loadType-2 request continues after it.
            if (onlineArticalListInfo.articles.size() > 0) {
                lastArticleId = onlineArticalListInfo.articles.get(onlineArticalListInfo.articles.size() - 1).id;
            } else {
                hasMore = false;
            }
            // Checked after the merge, so the empty message appears only when the list holds
            // nothing, not when a later page comes back empty.
            if (adapter.getItemCount() == 0) {
                showJJEmpty("还没有文章呢~");
            }
        }
    }

    /**
     * Builds the action-1 request; any other action falls through to the superclass.
     */
    @Override
    public BaseObject onProcess(int action, int loadType, Object... params) {
        if (action == 1) {
            String url = OnlineService.buildUrl("article/articleList");
            ArrayList<KeyValuePair> paramsList = getParams();
            // The cursor and the page size together ask for the next 20 articles after
            // lastArticleId; with "0" that is the first page.
            paramsList.add(new KeyValuePair("articleId", lastArticleId));
            paramsList.add(new KeyValuePair("num", "20"));
            paramsList.add(new KeyValuePair("categoryId", categoryId));
            paramsList.add(new KeyValuePair("isSuggest", suggestOnly ? "1" : "0"));
            return new DataAcquirer<OnlineArticalListInfo>().post(url, paramsList, new OnlineArticalListInfo());
        }
        return super.onProcess(action, loadType, params);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The adapter must exist before the loadData call below, since onGet reads it.
        adapter = new ArticalAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        // Loads the next page (loadType 2) from the current cursor each time the last row becomes
        // visible, as long as hasMore holds.
        recyclerView.setOnLastItemVisibleListener(new SimpleRecycleView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (hasMore) {
                    loadData(1, 2);
                }
            }
        });
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.color_main));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshLoad();
            }
        });
        loadData(1, 1);
    }

    private ArticalAdapter adapter;

    /**
     * Binds each OnlineArticalInfo to a row of layout_artical_list_item and routes row taps to
     * openDetail.
     */
    class ArticalAdapter extends SingleRecycleViewAdapter<OnlineArticalInfo> {

        public ArticalAdapter(Context context) {
            super(context);
        }

        @Override
        public void onBindViewHolder(@NonNull HashViewHolder hashViewHolder, int i) {
            OnlineArticalInfo info = getItem(i);
            TextView title = (TextView) hashViewHolder.getView(R.id.tv_title);
            ImageView iv = (ImageView) hashViewHolder.getView(R.id.iv_pic);
            TextView time = (TextView) hashViewHolder.getView(R.id.tv_time);
            TextView count = (TextView) hashViewHolder.getView(R.id.tv_count);
            TextView desc = (TextView) hashViewHolder.getView(R.id.tv_desc);
            title.setText(info.title);
            time.setText(info.addTime);
            desc.setText(info.summary);
            // Caps the shown count: 1500 reviews shows "999+", while 999 shows "999".
            if (info.reviewCount > 999) {
                count.setText("999+");
            } else {
                count.setText(info.reviewCount + "");
            }
            ImageFetcher.getInstance().display(info.picture, iv, R.drawable.banner_default);
            // Set on every bind so a recycled row opens the article it now shows, not the one it
            // showed before.
            hashViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(info);
                }
            });
        }

        @NonNull
        @Override
        public HashViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View v = View.inflate(getActivity(), R.layout.layout_artical_list_item, null);
            HashViewHolder result = new HashViewHolder(v);
            // Registers the five ids that onBindViewHolder later looks up through getView.
            result.cacheView(R.id.iv_pic);
            result.cacheView(R.id.tv_desc);
            result.cacheView(R.id.tv_title);
            result.cacheView(R.id.tv_count);
            result.cacheView(R.id.tv_time);
            return result;
        }
    }

    /**
     * Passes the article in the arguments under "artical" and listens for review changes on the
     * detail screen.
     */
    private void openDetail(final OnlineArticalInfo articalInfo) {
        ArticalDetailFragment fragment = BaseUIFragment.newFragment(getActivity(),
                ArticalDetailFragment.class);
        Bundle b = new Bundle();
        b.putSerializable("artical", articalInfo);
        fragment.setArguments(b);
        fragment.setReviewChangedListener(new ArticalDetailFragment.OnlineReviewChangedListener() {
            @Override
            public void onReviewChanged() {
                // Finds the tapped article with indexOf on the adapter's items and notifies that
                // position, so the row is bound again.
                adapter.notifyItemChanged(adapter.getItems().indexOf(articalInfo));
            }
        });
        showFragment(fragment);
    }
}
