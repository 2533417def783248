/*
 * Shows a paged feed of suggested users in a RecyclerView, fetched from the user/suggestUser
 * endpoint, and mixes in cards that prompt the signed-in user to fill empty profile and
 * mate-selection fields. Requests go through the framework's loadData cycle: onPreAction marks
 * loading, onProcess builds and posts the request, and onGet or onFail applies the result. Fetched
 * users collect in onlineList. updateList copies them, splices in edit cards from getDataEditList
 * and hands the result to the adapter, which picks a layout for each row from its sex value. Edit
 * cards open pickers or input dialogs whose callbacks send ACTION_EDIT_* requests, and a
 * successful edit refreshes the cached profile.
 */
package com.sollenia.marriage.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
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
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.app.holder.HashViewHolder;
import com.solsabex.framework.app.widget.SimpleRecycleView;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineMarryUserDetailInfo;
import com.sollenia.marriage.bean.OnlineMarryUserInfo;
import com.sollenia.marriage.bean.OnlineUserListInfo;
import com.sollenia.marriage.bean.OnlineWechatInfo;
import com.sollenia.marriage.bean.UserItem;
import com.sollenia.marriage.bean.UserMateSelection;
import com.sollenia.marriage.profile.EditSignFragment;
import com.sollenia.marriage.profile.StandardInfoFragment;
import com.sollenia.marriage.services.config.ConfigService;
import com.sollenia.marriage.services.login.LoginService;
import com.sollenia.marriage.user.MarriageUserFragment;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.JsonBean;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.utils.PickerUtils;
import com.sollenia.marriage.utils.StringUtils;
import com.sollenia.marriage.widgets.TagGroupView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Scene("main_refresh")
public class RecommendItemFragment extends UIFragment {

    /**
     * Injected by the framework. It supplies the cached profile (getUserDetailInfo), persists the
     * current user and refreshes detail info after an edit succeeds.
     */
    @SystemService("login_srv")
    LoginService loginService;

    /**
     * Injected by the framework. Its config switches decide whether the live city is shown on user
     * cards.
     */
    @SystemService("service_config")
    ConfigService configService;
    /**
     * Edit-type codes shared by getDataEditList, onEditClick, the picker callbacks, the onProcess
     * switches and the adapter titles. The same code travels as the picker type and as params[0]
     * of edit requests. None of them equals -1 or -2, the sex markers that getItemViewType uses
     * for user rows and the VIP footer.
     */
    private final int EDIT_TYPE_WX = 1;
    private final int EDIT_TYPE_HEIGHT = 2;
    private final int EDIT_TYPE_NATION = 3;
    private final int EDIT_TYPE_HUJI = 4;
    private final int EDIT_TYPE_WEIGHT = 5;
    private final int EDIT_TYPE_MARRYSTATUS = 6;
    private final int EDIT_TYPE_INTRODUCE = 7;
    private final int EDIT_TYPE_HASCHILD = 8;
    private final int EDIT_TYPE_OCCPU = 9;
    private final int EDIT_TYPE_STARD_AGE = 10;
    private final int EDIT_TYPE_STARD_INCLOME = 11;
    private final int EDIT_TYPE_STARD_HUJI = 12;


    /**
     * Action ids passed to loadData and routed again in onPreAction, onProcess, onGet and onFail.
     * ACTION_GET_WECHAT is the one action that bypasses the loading flag and the base-class
     * failure handling.
     */
    private final int ACTION_LOAD_USER = 1;
    private final int ACTION_EDIT_DETAIL = 2;
    private final int ACTION_EDIT_STAND = 3;
    private final int ACTION_GET_WECHAT = 4;
    private final int ACTION_EDIT_BASIC = 5;

    @AttachViewId(R.id.like_empty)
    View emptyView;
    @AttachViewId(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Found by id in onViewCreatedImpl rather than injected, so it is null until that method runs.
     */
    private SimpleRecycleView mListView;
    private UserRecycleAdapter mAdapter;
    private View mFooterView;
    /**
     * One-based number of the next page to request. It rises after every successful list load and
     * returns to 1 on refresh.
     */
    private int pageNum = 1;
    /**
     * Sent as userType with every list request. The value "1" turns on VIP mode (see isVipType),
     * where non-VIP viewers get a truncated list.
     */
    public String mType = "0";
    /**
     * Cleared when a page comes back empty or when the VIP truncation applies. While it is false,
     * the scroll listener stops asking for more pages.
     */
    private boolean hasMore = true;
    /**
     * Set in onPreAction and cleared in onGet and onFail. It keeps the scroll listener from firing
     * a second page request while one is still in flight.
     */
    private boolean isLoading = false;
    /**
     * Holds only fetched users plus, in VIP mode, the -2 footer row. Edit cards are never stored
     * here; updateList adds them to a fresh copy on every rebuild.
     */
    private List<OnlineMarryUserInfo> onlineList = new ArrayList<>();
    @AttachViewId(R.id.empty_btn)
    View emptyBtn;

    /**
     * Builds a new anti-aliased fill paint in a fixed colour on each call.
     */
    private Paint getBgPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#2D8CFF"));
        return paint;
    }

