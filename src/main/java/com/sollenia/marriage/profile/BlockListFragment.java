/*
 * Shows the user's block list page by page and lets any entry be removed. onViewCreatedImpl
 * creates the adapter and requests the first page with loadData(1, 1), and reaching the last row
 * requests later pages with loadType 2 while hasMore is true. onProcess builds the request for
 * each action, where action 1 lists a page and action 2 sends status "0" for one user. onGet
 * applies the result to the adapter and shows an empty message whenever the list ends up empty.
 * pageNum and hasMore are shared by the scroll listener, onProcess and onGet.
 */
package com.sollenia.marriage.profile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.widget.LoadMoreListView;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineMarryUserInfo;
import com.sollenia.marriage.bean.OnlineUserListInfo;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.services.config.ConfigService;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.widgets.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class BlockListFragment extends UIFragment{

    @AttachViewId(R.id.listview)
    LoadMoreListView listView;

    @SystemService("service_config")
    ConfigService configService;

    private BlockAdapter adapter;
    /**
     * The next page to request, starting at 1. onGet raises it after every page result, including
     * an empty one.
     */
    private int pageNum = 1;
    /**
     * Cleared once a page comes back with no users and never set back to true, so paging stops for
     * the life of this fragment.
     */
    private boolean hasMore = true;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_block_list, null);
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        if (action == 1) {
            OnlineUserListInfo info = (OnlineUserListInfo) result;
            // load type 1 replaces the list, 2 appends the next page
            if (loadType == 1) {
                adapter.setItems(info.userList);
            } else if (loadType == 2) {
                adapter.addItems(info.userList);
            }
            // The first load asks for page 1 and moves pageNum to 2, so the next scroll asks for
            // page 2.
            pageNum++;
            if (info.userList.size() == 0) {
                hasMore = false;
            }
            // An empty first page shows the empty message straight away.
            if (adapter.getCount() == 0) {
                showJJEmpty("没有黑名单~");
            }
        } else if (action == 2) {
            // params[0] is the user passed to loadData(2, 2, user). That user is removed locally on
            // success, without reloading the list.
            OnlineMarryUserInfo userInfo = (OnlineMarryUserInfo) params[0];
            adapter.removeItem(userInfo);
            ToastUtils.showLong(getActivity(), "对方已移出黑名单");
            if (adapter.getCount() == 0) {
                showJJEmpty("没有黑名单~");
            }
        }
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... extra) {
        if (action == 1) {
            String url = OnlineService.buildUrl("user/userBlackList");
            ArrayList<KeyValuePair> params = getParams();
            params.add(new KeyValuePair("pageNum", String.valueOf(pageNum)));
            return new DataAcquirer<OnlineUserListInfo>()
                    .post(url, params, new OnlineUserListInfo());
        } else if (action == 2) {
            String url = OnlineService.buildUrl("user/addBlackList");
            ArrayList<KeyValuePair> params = getParams();
            // extra[0] must be the OnlineMarryUserInfo passed to loadData(2, 2, user).
            OnlineMarryUserInfo user = (OnlineMarryUserInfo) extra[0];
            params.add(new KeyValuePair("userId", user.userId));
            // Removal uses the addBlackList endpoint with status "0". onGet then drops the user
            // from the adapter without reloading.
            params.add(new KeyValuePair("status", "0"));
            return new DataAcquirer<BaseObject>()
                    .post(url, params, new BaseObject());
        }
        // Any action other than 1 or 2 builds no request and returns null.
        return null;
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(contentView, savedInstanceState);
        getTitleBar().setTitle("黑名单");
        adapter = new BlockAdapter(getActivity());
        listView.setAdapter(adapter);
        // After the first load, page requests start only from this listener and only while hasMore
        // is true.
        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (hasMore) {
                    loadData(1, 2);
                }
            }
        });

        loadData(1, 1);
    }

    class BlockAdapter extends SingleTypeAdapter<OnlineMarryUserInfo> {

        public BlockAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getActivity(),
                        R.layout.layout_block_list_item, null);
                holder = new ViewHolder();
                holder.chatButton = (TextView) convertView.findViewById(R.id.tv_chat);
                holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
                holder.followsView = (TextView) convertView.findViewById(R.id.tv_follows);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.signView = (TextView) convertView.findViewById(R.id.tv_sign);
                holder.avatar = (ImageView) convertView.findViewById(R.id.iv_head);
                holder.cityView = (TextView) convertView.findViewById(R.id.tv_city);
                holder.vipIcon = (ImageView) convertView.findViewById(R.id.iv_head_vip);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final OnlineMarryUserInfo user =  getItem(position);
            holder.signView.setText(user.introduction);
            // The city shows only when the config switches string contains "showCity" and the user
            // has a city. With that switch absent, no row shows a city.
            if (!TextUtils.isEmpty(configService.getConfig().switches) && configService.getConfig().switches.contains("showCity")
                    && !TextUtils.isEmpty(user.liveCity)) {
                holder.cityView.setText(user.liveCity + "·");
                holder.cityView.setVisibility(View.VISIBLE);
                // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
                // drawable's minimum size.
                Drawable drawable = getResources().getDrawable(R.drawable.icon_location_c);
                drawable.setBounds(0, 0,
                        drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.cityView.setCompoundDrawables(drawable, null, null, null);
            } else {
                // Both branches set text, visibility and drawable, because convertView may be a
                // recycled row still showing another user's city. INVISIBLE keeps the row's space.
                holder.cityView.setVisibility(View.INVISIBLE);
                holder.cityView.setText("");
                holder.cityView.setCompoundDrawables(null, null, null, null);
            }
            StringBuffer stringBuffer = new StringBuffer();
            // An age of 0 or less leaves the description empty.
            if (user.age > 0) {
                stringBuffer.append(user.age + "岁");
            }
            holder.descView.setText(stringBuffer.toString());
            holder.followsView.setText(user.charm + "");
            // Only vipType 2 shows the icon, and the else branch hides it again on recycled rows.
            if (user.vipType == 2) {
                holder.vipIcon.setVisibility(View.VISIBLE);
            }else {
                holder.vipIcon.setVisibility(View.GONE);
            }
            holder.nameView.setText(user.nickName);
            ImageFetcher.getInstance().display(user.headPhoto,
                    new RoundedBitmapDisplayer(holder.avatar, UIUtils.dip2px(90.0F)),
                    R.drawable.default_user);
            // This button starts action 2 with the row's user, which removes them from the block
            // list. The final local keeps each row's listener bound to its own user.
            holder.chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData(2, 2, user);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the row's child views so that getView looks them up once per inflated row.
     */
    class ViewHolder{
        ImageView avatar;
        TextView nameView;
        TextView descView;
        ImageView vipIcon;
        TextView signView;
        TextView followsView;
        TextView cityView;
        TextView chatButton;
    }
}
