/*
 * Shows one of three user lists in a two-column paged grid, chosen by the public likeType field
 * (TYPE_LIKE_ME, TYPE_MY_LIKE or TYPE_LOOK_ME). Requests for ACTION_DEFAULT are built in
 * onProcess, which posts to the endpoint for likeType with lastUserId as maxId. Their results
 * arrive in onGet and go to updateView. updateView either shows an empty state or replaces or
 * appends the adapter items, then saves the last item's userId as the cursor for the next page.
 * hasMore gates further loads from scrolling. Pull-to-refresh, and a local like-changed broadcast
 * on the my-like list, reset the cursor and reload the first page.
 */
package com.sollenia.marriage.like;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.adapter.SingleRecycleViewAdapter;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.holder.HashViewHolder;
import com.solsabex.framework.app.widget.SimpleRecycleView;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.MsgCenter;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineMarryUserInfo;
import com.sollenia.marriage.bean.OnlineUserListInfo;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.profile.PerfectInfoFragment;
import com.sollenia.marriage.services.config.ConfigService;
import com.sollenia.marriage.services.im.IMService;
import com.sollenia.marriage.user.MarriageUserFragment;
import com.sollenia.marriage.utils.ActionUtils;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.widgets.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

@Scene("like_refresh")
public class LikeListFragment extends UIFragment {


    /**
     * Selects the likeMeList endpoint. Any likeType other than the two values below also falls
     * through to that endpoint and to its empty-state text, but not to the like-me-only behaviour
     * that isLikeMe guards.
     */
    public static final int TYPE_LIKE_ME = 1;

    public static final int TYPE_MY_LIKE = 2;

    public static final int TYPE_LOOK_ME = 3;


    @AttachViewId(R.id.listmoreview)
    SimpleRecycleView loadMoreListView;

    @AttachViewId(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;

    @AttachViewId(R.id.like_empty)
    View mEmptyView;
    @AttachViewId(R.id.empty_image)
    ImageView mEmptyImage;
    @AttachViewId(R.id.empty_text)
    TextView mEmptyText;
    @AttachViewId(R.id.empty_btn)
    TextView mEmptyBtn;
    @SystemService("com.knowbox.service.im")
    IMService imService;

    @SystemService("service_config")
    ConfigService configService;

    private LikeAdapter multiTypeAdapter;

    /**
     * Paging cursor sent as maxId. "0" asks for the first page and is restored by onRefreshLoad;
     * otherwise it holds the userId of the last item shown.
     */
    private String lastUserId = "0";

    /**
     * Cleared when a page comes back empty. loadMore then sends no requests until onRefreshLoad
     * sets it again.
     */
    private boolean hasMore = true;

    /**
     * Pixel height for each cell's head image: screen width minus three 16dp gaps, halved for two
     * columns. For example, a 1080px screen at density 3 gives (1080 - 144) / 2 = 468.
     */
    private int imgWidth;

    /**
     * Must be set before the view is created, because onViewCreatedImpl starts the first load and
     * onProcess reads this field to pick the endpoint.
     */
    public int likeType;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        setStatusBarEnabled(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_like_list, null);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Pairs with the registration in onViewCreatedImpl, so the receiver does not outlive the
        // fragment.
        MsgCenter.unregisterLocalReceiver(mBroadcastReceiver);
    }

    @Override
    public void onFail(int action, int loadType, BaseObject result, Object... params) {
        super.onFail(action, loadType, result, params);

        // Stops the refresh spinner for any failed action; the list, cursor and hasMore are left
        // unchanged.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        // Action 0 is the list request. loadType 1 means first page, whose result replaces the
        // items; loadType 2 means the next page, whose result is appended.
        if (action == ACTION_DEFAULT) {
            swipeRefreshLayout.setRefreshing(false);
            updateView((OnlineUserListInfo) result, loadType);
        }
    }

