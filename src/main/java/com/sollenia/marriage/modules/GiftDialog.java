/*
 * Lets the user pick one gift from a grid and send it, paid in coins, to the user passed in the
 * arguments, while showing the current coin balance and a recharge link. The gift list comes from
 * GiftService's cache, or from an asynchronous load when that cache is null or empty, and the
 * first gift becomes the default choice. selectGift is the state shared by the grid adapter, which
 * highlights it, and the send button, which sends it. The balance is requested through
 * loadDefaultData, built in onProcess and applied in onGet, then reduced locally after a
 * successful send.
 */
package com.sollenia.marriage.modules;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.ToastUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineCoinsInfo;
import com.sollenia.marriage.bean.OnlineGiftInfo;
import com.sollenia.marriage.profile.MyJJCoinFragment;
import com.sollenia.marriage.services.gift.GiftService;
import com.sollenia.marriage.services.gift.GiftServiceListener;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.OnlineService;

import java.util.ArrayList;
import java.util.List;

/**
 * 赠送礼物
 */

@Scene("pay_success")
public class GiftDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Grid of gift cells, filled by the GiftAdapter attached in onViewCreatedImpl.
     */
    @AttachViewId(R.id.ll_gift_layout)
    GridView mGiftLayout;

    @AttachViewId(R.id.tv_give_gift)
    TextView mGiveGift;

    /**
     * Shows totalCoin as plain digits; written by onGet and again after each successful send.
     */
    @AttachViewId(R.id.tv_coin)
    TextView mCoin;

    @AttachViewId(R.id.tv_recharge)
    TextView mRecharge;

    /**
     * Replaced by giftService.getGifts(), which onViewCreatedImpl and the load callback check for
     * null or empty before use.
     */
    private List<OnlineGiftInfo> giftInfos = new ArrayList<>();

    /**
     * Currently chosen gift, or null while no gifts are available; the adapter highlights a cell
     * by reference equality against this, so it must be an element of giftInfos itself.
     */
    private OnlineGiftInfo selectGift;

    /**
     * Caches a cell's child views in its tag so that recycled cells skip the findViewById lookups.
     */
    class ViewHolder {
        ImageView icon;

        TextView title;

        View item;

        TextView price;
    }

    @SystemService("com.knowbox.service.gift")
    GiftService giftService;

    private String userId;

    private String userName;

    private int totalCoin;

    /**
     * Optional callback for a successful send; it may stay null, and it is checked before use.
     */
    private DialogUtils.OnSendGiftListener mOnSendGiftListener;
    private GiftAdapter adapter;



    private void updateGift() {
        mGiftLayout.removeAllViews();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (giftInfos.size() == 3) {
            layoutParams.weight = 1;
        }
        for (int i = 0; i < giftInfos.size(); i++) {
            View itemView = View.inflate(getActivityIn(), R.layout.layout_gift_dialog_item, null);
            TextView title = (TextView) itemView.findViewById(R.id.tv_gift_title);
            TextView price = (TextView) itemView.findViewById(R.id.tv_gift_price);
            ImageView icon = (ImageView) itemView.findViewById(R.id.iv_gift_icon);
            View item = itemView.findViewById(R.id.ll_gift_item);
            if (i == 0) {
                item.setSelected(true);
                selectGift = giftInfos.get(0);
            }
            title.setText(giftInfos.get(i).giftName);
            price.setText(giftInfos.get(i).coin + "九九币");
            ImageFetcher.getInstance().display(giftInfos.get(i).giftIcon, icon, 0);

            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectGift = giftInfos.get(index);
                    updateGiftSelected(index);
                }
            });
            mGiftLayout.addView(itemView, layoutParams);
        }
    }

    private void updateGiftSelected(int selectedIndex) {
        if (mGiftLayout.getChildCount() > 0) {
            for (int i = 0; i < mGiftLayout.getChildCount(); i++) {
                View view = mGiftLayout.getChildAt(i);
                View item = view.findViewById(R.id.ll_gift_item);
                if (selectedIndex == i) {
                    item.setSelected(true);
                } else {
                    item.setSelected(false);
                }
            }
        }

    }


    /**
     * Handles the send, close and recharge views; the send button does nothing until a gift has
     * been selected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_give_gift: {
                if (selectGift == null) {
                    break;
                }
                // userId and userName come from the arguments read in onCreateImpl; only
                // onGiftSent matters for this call, so the gift-loading hook is left empty.
                giftService.sendGift(userId, userName, selectGift.giftId, new GiftServiceListener() {
                    @Override
                    public void onGiftSent(BaseObject baseObject) {
                        // A null or unavailable result counts as failure and leaves the dialog
                        // open, so the user can try again.
                        if (baseObject != null && baseObject.isAvailable()) {
                            if (mOnSendGiftListener != null) {
                                mOnSendGiftListener.onGiftSent();
                            }
                            ToastUtils.showShort(getActivity(), "赠送成功");
                            // The balance is updated locally rather than refetched, e.g. 100 coins
                            // minus a 30-coin gift shows 70 just before the dialog closes.
                            totalCoin -= selectGift.coin;
                            mCoin.setText(totalCoin + "");
                            dismiss();
                        } else {
                            ToastUtils.showShort(getActivity(), "赠送失败");
                        }
                    }

                    @Override
                    public void onGiftsLoaded(List<OnlineGiftInfo> gifts) {
                    }
                });
            }
            break;
            case R.id.iv_close: {
                finish();
                break;
            }
            case R.id.tv_recharge: {
                // Opens the coin page; the dialog itself is not dismissed here.
                showFragment(BaseUIFragment.newFragment(getActivity(), MyJJCoinFragment.class));
                break;
            }
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // getArguments() must be non-null here; a missing key yields a null that is passed
        // unchanged to sendGift.
        userId = getArguments().getString("userId");
        userName = getArguments().getString("userName");
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Repeats the load started at the end of onViewCreatedImpl, so the balance text is fetched
        // again.
        loadDefaultData(2);
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        // The cast has no null check, so the load must produce an OnlineCoinsInfo; both the cached
        // totalCoin and its text are set from it.
        OnlineCoinsInfo info = (OnlineCoinsInfo) result;
        totalCoin = info.coins;
        mCoin.setText(info.coins + "");
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... objects) {
        super.onProcess(action, loadType, objects);
        // Builds a POST to user/getUserCoins carrying the logged-in user's token; a fresh
        // OnlineCoinsInfo is passed in, and the typed object DataAcquirer returns is handed back,
        // matching the cast in onGet.
        String url = OnlineService.buildUrl("user/getUserCoins");
        List<KeyValuePair> params = new ArrayList<KeyValuePair>();
        params.add(new KeyValuePair("token", BaseApp.getUserInfo().token));
        DataAcquirer<OnlineCoinsInfo> dataAcquirer = new DataAcquirer<>();
        OnlineCoinsInfo OnlineCoinsInfo = dataAcquirer.post(url, params, new OnlineCoinsInfo());
        return OnlineCoinsInfo;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        setAlign(12);
        setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        // Cached gifts are used directly when present; otherwise an async load fills the adapter
        // later, and until then selectGift stays null, so pressing send does nothing.
        giftInfos = giftService.getGifts();
        adapter = new GiftAdapter(getActivity());
        mGiftLayout.setAdapter(adapter);
        if (giftInfos != null && giftInfos.size() > 0) {
            selectGift = giftInfos.get(0);
            adapter.setItems(giftInfos);
        } else {
            giftService.loadGifts(new GiftServiceListener() {
                @Override
                public void onGiftSent(BaseObject baseObject) {
                }

                @Override
                public void onGiftsLoaded(List<OnlineGiftInfo> gifts) {
                    // Re-reads the service cache instead of using the gifts argument; if the cache
                    // is still empty, the grid stays blank.
                    giftInfos = giftService.getGifts();
                    if (giftInfos != null && giftInfos.size() > 0) {
                        selectGift = giftInfos.get(0);
                        adapter.setItems(giftInfos);
                    }
                }
            });
        }

        mGiveGift.setOnClickListener(this);
        mRecharge.setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        // The balance load starts only after the view fields are bound, since onGet writes to
        // mCoin.
        loadDefaultData(2);
    }

    /**
     * Must be set before a send succeeds in order to receive its notification.
     */
    public void setOnSendGiftListener(DialogUtils.OnSendGiftListener onSendGiftListener) {
        mOnSendGiftListener = onSendGiftListener;
    }


    class GiftAdapter extends SingleTypeAdapter<OnlineGiftInfo> {

        public GiftAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = View.inflate(getActivityIn(), R.layout.layout_gift_dialog_item, null);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_gift_icon);
                viewHolder.price = (TextView) convertView.findViewById(R.id.tv_gift_price);
                viewHolder.title = (TextView) convertView.findViewById(R.id.tv_gift_title);
                viewHolder.item = convertView.findViewById(R.id.ll_gift_item);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Each cell shows the gift name, the price with the coin-unit suffix, and the icon
            // with 0 passed as the placeholder resource.
            final OnlineGiftInfo giftInfo = getItem(position);
            viewHolder.title.setText(giftInfo.giftName);
            viewHolder.price.setText(giftInfo.coin + "九九币");
            ImageFetcher.getInstance().display(giftInfo.giftIcon, viewHolder.icon, 0);
            viewHolder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changing the selection redraws the visible cells so that the setSelected
                    // check below moves the highlight to the new choice.
                    selectGift = giftInfo;
                    adapter.notifyDataSetChanged();
                }
            });
            // Set on every bind because cells are recycled and may still carry the previous item's
            // selected state.
            viewHolder.item.setSelected(selectGift == giftInfo);
            return convertView;
        }
    }

}
