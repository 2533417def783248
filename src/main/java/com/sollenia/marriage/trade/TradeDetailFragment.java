/*
 * Shows one trade record passed in through the arguments under "trade", filling the name, time,
 * amount and order number views. The amount gets one of two unit suffixes, depending on the
 * optional "isFromScroll" flag.
 */
package com.sollenia.marriage.trade;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.TradeItem;
import com.sollenia.marriage.main.UIFragment;

public class TradeDetailFragment extends UIFragment {

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getTitleBar().setTitle("订单详情");
        View root = View.inflate(getContext(), R.layout.layout_trade_detail, null);
        return root;
    }

    @Override
    public void onViewCreatedImpl(View root, Bundle savedInstanceState) {
        super.onViewCreatedImpl(root, savedInstanceState);
        // Arguments are read without a null check, so the fragment must be created with a bundle
        // holding a TradeItem under "trade", as TradeListFragment does.
        TradeItem item = (TradeItem) getArguments().getSerializable("trade");
        TextView username = (TextView) root.findViewById(R.id.username);
        TextView time = (TextView) root.findViewById(R.id.time);
        TextView mount = (TextView) root.findViewById(R.id.mount);
        TextView order = (TextView) root.findViewById(R.id.order);
        username.setText(item.userName);
        time.setText(item.time);
        // Example: an amount of 5 shows as "5张" when the flag is set and "5枚" otherwise.
        if (isFromScroll()) {
            mount.setText(item.amount + "张");
        } else {
            mount.setText(item.amount + "枚");
        }
        order.setText(item.orderNo);
    }

    private boolean isFromScroll() {
        // Missing arguments and a missing key both yield false.
        return getArguments() != null ? getArguments().getBoolean("isFromScroll") : false;
    }
}
