/*
 * Binds TradeItem records into list rows. Each inflated row keeps a ViewHolder in its tag, so the
 * view lookups happen once per row view. The item's type picks the text colour, its status picks a
 * label, and the amount gets a fixed unit suffix.
 */
package com.sollenia.marriage.trade;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.TradeItem;

public class TradeListAdapter extends SingleTypeAdapter<TradeItem> {

    /**
     * Suffix appended to every row's amount in getView.
     */
    private String unit = "枚";

    public TradeListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_trade_list_item, null);
            viewHolder = new ViewHolder();
            // The tag is set here, so on reuse getTag returns this holder and recycled rows skip
            // findViewById.
            convertView.setTag(viewHolder);
            viewHolder.type = (TextView) convertView.findViewById(R.id.type);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status);
            viewHolder.date = (TextView) convertView.findViewById(R.id.date);
            viewHolder.count = (TextView) convertView.findViewById(R.id.count);
            viewHolder.username = (TextView) convertView.findViewById(R.id.username);
            viewHolder.level = (TextView) convertView.findViewById(R.id.level);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TradeItem item = getItem(position);
        viewHolder.type.setText(item.typeName);
        // Type 0 is drawn orange and any other type green.
        viewHolder.type.setTextColor(item.type == 0 ? 0xffff9800 : 0xff8cd442);
        // Status 0 reads as failed; every other value reads as completed.
        viewHolder.status.setText(item.status == 0 ? "失败" : "已完成");
        viewHolder.date.setText(item.time);
        viewHolder.count.setText(item.amount + unit);
        // A null or empty name becomes "", which clears text left over from a recycled row.
        viewHolder.username.setText(TextUtils.isEmpty(item.userName) ? "" : item.userName);
        return convertView;
    }

    class ViewHolder {
        TextView type;
        TextView status;
        TextView date;
        TextView count;
        TextView username;
        TextView level;
    }

}
