/*
 * Lists the users invited by the current user for a chosen month, with the user's own invite code
 * on top and a share button. Up to three recent months are offered in a drop-down; picking one
 * resets the paging state and reloads. Paging is cursor-based: lastInviteId holds the id of the
 * last row shown ("0" for a fresh start), each request asks for pageSize rows, and hasMore stops
 * end-of-list loads once a short page arrives. loadType 1 replaces the adapter's rows and loadType
 * 2 appends them.
 */
package com.sollenia.marriage.profile;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.widget.LoadMoreListView;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineInviteListInfo;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.services.config.ConfigService;
import com.sollenia.marriage.services.login.LoginService;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.widgets.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class InviteFragment extends UIFragment implements View.OnClickListener {
    @AttachViewId(R.id.tv_invite_date) TextView dateText;
    @AttachViewId(R.id.tv_invite_code) TextView inviteCodeText;
    @AttachViewId(R.id.rl_invite_date) View dateLayout;
    @AttachViewId(R.id.listview) LoadMoreListView listView;
    private PopupWindow monthPopup;
    private InviteAdapter adapter;
    private List<String> monthOptions;
    private String selectedMonth;
    @SystemService("login_srv") LoginService loginService;
    @SystemService("service_config") ConfigService configService;
    /**
     * Paging cursor sent as inviteId; it is reset to "0" on a month change and whenever the list
     * ends up empty.
     */
    private String lastInviteId = "0";
    private int pageSize = 20;
    /**
     * Turned off by a page shorter than pageSize and turned back on only when a month is picked.
     */
    private boolean hasMore = true;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_invite_record, null);
    }

    @Override
    public void onViewCreatedImpl(View rootView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(rootView, savedInstanceState);
        getTitleBar().setTitle("邀请码");
        initMonthOptions();
        // With no month available there is nothing to request, so the empty state shows at once.
        if (!TextUtils.isEmpty(selectedMonth)) {
            loadDefaultData(1);
        } else {
            getEmptyView().showEmpty("", "当月无邀请记录");
        }
        adapter = new InviteAdapter(getActivity());
        listView.setAdapter(adapter);
        if (loginService.getUserDetailInfo() != null) {
            inviteCodeText.setText(loginService.getUserDetailInfo().inviteCode);
        }
        rootView.findViewById(R.id.tv_invite_copy).setOnClickListener(this);
        rootView.findViewById(R.id.rl_invite_date).setOnClickListener(this);
        // Appends the next page when the last row becomes visible; after a short page, no more
        // requests are made.
        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (hasMore) {
                    loadDefaultData(2);
                }
            }
        });
        // The share button is hidden without an invite URL, since the share dialog builds its QR
        // code from that URL.
        if (TextUtils.isEmpty(configService.getConfig().inviteUrl)) {
            rootView.findViewById(R.id.tv_invite_copy).setVisibility(View.GONE);
        }
    }

    private void showMonthPicker() {
        List<DialogUtils.DialogListItem> data = new ArrayList<DialogUtils.DialogListItem>();
        for (int i = 0; i < monthOptions.size(); i++) {
            data.add(new DialogUtils.DialogListItem(monthOptions.get(i), ""));
        }
        monthPopup = DialogUtils.createPopupList(
                getActivity(), UIUtils.getScreenWidth(getActivity()),
                data, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // A month change restarts paging from the first page and replaces the rows
                        // through loadType 1.
                        selectedMonth = monthOptions.get(i);
                        lastInviteId = "0";
                        hasMore = true;
                        dateText.setText(selectedMonth);
                        loadDefaultData(1);
                        monthPopup.dismiss();
                    }
                });
        // Drops the screen-wide list 1dp below the date row.
        monthPopup.showAsDropDown(dateLayout, 0, UIUtils.dip2px(1f));
    }

    private void showInviteShareDialog() {
        DialogUtils.createInviteShareDialog(getActivity()).show(this);
    }

    private void initMonthOptions() {
        monthOptions = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        // Walks back from the current month, adding at most three yyyy-MM labels, newest first. If
        // the time check fails, nothing is added and the calendar does not move, so the remaining
        // passes add nothing either.
        for (int i = 0; i < 3; i++) {
            // only months from April 2020 on
            if (calendar.getTime().getTime() > 1585670401000l) {
                monthOptions.add(sdf.format(calendar.getTime()));
                // Calendar.MONTH is zero-based, so January gives -1 and wraps to December of the
                // previous year; other months step back by one.
                int previousMonth = calendar.get(Calendar.MONTH) - 1;
                if (previousMonth < 0) {
                    calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
                    calendar.set(Calendar.MONTH, 11);
                } else {
                    calendar.set(Calendar.MONTH, previousMonth);
                }
            }
        }
        // The newest month becomes the default selection shown in the date row.
        if (monthOptions.size() > 0) {
            selectedMonth = monthOptions.get(0);
            dateText.setText(selectedMonth);
        }
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... args) {
        // The base result is ignored; every action posts the same invite-list query with the
        // current cursor, month and page size.
        super.onProcess(action, loadType, args);
        String url = OnlineService.buildUrl("user/getInviteUserList");
        ArrayList<KeyValuePair> params = getParams();
        params.add(new KeyValuePair("inviteId", lastInviteId));
        params.add(new KeyValuePair("month", selectedMonth));
        params.add(new KeyValuePair("pageSize", String.valueOf(pageSize)));
        DataAcquirer<OnlineInviteListInfo> acquirer = new DataAcquirer<>();
        return acquirer.post(url, params, new OnlineInviteListInfo());
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        OnlineInviteListInfo info = (OnlineInviteListInfo) result;
        // loadType 1 (first load or month change) replaces the rows; any other type appends.
        if (loadType == 1) {
            adapter.setItems(info.inviteList);
        } else {
            adapter.addItems(info.inviteList);
        }
        // A page shorter than pageSize means there are no more rows: with pageSize 20, a page of
        // 12 ends paging.
        if (info.inviteList.size() < pageSize) {
            hasMore = false;
        }
        // The empty view is offset by the list top plus the title bar height, so it sits below the
        // header.
        if (adapter.getCount() == 0) {
            getEmptyView().setTopMargin(listView.getTop() + getTitleBar().getTitleBarHeight());
            getEmptyView().showEmpty("", "当月无邀请记录");
            lastInviteId = "0";
        } else {
            // The last adapter row, not the last row of this page, becomes the next cursor; an
            // exception here is only logged and leaves the old cursor.
            try {
                OnlineInviteListInfo.InviteInfo inviteInfo = adapter.getItem(adapter.getCount() - 1);
                lastInviteId = inviteInfo.inviteId;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFail(int action, int loadType, BaseObject result, Object... params) {
        // A failed first load, or a failure with no rows, shows the empty state. A failed append
        // keeps the rows and leaves hasMore unchanged, so reaching the end again retries.
        showContent();
        if (loadType == 1 || adapter.getCount() == 0) {
            getEmptyView().setTopMargin(listView.getTop() + getTitleBar().getTitleBarHeight());
            getEmptyView().showEmpty("", "当月无邀请记录");
            lastInviteId = "0";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_invite_date:
                showMonthPicker();
                break;
            case R.id.tv_invite_copy:
                showInviteShareDialog();
                break;
        }
    }

    /**
     * Binds each invite record to a row: the invited user's name, time, invite type text and a
     * rounded avatar with a default placeholder.
     */
    class InviteAdapter extends SingleTypeAdapter<OnlineInviteListInfo.InviteInfo> {
        public InviteAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Rows are inflated once with their views cached in a ViewHolder tag, then reused for
            // later positions.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.layout_invite_record_item, null);
                viewHolder = new ViewHolder();
                viewHolder.avatar = (ImageView) convertView.findViewById(R.id.iv_head);
                viewHolder.userName = (TextView) convertView.findViewById(R.id.tv_user_name);
                TextView coinText = (TextView) convertView.findViewById(R.id.tv_invite_coin);
                viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.inviteType = (TextView) convertView.findViewById(R.id.tv_invite_type);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            OnlineInviteListInfo.InviteInfo info = getItem(position);
            viewHolder.userName.setText(info.toUserName);
            viewHolder.time.setText(info.addTime);
            viewHolder.inviteType.setText(info.inviteType);
            // The avatar is drawn by RoundedBitmapDisplayer with a 90dp value converted to pixels,
            // falling back to default_user.
            ImageFetcher.getInstance().display(info.toUserHeadPhoto, new
                    RoundedBitmapDisplayer(viewHolder.avatar, UIUtils.dip2px(90f)), R.drawable.default_user);
            return convertView;
        }
    }

    /**
     * Caches a row's child views so getView skips findViewById on reused rows.
     */
    class ViewHolder {
        ImageView avatar;
        TextView userName;
        TextView time;
        TextView inviteType;
    }
}