    /**
     * Same colour as getBgPaint, but drawn as a stroke one pixel wide.
     */
    private Paint getBorderPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#2D8CFF"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        return paint;
    }

    /**
     * Builds one edit card for each missing field, in a fixed order: WeChat, then personal fields,
     * then mate-selection fields. Numeric personal fields count as missing when negative and text
     * fields when empty. Mate-selection fields count as missing when zero, and they are skipped
     * entirely when userMateSelection is null. WeChat is read from getUserItem(); everything else
     * comes from the cached detail info.
     */
    private List<OnlineMarryUserInfo> getDataEditList() {
        List<OnlineMarryUserInfo> list = new ArrayList<>();

        OnlineMarryUserDetailInfo userDetailInfo = loginService.getUserDetailInfo();
        if (TextUtils.isEmpty(getUserItem().wechat)) {
            list.add(new OnlineMarryUserInfo(EDIT_TYPE_WX));
        }
        if (userDetailInfo.height < 0) {
            list.add(new OnlineMarryUserInfo(EDIT_TYPE_HEIGHT));
        }
        if (TextUtils.isEmpty(userDetailInfo.nation)) {
            list.add(new OnlineMarryUserInfo(EDIT_TYPE_NATION));
        }
        if (TextUtils.isEmpty(userDetailInfo.idCardCity)) {
            list.add(new OnlineMarryUserInfo(EDIT_TYPE_HUJI));
        }
        if (userDetailInfo.weight < 0) {
            list.add(new OnlineMarryUserInfo(EDIT_TYPE_WEIGHT));
        }
        if (userDetailInfo.marryStatus < 0) {
            list.add(new OnlineMarryUserInfo(EDIT_TYPE_MARRYSTATUS));
        }
        if (TextUtils.isEmpty(userDetailInfo.introduction)) {
            list.add(new OnlineMarryUserInfo(EDIT_TYPE_INTRODUCE));
        }
        if (userDetailInfo.hasChildren < 0) {
            list.add(new OnlineMarryUserInfo(EDIT_TYPE_HASCHILD));
        }
        if (TextUtils.isEmpty(userDetailInfo.occupation)) {
            list.add(new OnlineMarryUserInfo(EDIT_TYPE_OCCPU));
        }
        UserMateSelection userMateSelection = userDetailInfo.userMateSelection;
        if (userMateSelection != null && userMateSelection.startAge == 0) {
            list.add(new OnlineMarryUserInfo(EDIT_TYPE_STARD_AGE));
        }
        if (userMateSelection != null && userMateSelection.yearIncome == 0) {
            list.add(new OnlineMarryUserInfo(EDIT_TYPE_STARD_INCLOME));
        }

        if (userMateSelection != null && userMateSelection.idCardCityId == 0) {
            list.add(new OnlineMarryUserInfo(EDIT_TYPE_STARD_HUJI));
        }
        return list;
    }

    /**
     * Counts filled fields out of 26 (16 personal checks plus 10 mate-selection checks) and
     * formats a whole percentage into the data_edit_tips string. A field counts only when it is
     * positive or non-empty. Mate-selection checks fail when userMateSelection is null.
     */
    private String getEditProgress() {
        int count = 0;
        OnlineMarryUserDetailInfo userDetailInfo = loginService.getUserDetailInfo();
        if (userDetailInfo.age > 0) {
            count = count + 1;
        }
        if (userDetailInfo.height > 0) {
            count = count + 1;
        }
        if (userDetailInfo.constellation > 0) {
            count = count + 1;
        }
        if (userDetailInfo.yearIncome > 0) {
            count = count + 1;
        }
        if (!TextUtils.isEmpty(userDetailInfo.liveCity)) {
            count = count + 1;
        }
        if (userDetailInfo.expectMarryTime > 0) {
            count = count + 1;
        }
        if (!TextUtils.isEmpty(getUserItem().wechat)) {
            count = count + 1;
        }
        if (!TextUtils.isEmpty(userDetailInfo.nickName)) {
            count = count + 1;
        }
        if (userDetailInfo.drinkWine > 0) {
            count = count + 1;
        }
        if (userDetailInfo.weight > 0) {
            count = count + 1;
        }
        if (!TextUtils.isEmpty(userDetailInfo.nation)) {
            count = count + 1;
        }
        if (!TextUtils.isEmpty(userDetailInfo.occupation)) {
            count = count + 1;
        }
        if (!TextUtils.isEmpty(userDetailInfo.idCardCity)) {
            count = count + 1;
        }
        if (userDetailInfo.hasChildren > 0) {
            count = count + 1;
        }
        if (userDetailInfo.marryStatus > 0) {
            count = count + 1;
        }
        if (userDetailInfo.smoke > 0) {
            count = count + 1;
        }

        if (userDetailInfo.userMateSelection != null && userDetailInfo.userMateSelection.drinkWine > 0) {
            count = count + 1;
        }
        if (userDetailInfo.userMateSelection != null && userDetailInfo.userMateSelection.idCardCityId > 0) {
            count = count + 1;
        }
        if (userDetailInfo.userMateSelection != null && userDetailInfo.userMateSelection.liveCityId > 0) {
            count = count + 1;
        }
        if (userDetailInfo.userMateSelection != null && userDetailInfo.userMateSelection.hasChildren > 0) {
            count = count + 1;
        }
        if (userDetailInfo.userMateSelection != null && userDetailInfo.userMateSelection.marryStatus > 0) {
            count = count + 1;
        }
        if (userDetailInfo.userMateSelection != null && userDetailInfo.userMateSelection.smoke > 0) {
            count = count + 1;
        }

        if (userDetailInfo.userMateSelection != null && userDetailInfo.userMateSelection.startAge > 0) {
            count = count + 1;
        }
        if (userDetailInfo.userMateSelection != null && userDetailInfo.userMateSelection.startHeight > 0) {
            count = count + 1;
        }
        if (userDetailInfo.userMateSelection != null && userDetailInfo.userMateSelection.startWeight > 0) {
            count = count + 1;
        }
        if (userDetailInfo.userMateSelection != null && userDetailInfo.userMateSelection.yearIncome > 0) {
            count = count + 1;
        }

        // Integer division truncates. For example, 13 filled fields give 1300 / 26 = 50, so "50%",
        // and 20 filled fields give 2000 / 26 = 76, so "76%" rather than 77.
        int rate = count * 100 / 26;
        return getResources().getString(R.string.data_edit_tips, String.valueOf(rate) + "%");
    }

    /**
     * Turns the "不限" age option into "0" before it is sent as startAge or endAge. Null or empty
     * input, and any other text, is returned unchanged.
     */
    private String getString(String text) {
        if (TextUtils.isEmpty(text))
            return text;
        if (text.equals("不限"))
            return "0";
        return text;
    }

    /**
     * Requests the first page, then wires the list, the paging scroll listener and
     * pull-to-refresh.
     */
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        loadData(ACTION_LOAD_USER, 1);

        mListView = (SimpleRecycleView) view.findViewById(R.id.listview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mListView.setLayoutManager(layoutManager);
        mAdapter = new UserRecycleAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        // Paging is checked only when the scroll state changes, not on every scrolled pixel.
        mListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = mListView.getLayoutManager();
                int count = layoutManager.getItemCount();
                int visible = layoutManager.getChildCount();
                int lastVisible = 0;
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
                    lastVisible = llm.findLastVisibleItemPosition();
                } else if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager glm = (GridLayoutManager) layoutManager;
                    lastVisible = glm.findLastVisibleItemPosition();
                }
                // Asks for the next page once the last visible row is within two of the end. For
                // example, with 20 rows, a last visible position of 18 triggers a load. The
                // hasMore and isLoading guards stop extra requests after the last page and while
                // one is pending.
                if (visible > 0
                        && lastVisible >= count - 2
                        && hasMore
                        && !isLoading) {
                    loadData(ACTION_LOAD_USER, 2);
                }
            }
        });
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_main));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshLoad();
            }
        });
    }

    class ViewHolder {
    }

    /**
     * The listener returned to the base class reloads from page one.
     */
    @Override
    protected View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefreshLoad();
            }
        };
    }

    /**
     * Switches off swipe-to-dismiss and the status bar, and selects title style 1, through
     * base-class setters.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        setStatusBarEnabled(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View contentView = View.inflate(getActivity(), R.layout.layout_recomment_item, null);
        return contentView;
    }

    /**
     * Failures of the background WeChat fetch are ignored entirely. For every other action, the
     * base handling runs, the refresh spinner stops and the loading guard is released so paging
     * can retry.
     */
    @Override
    public void onFail(int action, int loadType, BaseObject result, Object... params) {
        if (action != ACTION_GET_WECHAT) {
            super.onFail(action, loadType, result, params);
            swipeRefreshLayout.setRefreshing(false);
            isLoading = false;
        }
    }

    /**
     * Reloads the feed from page one whenever friend data changes.
     */
    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        onRefreshLoad();
    }

    /**
     * Applies results. For list loads it rebuilds the adapter data and paging state. The WeChat
     * fetch updates the stored user. Every edit action clears the loading flag and asks the login
     * service to refresh the cached profile.
     */
    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        if (action == ACTION_LOAD_USER) {
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);
            OnlineUserListInfo info = (OnlineUserListInfo) result;
            // Truncation applies only in VIP mode, only to a viewer who is not VIP, and only when
            // the page has users. The footer row has sex -2 and renders as view type 2.
            if (isVipType() && !isVip() && info.userList.size() > 0) {
                // loadType 1 is a fresh load or refresh and replaces the list; loadType 2 is a
                // scroll load and appends.
                if (loadType == 1) {
                    onlineList.clear();
                }
                // non-VIP users only see the first three, followed by the VIP footer
                onlineList.addAll(info.userList.subList(0, info.userList.size() < 3 ? info.userList.size() : 3));
                onlineList.add(new OnlineMarryUserInfo(-2));
                // Paging stops after the truncated list so that no further pages are appended
                // below the footer.
                hasMore = false;
            } else {
                if (loadType == 1) {
                    onlineList.clear();
                    onlineList.addAll(info.userList);
                } else {
                    // Users already in the adapter are dropped from a scroll page. contains
                    // compares by the item type's equals, and the adapter list also holds the edit
                    // cards.
                    List<OnlineMarryUserInfo> distinctList = new ArrayList<>();
                    for (int i = 0; i < info.userList.size(); i++) {
                        if (!mAdapter.getItems().contains(info.userList.get(i))) {
                            distinctList.add(info.userList.get(i));
                        }
                    }
                    onlineList.addAll(distinctList);
                }
            }
            updateList();
            // The page counter advances even on an empty page. hasMore then goes false, so that
            // empty page is the last one requested until a refresh.
            pageNum += 1;
            if (info.userList.size() == 0) {
                hasMore = false;
            }

            // When nothing is left to show, the list is swapped for the empty view, whose button
            // opens the mate-standard editor.
            if (mAdapter.getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.GONE);
                emptyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFragment(BaseUIFragment.newFragment(getActivity(), StandardInfoFragment.class));
                    }
                });
            } else {
                emptyView.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
            }
            // The WeChat lookup runs only after a fresh load and only while the stored value is
            // empty. It uses loadType 2 and skips the loading flag, so it does not block
            // scrolling.
            if (loadType == 1 && TextUtils.isEmpty(getUserItem().wechat)) {
                loadData(ACTION_GET_WECHAT, 2);
            }
        } else if (action == ACTION_GET_WECHAT) {
            OnlineWechatInfo info = (OnlineWechatInfo) result;
            // The fetched value is stored and persisted even when empty. The list is rebuilt only
            // when a value arrives, so the WeChat edit card is removed.
            getUserItem().wechat = info.wechat;
            loginService.saveCurrentUser();
            if (!TextUtils.isEmpty(info.wechat)) {
                updateList();
            }
        } else {
            // Reaches this branch for ACTION_EDIT_DETAIL, ACTION_EDIT_STAND and ACTION_EDIT_BASIC.
            // params[0] is the edit type and params[1] is the submitted value, as passed to
            // loadData.
            isLoading = false;
            int type = (int) params[0];
            String value = (String) params[1];
            if (type == EDIT_TYPE_WX) {
                getUserItem().wechat = value;
            }
            loginService.refreshUserDetailInfo();
        }
    }

    /**
     * The WeChat fetch skips the base pre-action handling and leaves isLoading untouched, so it
     * runs beside paging without blocking it.
     */
    @Override
    public void onPreAction(int action, int loadType) {
        if (action != ACTION_GET_WECHAT) {
            super.onPreAction(action, loadType);
            isLoading = true;
        }
    }

    /**
     * Builds and posts the request for each action using the common parameters from getParams. It
     * returns null for an unknown action.
     */
    @Override
    public BaseObject onProcess(int action, int loadType, Object... params) {
        super.onProcess(action, loadType, params);
        if (action == ACTION_LOAD_USER) {
            String url = OnlineService.buildUrl("user/suggestUser");
            ArrayList<KeyValuePair> pairs = getParams();
            // Pages are 20 users each. Together with pageNum, this means page 2 asks for users 21
            // to 40 of the suggestion list.
            pairs.add(new KeyValuePair("pageSize", "20"));
            pairs.add(new KeyValuePair("pageNum", String.valueOf(pageNum)));
            pairs.add(new KeyValuePair("userType", mType));
            DataAcquirer<OnlineUserListInfo> acquirer = new DataAcquirer<OnlineUserListInfo>();
            return acquirer.post(url, pairs, new OnlineUserListInfo());
        } else if (action == ACTION_EDIT_DETAIL) {
            String url = OnlineService.buildUrl("user/updateUserDetailInfo");
            ArrayList<KeyValuePair> pairs = getParams();
            // Only occupation, nation, height, weight, marital status, children and hukou city map
            // to a key. Any other type sends an empty parameter name. Marital status and children
            // are sent as 1-based indexes in their option lists.
            int type = (int) params[0];
            String value = (String) params[1];
            String paramsKey = "";
            switch (type) {
                case EDIT_TYPE_OCCPU:
                    paramsKey = "occupation";
                    break;
                case EDIT_TYPE_NATION:
                    paramsKey = "nation";
                    break;
                case EDIT_TYPE_HEIGHT:
                    paramsKey = "height";
                    break;
                case EDIT_TYPE_WEIGHT:
                    paramsKey = "weight";
                    break;
                case EDIT_TYPE_MARRYSTATUS:
                    paramsKey = "marryStatus";
                    // indexOf is zero-based, so the second option becomes "2". An unmatched value
                    // gives -1 + 1, which is "0".
                    value = "" + (PickerUtils.getMaritalStatusOptions(false).indexOf(value) + 1);
                    break;
                case EDIT_TYPE_HASCHILD:
                    paramsKey = "hasChildren";
                    value = "" + (PickerUtils.getChildrenOptions(false).indexOf(value) + 1);
                    break;
                case EDIT_TYPE_HUJI:
                    paramsKey = "idCardCityId";
                    break;
            }
            pairs.add(new KeyValuePair(paramsKey, value));
            DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
            return acquirer.post(url, pairs, new BaseObject());
        } else if (action == ACTION_EDIT_STAND) {
            String url = OnlineService.buildUrl("user/updateMateSelection");
            ArrayList<KeyValuePair> pairs = getParams();
            int type = (int) params[0];
            String value = (String) params[1];
            // Only the age range supplies a third parameter, the end age. The other mate-selection
            // edits pass two parameters and leave value2 null.
            String value2 = params.length > 2 ? (String) params[2] : null;
            switch (type) {
                case EDIT_TYPE_STARD_AGE:
                    pairs.add(new KeyValuePair("startAge", getString(value)));
                    pairs.add(new KeyValuePair("endAge", getString(value2)));
                    break;
                case EDIT_TYPE_STARD_INCLOME:
                    // Unlike marital status and children, income is sent as a zero-based index:
                    // the third option in the income list becomes "2".
                    pairs.add(new KeyValuePair("yearIncome", PickerUtils.getIncomeOptions(true).indexOf(value) + ""));
                    break;
                case EDIT_TYPE_STARD_HUJI:
                    pairs.add(new KeyValuePair("idCardCityId", value));
                    break;
            }
            DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
            return acquirer.post(url, pairs, new BaseObject());
        } else if (action == ACTION_GET_WECHAT) {
            String url = OnlineService.buildUrl("user/getUserWeixin");
            ArrayList<KeyValuePair> pairs = getParams();
            // Looks up the WeChat value for the signed-in user's own id.
            pairs.add(new KeyValuePair("userId", getUserItem().userId));
            DataAcquirer<OnlineWechatInfo> acquirer = new DataAcquirer<OnlineWechatInfo>();
            return acquirer.post(url, pairs, new OnlineWechatInfo());
        } else if (action == ACTION_EDIT_BASIC) {
            String url = OnlineService.buildUrl("user/updateUserBaseInfo");
            ArrayList<KeyValuePair> pairs = getParams();
            int type = (int) params[0];
            String value = (String) params[1];
            // Alongside the new WeChat value, the request sends nickname, sex, birthday, expected
            // marriage time and constellation again from the cached profile, so those fields keep
            // their stored values.
            pairs.add(new KeyValuePair("wechat", value));
            pairs.add(new KeyValuePair("nickName", loginService.getUserDetailInfo().nickName));
            pairs.add(new KeyValuePair("sex", String.valueOf(loginService.getUserDetailInfo().sex)));
            pairs.add(new KeyValuePair("birthday", loginService.getUserDetailInfo().birthday));
            pairs.add(new KeyValuePair("expectMarryTime", String.valueOf(loginService.getUserDetailInfo().expectMarryTime)));
            pairs.add(new KeyValuePair("constellation", String.valueOf(loginService.getUserDetailInfo().constellation)));

            DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
            return acquirer.post(url, pairs, new BaseObject());

        }
        return null;
    }

    /**
     * Builds the tag row in a fixed order: age, height, constellation, occupation. Each tag
     * appears only when its value is positive or non-empty. Constellation is a one-based index
     * into the constellation options, so value 1 selects the first entry.
     */
    private List<TagGroupView.Cell> getTags(OnlineMarryUserInfo item) {
        List<TagGroupView.Cell> cells = new ArrayList<>();
        if (item.age > 0) {
            cells.add(new TagGroupView.Cell(item.age + "岁"));
        }
        if (item.height > 0) {
            cells.add(new TagGroupView.Cell(item.height + "cm"));
        }
        if (item.constellation > 0) {
            cells.add(new TagGroupView.Cell(PickerUtils.getConstellationOptions(false).get(item.constellation - 1)));
        }
        if (!TextUtils.isEmpty(item.occupation)) {
            cells.add(new TagGroupView.Cell(item.occupation));
        }
        return cells;
    }

    /**
     * Returns a new anti-aliased white text paint sized 13dp, converted to pixels.
     */
    private TextPaint getTextPaint() {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(UIUtils.dip2px(13));
        return paint;
    }

    /**
     * Rebuilds the list from the users already held, so edit cards and the progress text reflect
     * the new profile without fetching again.
     */
    @Override
    public void onUserInfoChange(UserItem user) {
        super.onUserInfoChange(user);
        updateList();
    }

    private boolean isVipType() {
        return TextUtils.equals("1", mType);
    }

    /**
     * Routes an edit card to its editor by the edit type held in sex. City fields use the
     * three-level picker, age uses a range picker, WeChat uses its own dialog, and the other
     * option fields share the single picker. The introduction opens EditSignFragment with type 1,
     * and occupation uses a free-text input dialog.
     */
    private void onEditClick(OnlineMarryUserInfo item) {
        switch (item.sex) {
            case EDIT_TYPE_STARD_HUJI:
            case EDIT_TYPE_HUJI:
                showCityDialog(item);
                break;
            case EDIT_TYPE_STARD_AGE:
                showSectionPickerDialog(item);
                break;
            case EDIT_TYPE_WX:
                showWechatEditDialog();
                break;
            case EDIT_TYPE_HEIGHT:
            case EDIT_TYPE_NATION:
            case EDIT_TYPE_WEIGHT:
            case EDIT_TYPE_MARRYSTATUS:
            case EDIT_TYPE_HASCHILD:
            case EDIT_TYPE_STARD_INCLOME:
                showSinglePickerDialog(item);
                break;
            case EDIT_TYPE_INTRODUCE:
                EditSignFragment editSignFragment = BaseUIFragment.newFragment(getActivity(), EditSignFragment.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                editSignFragment.setArguments(bundle);
                showFragment(editSignFragment);
                break;
            case EDIT_TYPE_OCCPU:
                showEditDialog(item);
                break;

        }
    }

    /**
     * The counter and hasMore are reset before the request, so the reply asks for page 1 and, with
     * loadType 1, replaces the list instead of appending to it.
     */
    private void onRefreshLoad() {
        pageNum = 1;
        hasMore = true;
        loadData(ACTION_LOAD_USER, 1);
    }

    /**
     * Only real users (sex -1) open a profile page, which receives the serialized item under
     * "marriage_info". Any other row is handed to onEditClick. A click on the VIP footer row also
     * passes through onEditClick, and no case there matches -2.
     */
    private void onUserClick(OnlineMarryUserInfo item) {
        if (item.sex == -1) {
            MarriageUserFragment marriageUserFragment = BaseUIFragment.newFragment(getActivity(), MarriageUserFragment.class);
            marriageUserFragment.setAnimationType(AnimType.RIGHT_TO_LEFT);
            Bundle bundle = new Bundle();
            bundle.putSerializable("marriage_info", item);
            marriageUserFragment.setArguments(bundle);
            showFragment(marriageUserFragment);
        } else {
            onEditClick(item);
        }
    }

    /**
     * The edit type goes to the picker as its type, so onOptionsSelected can tell a personal hukou
     * edit from a mate-standard one.
     */
    private void showCityDialog(final OnlineMarryUserInfo item) {
        DialogUtils.showOptionsPicker(getActivity(), item.sex, onPickerSelectListener);
    }

    /**
     * Picks the title and hint by edit type. Any type other than WeChat or occupation gets empty
     * text. The edit type is passed to the dialog and comes back as type in the callback.
     */
    private void showEditDialog(final OnlineMarryUserInfo item) {
        String title = "";
        String content = "";
        switch (item.sex) {
            case EDIT_TYPE_WX:
                title = "请填写您的微信";
                content = "请输入微信号";
                break;
            case EDIT_TYPE_OCCPU:
                title = "请填写您的职业";
                content = "请输入职业";
                break;
            default:
                break;
        }
        DialogUtils.createInputDialog(getActivity(), title, content, "确定", "取消", item.sex, new DialogUtils.OnInputDialogListener() {
            @Override
            public void onInputConfirmed(final DialogFragment<?> fragment, int id, String input, int type) {
                // id 0 is the confirming button. Empty input only shows a toast and sends nothing.
                // The dialog is dismissed in every case, including cancel and empty input.
                if (id == 0) {
                    if (TextUtils.isEmpty(input)) {
                        ToastUtils.showShort(getContext(), "请输入个人资料");
                    } else {
                        if (type == EDIT_TYPE_WX) {
                            loadData(ACTION_EDIT_BASIC, 2, item.sex, input);
                        } else if (type == EDIT_TYPE_OCCPU) {
                            loadData(ACTION_EDIT_DETAIL, 2, item.sex, input);
                        }
                        UIUtils.hideInputMethod(getActivity());
                    }

                }
                fragment.dismiss();
            }
        }).show(this);
    }

    /**
     * One listener shared by every picker dialog in this fragment. Each callback receives the edit
     * type given when the dialog was created and turns the selection into an ACTION_EDIT_DETAIL or
     * ACTION_EDIT_STAND request.
     */
    DialogUtils.OnPickerSelectListener onPickerSelectListener = new DialogUtils.OnPickerSelectListener() {
        @Override
        public void onOptionsSelected(int pos1, int pos2, int pos3, int type, String type0, String type1, String type2) {
            // The three positions index the nested province, city and area lists from PickerUtils,
            // and the area bean's code is sent as the city id.
            JsonBean.CityBean cityBean = PickerUtils.getInstance().getCityBeans().get(pos1).getCityList().get(pos2).getAreas().get(pos3);
            if (type == EDIT_TYPE_HUJI) {
                loadData(ACTION_EDIT_DETAIL, 2, type, cityBean.getCode());
            } else if (type == EDIT_TYPE_STARD_HUJI) {
                loadData(ACTION_EDIT_STAND, 2, type, cityBean.getCode());
            }
        }

        @Override
        public void onDateSelected(int type, Date date) {

        }

        @Override
        public void onSingleSelected(int type, int pos, String content) {
            // Income belongs to the mate-selection endpoint. Every other single-picker type
            // (height, nation, weight, marital status, children) goes to the detail endpoint,
            // which maps it to its key in onProcess.
            if (type == EDIT_TYPE_STARD_INCLOME) {
                loadData(ACTION_EDIT_STAND, 2, type, content);
            } else {
                loadData(ACTION_EDIT_DETAIL, 2, type, content);
            }
        }

        @Override
        public void onSectionSelected(int type, int pos1, int pos2) {
            // Sends the option texts rather than their positions. onProcess passes them through
            // getString, so a "不限" bound is sent as "0".
            String startStr = PickerUtils.getAgeOptions(true).get(pos1);
            String endStr = PickerUtils.getAgeOptions(true).get(pos2);
            loadData(ACTION_EDIT_STAND, 2, type, startStr, endStr);
        }
    };

    private void showSectionPickerDialog(final OnlineMarryUserInfo item) {
        DialogUtils.createSectionPickerDialog(getActivity(), PickerUtils.getAgeOptions(true), item.sex, onPickerSelectListener).show(this);
    }

    /**
     * Chooses the option list by edit type. An unmatched type shows an empty list. The dialog
     * opens with an empty title and position 0 preselected.
     */
    private void showSinglePickerDialog(final OnlineMarryUserInfo item) {
        List<String> optionsList = new ArrayList<>();
        switch (item.sex) {
            case EDIT_TYPE_HEIGHT:
                optionsList = PickerUtils.getHeightOptions(false);
                break;
            case EDIT_TYPE_NATION:
                optionsList = PickerUtils.getEthnicityOptions(false);
                break;
            case EDIT_TYPE_WEIGHT:
                optionsList = PickerUtils.getWeightOptions(false);
                break;
            case EDIT_TYPE_MARRYSTATUS:
                optionsList = PickerUtils.getMaritalStatusOptions(false);
                break;
            case EDIT_TYPE_HASCHILD:
                optionsList = PickerUtils.getChildrenOptions(false);
                break;
            case EDIT_TYPE_STARD_INCLOME:
                optionsList = PickerUtils.getIncomeOptions(true);
                break;

        }
        DialogUtils.createSinglePickerDialog(getActivity(), optionsList, item.sex, "", 0, onPickerSelectListener).show(this);
    }

    private void showWechatEditDialog() {
        DialogUtils.createWxEditDialog(getActivity()).show(this);
    }

    /**
     * Builds the adapter list afresh from onlineList on each call and, when there is at least one
     * row, spreads edit cards through it. It runs after each list load, after the WeChat value
     * arrives and when the user info changes.
     */
    private void updateList() {
        List<OnlineMarryUserInfo> items = new ArrayList<>();
        items.addAll(onlineList);


        // 这边做编辑列表添加
        if (onlineList.size() > 0) {
            List<OnlineMarryUserInfo> editList = getDataEditList();
            if (editList.size() > 0) {

                int i = 0;
                int spaceCount = 3;
                int editCount = editList.size();
                // At most one edit card is inserted for every three rows. For example, 9 rows
                // allow 3 cards and 2 rows allow none.
                if (editCount > items.size() / spaceCount) {
                    editCount = items.size() / spaceCount;
                }

                while (i < editCount) {
                    try {
                        // Each insertion shifts later rows, so the cards land at indexes 4, 8, 12
                        // and so on. With 20 users and 3 cards, four users come before the first
                        // card and three sit between each later card. An insertion that throws is
                        // logged and skipped.
                        items.add((i + 1) * (spaceCount + 1), editList.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    i++;
                }
            }
        }

        mAdapter.setItems(items);
    }

    /**
     * Renders three row kinds from one item type: user cards, profile-edit cards and the VIP
     * footer. The kind is chosen by getItemViewType from each item's sex value.
     */
    class UserRecycleAdapter extends SingleRecycleViewAdapter<OnlineMarryUserInfo> {

        public UserRecycleAdapter(Context context) {
            super(context);
        }

        @Override
        public void onBindViewHolder(@NonNull HashViewHolder holder, final int position) {
            final OnlineMarryUserInfo item = getItem(position);
            View contentView = holder.getView(R.id.rl_content);
            if (getItemViewType(position) == 1) {
                TextView tv_title = (TextView) holder.getView(R.id.tv_title);
                TextView tv_desc = (TextView) holder.getView(R.id.tv_desc);
                // Every edit card shows the same completion percentage, worked out afresh on each
                // bind from the cached profile.
                tv_desc.setText(getEditProgress());
                switch (item.sex) {
                    case EDIT_TYPE_WX:
                        tv_title.setText("请设置您的微信");
                        break;
                    case EDIT_TYPE_HEIGHT:
                        tv_title.setText("请设置您的身高");
                        break;
                    case EDIT_TYPE_NATION:
                        tv_title.setText("请设置您的民族");
                        break;
                    case EDIT_TYPE_HUJI:
                        tv_title.setText("请设置您的户籍");
                        break;
                    case EDIT_TYPE_WEIGHT:
                        tv_title.setText("请设置您的体重");
                        break;
                    case EDIT_TYPE_MARRYSTATUS:
                        tv_title.setText("请设置您的婚姻状况");
                        break;
                    case EDIT_TYPE_INTRODUCE:
                        tv_title.setText("请设置您的个人介绍");
                        break;
                    case EDIT_TYPE_HASCHILD:
                        tv_title.setText("请设置您的子女状况");
                        break;
                    case EDIT_TYPE_OCCPU:
                        tv_title.setText("请设置您的职业");
                        break;
                    case EDIT_TYPE_STARD_AGE:
                        tv_title.setText("请设置您的择偶标准的年龄");
                        break;
                    case EDIT_TYPE_STARD_INCLOME:
                        tv_title.setText("请设置您的择偶标准的收入");
                        break;
                    case EDIT_TYPE_STARD_HUJI:
                        tv_title.setText("请设置您的择偶标准的户籍");
                        break;

                }
            } else if (getItemViewType(position) == 2) {
                // Read through contentView because the footer holder caches the footer's text view
                // without looking it up again at bind time. A tap asks an unauthenticated user to
                // authenticate first; otherwise it opens the VIP payment dialog.
                TextView tv_footer = (TextView) contentView.findViewById(R.id.tv_vip_footer);
                tv_footer.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                tv_footer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isAuth()) {
                            showAuthDialog();
                        } else {
                            showVipPayDialog("", 0);
                        }
                    }
                });
            } else {
                TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                TextView tv_location = (TextView) holder.getView(R.id.tv_location);
                TextView tv_time = (TextView) holder.getView(R.id.tv_time);
                TextView tv_auth_desc = (TextView) holder.getView(R.id.tv_auth_desc);
                ImageView iv_photo = (ImageView) holder.getView(R.id.iv_photo);
                ImageView iv_auth_icon = (ImageView) holder.getView(R.id.iv_auth_icon);
                TagGroupView tv_taggroupview = (TagGroupView) holder.getView(R.id.tv_taggroupview);
                TextView tv_follows = (TextView) holder.getView(R.id.tv_follows);
                TextView tv_album_number = (TextView) holder.getView(R.id.tv_album_number);

                TextView tv_level = (TextView) holder.getView(R.id.tv_lv);
                ImageView tv_fang = (ImageView) holder.getView(R.id.tv_fang);
                ImageView tv_cheliang = (ImageView) holder.getView(R.id.tv_cheliang);
                ImageView tv_xueli = (ImageView) holder.getView(R.id.tv_xueli);
                ImageView tv_zhenren = (ImageView) holder.getView(R.id.tv_zhenren);

                tv_name.setText(item.nickName);

                // Sizes the photo to the screen width minus 15dp on each side at a 345:360 aspect.
                // For example, a 1080-pixel screen with 15dp equal to 45 pixels gives a width of
                // 990 and a height of 990 * 360 / 345 = 1033.
                int bWidth = UIUtils.getScreenWidth(getActivity());
                int iw = (bWidth - UIUtils.dip2px(15) * 2);
                int ih = iw * 360 / 345;
                ViewGroup.LayoutParams layoutParams = iv_photo.getLayoutParams();
                layoutParams.height = ih;
                ImageFetcher.getInstance().display(item.headPhoto, iv_photo, R.drawable.banner_default);

                tv_album_number.setText(item.pictureNum + "");
                tv_level.setText("Lv." + item.levelNum);
                tv_follows.setText(StringUtils.formatCount(item.charm));
                // The city line shows only when the config switches contain "showCity" and the
                // user has a live city. Otherwise it is hidden, so a recycled card does not keep
                // an old value.
                if (!TextUtils.isEmpty(configService.getConfig().switches) && configService.getConfig().switches.contains("showCity")) {
                    if (!TextUtils.isEmpty(item.liveCity)) {
                        tv_location.setText(item.liveCity);
                        tv_location.setVisibility(View.VISIBLE);
                    } else {
                        tv_location.setVisibility(View.GONE);
                    }
                } else {
                    tv_location.setVisibility(View.GONE);
                }
                if (item.realNameAuth) {
                    tv_auth_desc.setVisibility(View.VISIBLE);
                } else {
                    tv_auth_desc.setVisibility(View.GONE);
                }
                if (item.vipType == 2) {
                    iv_auth_icon.setVisibility(View.VISIBLE);
                } else {
                    iv_auth_icon.setVisibility(View.GONE);
                }
                if (item.expectMarryTime > 0) {
                    tv_time.setVisibility(View.VISIBLE);
                    // expectMarryTime is a one-based index into the within-year options, so value
                    // 1 reads the first entry.
                    tv_time.setText("期待" + PickerUtils.getWithinYearOptions(false).get(item.expectMarryTime - 1) + "结婚");
                } else {
                    tv_time.setVisibility(View.GONE);
                }

                // All four badges are hidden first because holders are recycled. Only the
                // authentication types on this user then turn theirs back on: 2, 3, 5 and 4 each
                // map to one badge.
                tv_fang.setVisibility(View.GONE);
                tv_cheliang.setVisibility(View.GONE);
                tv_xueli.setVisibility(View.GONE);
                tv_zhenren.setVisibility(View.GONE);
                if (item.authenticationList != null) {
                    for (int i = 0; i < item.authenticationList.size(); i++) {
                        int pos = item.authenticationList.get(i).authenticationType;
                        if (pos == 2) {
                            tv_fang.setVisibility(View.VISIBLE);
                        } else if (pos == 3) {
                            tv_cheliang.setVisibility(View.VISIBLE);
                        } else if (pos == 5) {

                            tv_xueli.setVisibility(View.VISIBLE);
                        } else if (pos == 4) {
                            tv_zhenren.setVisibility(View.VISIBLE);
                        }
                    }
                }

                tv_taggroupview.setCellTags(getTags(item));
            }
            // Every row kind gets this click handler. That is why the edit and footer layouts also
            // cache rl_content.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUserClick(item);
                }
            });
        }

        /**
         * sex -1 marks a fetched user (type 0) and -2 marks the VIP footer (type 2). Any other
         * value is an edit-type code and maps to the edit card (type 1).
         */
        @Override
        public int getItemViewType(int position) {
            if (getItem(position).sex == -1)
                return 0;
            if (getItem(position).sex == -2)
                return 2;
            return 1;
        }

        @NonNull
        @Override
        public HashViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            HashViewHolder holder;
            if (viewType == 1) {
                View editHeader = View.inflate(getActivity(), R.layout.layout_recommend_edit_item, null);
                holder = new HashViewHolder(editHeader);
                holder.cacheView(R.id.tv_title);
                holder.cacheView(R.id.tv_desc);
                holder.cacheView(R.id.rl_content);
            } else if (viewType == 2) {
                View footer = View.inflate(getActivity(), R.layout.layout_home_vip_footer, null);
                holder = new HashViewHolder(footer);
                holder.cacheView(R.id.tv_vip_footer);
                holder.cacheView(R.id.rl_content);
            } else {
                View contentView = View.inflate(getActivity(), R.layout.layout_recommend_user_item, null);
                holder = new HashViewHolder(contentView);
                holder.cacheView(R.id.tv_title);
                holder.cacheView(R.id.tv_desc);
                holder.cacheView(R.id.tv_name);
                holder.cacheView(R.id.tv_location);
                holder.cacheView(R.id.tv_time);
                holder.cacheView(R.id.tv_auth_desc);
                holder.cacheView(R.id.iv_photo);
                holder.cacheView(R.id.iv_auth_icon);
                holder.cacheView(R.id.tv_taggroupview);
                holder.cacheView(R.id.tv_album_number);
                holder.cacheView(R.id.tv_follows);
                holder.cacheView(R.id.rl_content);
                holder.cacheView(R.id.tv_cheliang);
                holder.cacheView(R.id.tv_fang);
                holder.cacheView(R.id.tv_xueli);
                holder.cacheView(R.id.tv_zhenren);
                holder.cacheView(R.id.tv_lv);
            }
            return holder;
        }
    }
}
