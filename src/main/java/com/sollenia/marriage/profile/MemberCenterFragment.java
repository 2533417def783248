/*
 * Shows the member center: a grid of purchasable products, a fixed list of member benefits and,
 * for members, the expiry date. On view creation it fills the benefit list, starts the
 * product-list load whose result onGet puts into the grid adapter, and applies the stored user
 * detail to the expiry row. The pay button checks the vipType of the detail taken at view
 * creation: 0 offers identity authentication instead, and otherwise the selected product is handed
 * to openPayFragment. Friend data changes ask LoginService to refresh, and the user-info callback
 * updates the expiry row on the UI thread.
 */
package com.sollenia.marriage.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UiThreadHandler;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineMarryUserDetailInfo;
import com.sollenia.marriage.bean.OnlineProductListInfo;
import com.sollenia.marriage.bean.UserItem;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.modules.MemberProductAdapter;
import com.sollenia.marriage.services.login.LoginService;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.OnlineService;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员中心
 */
@Scene("pay_success")
public class MemberCenterFragment extends UIFragment {
    @AttachViewId(R.id.gridview)
    GridView mGridView;
    @AttachViewId(R.id.listview)
    ListView mListView;
    @AttachViewId(R.id.rl_member_expire)
    View mExpireView;
    @AttachViewId(R.id.tv_member_expire_time)
    TextView mExpireText;
    private MemberProductAdapter mAdpter;

    @SystemService("login_srv")
    LoginService loginService;

    /**
     * A snapshot taken once in onViewCreatedImpl and read by the pay button; onUserInfoChange
     * updates only the expiry row, not this field.
     */
    private OnlineMarryUserDetailInfo marryUserDetailInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_member_center, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("会员中心");
        // onGet writes into mAdpter, so the adapter is created and attached before
        // loadDefaultData(1) is called.
        mAdpter = new MemberProductAdapter(getActivity());
        mGridView.setAdapter(mAdpter);
        loadDefaultData(1);
        marryUserDetailInfo = loginService.getUserDetailInfo();
        initMemberRight();
        view.findViewById(R.id.tv_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only vipType 0 is stopped here; a null detail skips the check and goes straight
                // to payment.
                if (marryUserDetailInfo != null && marryUserDetailInfo.vipType == 0) {
                    DialogUtils.createMessageDialog(getActivity(), "", "去认证", "", "缘分总在不经意之间到来，抓住机会或许就是一生的陪伴，快去认证吧！", new DialogFragment.OnDialogListener() {
                        @Override
                        public void onItemClick(DialogFragment<?> dialog, int which) {
                            // which == 0 opens IdentityAuthFragment; the dialog is dismissed for
                            // every button.
                            if (which == 0) {
                                showFragment(BaseUIFragment.newFragment(getActivity(), IdentityAuthFragment.class));
                            }
                            dialog.dismiss();
                        }
                    }).show(MemberCenterFragment.this);
                    return;
                }
                openPayFragment(mAdpter.getSelectedProduct(), "");
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
                // Selection is kept in the adapter, and getSelectedProduct() reads it back when
                // pay is tapped.
                mAdpter.selectPosition(positon);
            }
        });
        // Sets the expiry row's first state from the stored detail; later changes arrive through
        // onUserInfoChange.
        updateMember(loginService.getUserDetailInfo());
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... args) {
        super.onProcess(action, loadType, args);
        // Every load posts this same product-list request with productType 2, whatever action and
        // loadType are.
        String url = OnlineService.buildUrl("product/productList");
        ArrayList<KeyValuePair> params = getParams();
        params.add(new KeyValuePair("productType", "2"));
        return new DataAcquirer<OnlineProductListInfo>().post(url, params, new OnlineProductListInfo());
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        // The cast relies on onProcess having passed an OnlineProductListInfo to DataAcquirer; the
        // grid's items are replaced by the returned productList.
        OnlineProductListInfo info = (OnlineProductListInfo) result;
        mAdpter.setItems(info.productList);
    }

    @Override
    public void onFriendsDataChange(Intent data) {
        super.onFriendsDataChange(data);
        if (loginService != null) {
            // The null check covers the case where the login_srv service was not injected.
            loginService.refreshUserDetailInfo();
        }
    }

    @Override
    public void onUserInfoChange(final UserItem userItem) {
        super.onUserInfoChange(userItem);
        // The view updates are posted through UiThreadHandler; a null userItem or detailInfo
        // leaves the screen unchanged.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (userItem != null) {
                    OnlineMarryUserDetailInfo data = userItem.detailInfo;
                    if (data != null) {
                        updateMember(data);
                    }
                }
            }
        });
    }

    /**
     * Indexed by row position in MemberRightAdapter, so the icon order has to follow the order of
     * the benefits in initMemberRight, and there must be at least as many icons as benefits.
     */
    private final int[] memberIcon = {R.drawable.icon_member_see, R.drawable.icon_member_hongniang,
            R.drawable.icon_member_right_0, R.drawable.icon_member_right_1,
            R.drawable.icon_member_right_2, R.drawable.icon_member_right_3,
            R.drawable.icon_member_right_5, R.drawable.icon_member_right_6
    };

    private void initMemberRight() {
        // Each pair is a benefit title as the key and its description as the value; the seven rows
        // are fixed and not fetched from the server.
        List<KeyValuePair> lists = new ArrayList<KeyValuePair>();
        lists.add(new KeyValuePair("谁喜欢我一眼可见", "解锁喜欢我功能，更专注的与TA互动"));
        lists.add(new KeyValuePair("星星红娘长期推荐", "红娘时刻为您遴选优质异性，贴身推荐更专业"));
        lists.add(new KeyValuePair("尊享会员专属标志", "专属会员标识，彰显尊贵身份"));
        lists.add(new KeyValuePair("随心所欲无限畅聊", "自由沟通交流，随时了解对方"));
        lists.add(new KeyValuePair("在线状态了然于心", "查看对方状态，掌握每个时机"));
        lists.add(new KeyValuePair("充多得多星币狂送", "充多少得多少，星星币十倍送您"));
        lists.add(new KeyValuePair("把握机会抓住缘分", "解锁喜欢我的，认识每一个喜欢你的TA"));
        MemberRightAdapter adapter = new MemberRightAdapter(getActivity());
        adapter.setItems(lists);
        mListView.setAdapter(adapter);
    }

    private void updateMember(OnlineMarryUserDetailInfo data) {
        if (data == null) {
            return;
        }
        // Only vipType 2 shows the expiry text, built as a label followed by vipExpireTime; every
        // other value hides the row.
        if (data.vipType == 2) {
            mExpireView.setVisibility(View.VISIBLE);
            mExpireText.setText("会员有效期至" + data.vipExpireTime);
        } else {
            mExpireView.setVisibility(View.GONE);
        }
    }

    class ViewHolder {
        TextView titleText;
        TextView descText;
        ImageView iconView;

    }

    class MemberRightAdapter extends SingleTypeAdapter<KeyValuePair> {

        public MemberRightAdapter(Context ctx) {
            super(ctx);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when no view is recycled; a recycled view brings back its
            // ViewHolder through the tag set below.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.layout_member_right_item, null);
                convertView.setTag(holder);
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.descText = (TextView) convertView.findViewById(R.id.tv_desc);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            KeyValuePair item = getItem(position);
            holder.titleText.setText(item.getKey());
            holder.descText.setText(item.getValue());
            // The icon comes from memberIcon at the same position as the benefit, so row 0 gets
            // icon_member_see.
            holder.iconView.setImageResource(memberIcon[position]);
            return convertView;
        }

    }
}
