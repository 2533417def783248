/*
 * Shows the user's coin income and expense history as a paged list. onViewCreatedImpl loads the
 * first page with loadType 1 and asks for another page with loadType 2 each time the last row
 * becomes visible. onProcess posts to user/userCoinLog with minLogId as the paging cursor. onGet
 * merges each page into RecordAdapter and advances that cursor, switches load-more off on an empty
 * appended page, and shows the empty view when the list holds nothing.
 */
package com.sollenia.marriage.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.widget.LoadMoreListView;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineCoinRecordListInfo;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.utils.OnlineService;

import java.util.ArrayList;

public class CoinRecordFragment extends UIFragment{

    @AttachViewId(R.id.listview)
    LoadMoreListView listView;

    private RecordAdapter adapter;

    // id of the last loaded record, used for paging
    private String minLogId = "0";

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_coin_record, null);
    }

    /**
     * loadType 1 replaces the list. Any other loadType appends a page, and an empty appended page
     * turns off load-more so no further requests are made.
     */
    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);

        // The cast relies on onProcess having parsed the response into an
        // OnlineCoinRecordListInfo.
        OnlineCoinRecordListInfo info = (OnlineCoinRecordListInfo) result;
        if(loadType == 1){
            adapter.setItems(info.records);
        }else {
            if(info.records.size() > 0){
                adapter.addItems(info.records);
            }else {
                listView.setEnableLoadMore(false);
                listView.setLoadStatus(false);
            }
        }

        // This check runs after merging, so an empty first page, or a list that is still empty,
        // shows the placeholder. The cursor moves only when this page brought records: a page
        // ending with logId "857" makes the next request send minLogId "857".
        if(adapter.getCount() == 0) {
            getEmptyView().showEmpty("", "还没有消费记录~");
        }else if(info.records.size() > 0) {
            minLogId = info.records.get(info.records.size() - 1).logId;
        }
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... ps) {
        super.onProcess(action, loadType, ps);

        String url = OnlineService.buildUrl("user/userCoinLog");
        ArrayList<KeyValuePair> params = getParams();
        params.add(new KeyValuePair("minLogId", minLogId));

        return new DataAcquirer<OnlineCoinRecordListInfo>().post(url, params, new OnlineCoinRecordListInfo());
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("收支记录");

        adapter = new RecordAdapter(getActivity());
        listView.setAdapter(adapter);

        // Each time the last row becomes visible, another page is requested with loadType 2, which
        // onGet appends.
        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadDefaultData(2);
            }
        });

        // This is the first load, sent with minLogId "0"; loadType 1 makes onGet replace the
        // adapter contents.
        loadDefaultData(1);
    }

    class RecordAdapter extends SingleTypeAdapter<OnlineCoinRecordListInfo.CoinRecordInfo> {

        public RecordAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the ViewHolder stored as the row's tag, so findViewById
            // runs only when a new row is inflated.
            ViewHolder viewHolder = null;
            if(convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.layout_coin_record_item, null);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);

                viewHolder.memoView = (TextView)convertView.findViewById(R.id.tv_memo);
                viewHolder.timeView = (TextView)convertView.findViewById(R.id.tv_time);
                viewHolder.amountView = (TextView)convertView.findViewById(R.id.tv_mount);
            }else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            OnlineCoinRecordListInfo.CoinRecordInfo recordInfo = getItem(position);

            viewHolder.memoView.setText(recordInfo.memo);
            viewHolder.timeView.setText(recordInfo.addTime);
            // Positive amounts get a plus sign and the main color, so 50 shows "+50". Zero and
            // negatives are shown as is in the primary text color, so -20 shows "-20" and 0 shows
            // "0".
            if(recordInfo.amount > 0){
                viewHolder.amountView.setText("+" + recordInfo.amount);
                viewHolder.amountView.setTextColor(getResources().getColor(R.color.color_main));
            }else {
                viewHolder.amountView.setText("" + recordInfo.amount);
                viewHolder.amountView.setTextColor(getResources().getColor(R.color.color_text_primary));
            }

            return convertView;
        }
    }

    /**
     * Caches the memo, time and amount views of one record row between getView calls.
     */
    class ViewHolder {
        public TextView memoView;
        public TextView timeView;
        public TextView amountView;
    }
}