    @Override
    public void onPreAction(int action, int loadType) {
        // The base pre-action handling runs only for loadType 2 loads; loadType 1 loads skip it.
        if (loadType == 2) {
            super.onPreAction(action, loadType);
        }
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... params) {
        if (action == ACTION_DEFAULT) {
            String url = OnlineService.buildUrl("userLike/likeMeList");
            if (isMyLike()) {
                url = OnlineService.buildUrl("userLike/myLikeList");
            } else if (likeType == TYPE_LOOK_ME) {
                url = OnlineService.buildUrl("userLike/lookMeList");
            }
            List<KeyValuePair> values = getParams();

            // The current cursor goes out as maxId: "0" on the first load or after a refresh,
            // otherwise the userId of the last shown item.
            values.add(new KeyValuePair("maxId", lastUserId));

            return new DataAcquirer<OnlineUserListInfo>().post(url, values, new OnlineUserListInfo());
        }
        // Actions other than ACTION_DEFAULT are left to the base class.
        return super.onProcess(action, loadType, params);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        multiTypeAdapter = new LikeAdapter(getActivity());

        loadMoreListView.setAdapter(multiTypeAdapter);
        loadMoreListView.setOnLastItemVisibleListener(new SimpleRecycleView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadMore();
            }
        });
        // Two columns; the imgWidth formula below assumes this count.
        GridLayoutManager lm = new GridLayoutManager(getActivity(), 2);
        loadMoreListView.setLayoutManager(lm);
        // The first page is requested with loadType 1, so its result replaces any items.
        loadDefaultData(1);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_main));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                onRefreshLoad();
            }
        });

        imgWidth = (UIUtils.getScreenWidth(getActivity()) - UIUtils.dip2px(16) * 3) / 2;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ActionUtils.ACTION_LIKE_CHANGED);
        // Registered here and removed in onDestroyImpl. The receiver acts only when this instance
        // shows the my-like list.
        MsgCenter.registerLocalReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void setVisibleToUser(boolean isVisible) {
        super.setVisibleToUser(isVisible);
        // Only on the like-me list, becoming visible fetches with loadType 2 and the current
        // cursor. This appends the page after the last shown user rather than reloading from the
        // start. Unlike loadMore, it does not check hasMore.
        if (isVisible && isInited() && isLikeMe()) {
            loadDefaultData(2);
        }
    }

    private boolean isLikeMe() {
        return likeType == TYPE_LIKE_ME;
    }

    private boolean isMyLike() {
        return likeType == TYPE_MY_LIKE;
    }

    /**
     * Called when the last grid item becomes visible. After an empty page it does nothing until
     * onRefreshLoad resets hasMore.
     */
    private void loadMore() {
        if (hasMore) {
            loadDefaultData(2);
        }
    }


    /**
     * Resets the cursor and paging flag before loading, so the request carries maxId "0" and its
     * result replaces the list.
     */
    private void onRefreshLoad() {
        lastUserId = "0";
        hasMore = true;
        loadDefaultData(1);
    }

    private void updateView(OnlineUserListInfo onlineUserListInfo, int arg) {
        // The empty state is used only for an empty first page; an empty later page just stops
        // paging and keeps the current list. userList must be non-null here.
        if (onlineUserListInfo.userList.size() == 0 && arg == 1) {
            mEmptyView.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);

            // Each list type gets its own message and button. The my-like button broadcasts tab 0,
            // and the other two open PerfectInfoFragment.
            if (isMyLike()) {
                mEmptyImage.setImageResource(R.drawable.bg_empty_mylike);
                mEmptyText.setText("没有喜欢的人？前往首页为您推荐有缘人");
                mEmptyBtn.setText("前往首页");
                mEmptyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionUtils.broadcastTab(0);
                    }
                });
            } else if (likeType == TYPE_LOOK_ME) {
                mEmptyImage.setImageResource(R.drawable.bg_empty_mylike);
                mEmptyText.setText("没有人看过？快去补充完整资料，让更多人注意到您");
                mEmptyBtn.setText("完善资料");
                mEmptyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFragment(newFragment(getActivity(), PerfectInfoFragment.class));
                    }
                });
            } else {
                mEmptyImage.setImageResource(R.drawable.bg_empty_mylike);
                mEmptyText.setText("没有人喜欢？快去补充完整资料，让更多人注意到您");
                mEmptyBtn.setText("完善资料");
                mEmptyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFragment(newFragment(getActivity(), PerfectInfoFragment.class));
                    }
                });
            }
            // No further pages are requested from scrolling while the empty state is shown.
            hasMore = false;

        } else {

            mEmptyView.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);

            if (arg == 1) {
                // A first page replaces the adapter's contents wholesale.
                multiTypeAdapter.setItems((List) onlineUserListInfo.userList);
                if (isLikeMe()) {
                    // pass on at most the first three users who like me
                    int showSize = onlineUserListInfo.userList.size() > 3 ? 3 : onlineUserListInfo.userList.size();
                    List<OnlineMarryUserInfo> userInfos = new ArrayList<OnlineMarryUserInfo>();
                    for (int i = 0; i < showSize; i++) {
                        userInfos.add(onlineUserListInfo.userList.get(i));
                    }
                    // ActionUtils receives this trimmed copy. For example, five users give a list
                    // of the first three, and one user gives a list of one.
                    ActionUtils.notifyLikeMeUsers(userInfos);
                }
            } else {
                if (onlineUserListInfo.userList.size() == 0) {
                    hasMore = false;
                }
                // With no list in the adapter yet, the page becomes its list. Otherwise the rows
                // are appended, and only the inserted range is notified, starting at the old
                // count. For example, 10 existing items plus 6 new ones notify positions 10
                // through 15.
                if (multiTypeAdapter.getItems() == null) {
                    multiTypeAdapter.setItems((List) onlineUserListInfo.userList);
                } else {
                    int startPos = multiTypeAdapter.getItemCount();
                    multiTypeAdapter.getItems().addAll((List) onlineUserListInfo.userList);
                    multiTypeAdapter.notifyItemRangeInserted(startPos, onlineUserListInfo.userList.size());
                }
            }
            if (multiTypeAdapter.getItemCount() > 0) {
                // The cursor follows the adapter's final item, so after an append it points at the
                // last user of the new page. An empty adapter leaves the old value.
                lastUserId = multiTypeAdapter.getItem(multiTypeAdapter.getItemCount() - 1).userId;
            }
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other list types ignore the broadcast; for the my-like list it triggers a full
            // reload from the first page.
            if (intent != null && intent.getAction().equals(ActionUtils.ACTION_LIKE_CHANGED) && isMyLike()) {
                onRefreshLoad();
            }
        }
    };

    /**
     * Grid adapter bound to this fragment as an inner class. Binding reads likeType, imgWidth and
     * the fragment's auth and VIP checks.
     */
    class LikeAdapter extends SingleRecycleViewAdapter<OnlineMarryUserInfo> {

        public LikeAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public HashViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Caches the five views that onBindViewHolder fetches by id.
            View view = View.inflate(getActivity(), R.layout.layout_like_item, null);
            HashViewHolder holder = new HashViewHolder(view);
            holder.cacheView(R.id.tv_name);
            holder.cacheView(R.id.tv_city);
            holder.cacheView(R.id.iv_obscure);
            holder.cacheView(R.id.tv_like_each);
            holder.cacheView(R.id.iv_head);

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull HashViewHolder holder, int position) {
            OnlineMarryUserInfo info = getItem(position);
            TextView tvUserName = (TextView) holder.getView(R.id.tv_name);
            ImageView ivHead = (ImageView) holder.getView(R.id.iv_head);
            TextView tvLocation = (TextView) holder.getView(R.id.tv_city);
            ImageView ivObscure = (ImageView) holder.getView(R.id.iv_obscure);
            TextView tvLikeEach = (TextView) holder.getView(R.id.tv_like_each);

            // Only age feeds the text shown in tv_city. Without a positive age, that view is
            // hidden.
            StringBuffer locationStr = new StringBuffer();
            if (info.age > 0) {
                locationStr.append(info.age + "岁");

            }

            if (TextUtils.isEmpty(locationStr.toString())) {
                tvLocation.setVisibility(View.GONE);
            } else {
                tvLocation.setText(locationStr.toString());
                tvLocation.setVisibility(View.VISIBLE);
            }

            // The mutual-like marker appears only on the like-me list, and only when likeEach is
            // 1.
            if (info.likeEach == 1 && isLikeMe()) {
                tvLikeEach.setVisibility(View.VISIBLE);
            } else {
                tvLikeEach.setVisibility(View.GONE);
            }

            // A new listener is set on every bind and captures this row's position and user.
            ivHead.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // in the "like me" list only the first user is freely viewable
                    if (isLikeMe() && position > 0) {
                        // Checks run in order: a viewer failing isAuth gets the auth dialog, one
                        // passing isAuth but not isVip gets the payment dialog, and only a VIP
                        // opens the profile.
                        if (!isAuth()) {
                            showAuthDialog();
                        } else if (!isVip()) {
                            showVipPayDialog("", 0);
                        } else {
                            onUserClick(info);
                        }
                    } else {
                        onUserClick(info);
                    }
                }
            });
            // The overlay follows the same position rule as the click gate but checks only VIP
            // status. So a non-VIP who passes isAuth still sees it from position 1 on.
            if (isLikeMe() && !isVip() && position > 0) {
                ivObscure.setVisibility(View.VISIBLE);
            } else {
                ivObscure.setVisibility(View.GONE);
            }

            tvUserName.setText(info.nickName);
            ViewGroup.LayoutParams layoutParams = ivHead.getLayoutParams();
            // Sets the head image's height to the computed column width on every bind.
            layoutParams.height = imgWidth;
            ImageFetcher.getInstance().display(info.headPhoto, new RoundedBitmapDisplayer(ivHead,
                    UIUtils.dip2px(5), 0, 0), 0);
        }
    }

    /**
     * Opens the profile fragment with the whole user record passed as a Serializable under the key
     * marriage_info.
     */
    private void onUserClick(OnlineMarryUserInfo info) {
        MarriageUserFragment fg = newFragment(getActivity(), MarriageUserFragment.class);
        fg.setAnimationType(AnimType.RIGHT_TO_LEFT);
        Bundle bundle = new Bundle();
        bundle.putSerializable("marriage_info", info);
        fg.setArguments(bundle);
        showFragment(fg);
    }

}
