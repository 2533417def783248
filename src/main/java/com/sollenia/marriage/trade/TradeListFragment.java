/*
 * Lists the user's trade records and opens a detail page for a tapped row. onViewCreatedImpl
 * attaches a TradeListAdapter and starts the load. onProcess posts the token to the transfer
 * endpoint and returns an OnlineTradeList. onGet puts its items in the adapter and shows the empty
 * view when there are none. A tap sends the chosen TradeItem to TradeDetailFragment under the
 * "trade" key.
 */
package com.sollenia.marriage.trade;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineTradeList;
import com.sollenia.marriage.bean.TradeItem;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.utils.OnlineService;

import java.util.ArrayList;

public class TradeListFragment extends UIFragment {

    /**
     * Bound through the annotation rather than findViewById; the code reads it only after
     * super.onViewCreatedImpl returns.
     */
    @AttachViewId(R.id.list)
    private ListView listView;

    TradeListAdapter adapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(1);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View root = View.inflate(getContext(), R.layout.layout_trade_list, null);
        return root;
    }

    @Override
    public void onViewCreatedImpl(View root, Bundle savedInstanceState) {
        super.onViewCreatedImpl(root, savedInstanceState);
        // The adapter is created before the load so onGet has a target.
        listView.setAdapter(adapter = new TradeListAdapter(getContext()));
        loadDefaultData(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TradeItem item = adapter.getItem(position);
                Bundle bundle = new Bundle();
                // The key must match what TradeDetailFragment reads, and the item travels as a
                // Serializable.
                bundle.putSerializable("trade", item);
                TradeDetailFragment frag = BaseUIFragment.newFragment(getContext(), TradeDetailFragment.class);
                // Arguments are attached before showFragment so the detail view can read them when
                // it is created.
                frag.setArguments(bundle);
                showFragment(frag);
            }
        });
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... params) {
        String url = OnlineService.buildUrl("/user/myTransfer");
        ArrayList<KeyValuePair> kvs = new ArrayList<KeyValuePair>();
        kvs.add(new KeyValuePair("token", getToken()));
        // onGet casts the result to OnlineTradeList, matching the type built here.
        return new DataAcquirer<OnlineTradeList>().post(url, kvs, new OnlineTradeList());
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        OnlineTradeList list = (OnlineTradeList) result;
        adapter.setItems(list.tradeItems);
        // Checking the count after setItems catches an empty response; the message is shown with a
        // blank first argument.
        if (adapter.getCount() == 0) {
            getEmptyView().showEmpty("","数据为空");
        }
    }
}
