/*
 * Binds UserItem records into rows showing a rounded avatar, the name with its level, the ID, the
 * phone and an optional go button. Rows are recycled through a ViewHolder kept in each row's tag.
 * The showGo flag sets the button's visibility for all rows. A tap on the button passes that row's
 * user to the TradeListener when one is set.
 */
package com.sollenia.marriage.trade;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.imageloader.ImageLoader;
import com.solsabex.framework.imageloader.base.displayer.RoundDisplayer;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.UserItem;

public class TradeUserAdapter extends SingleTypeAdapter<UserItem> {

    /**
     * Tap callback; the go button does nothing while this is null.
     */
    private TradeListener listener;
    /**
     * True by default, so rows show the go button unless setShowGo(false) is called.
     */
    private boolean showGo = true;

    public TradeUserAdapter(Context context) {
        super(context);
    }

    public void setShowGo(boolean show) {
        showGo = show;
        // Redraws the existing rows so the new visibility applies at once.
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_trade_item, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.head = (ImageView) convertView.findViewById(R.id.iv_trade_item_head);
            viewHolder.username = (TextView) convertView.findViewById(R.id.tv_trade_item_username);
            viewHolder.id = (TextView) convertView.findViewById(R.id.tv_trade_item_id);
            viewHolder.phone = (TextView) convertView.findViewById(R.id.tv_trade_item_phone);
            viewHolder.go = convertView.findViewById(R.id.tv_trade_item_go);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final UserItem item = getItem(position);
        // The avatar is drawn through RoundDisplayer into this row's head view, with the default
        // user drawable passed for both drawable arguments.
        ImageLoader.getInstance().displayImage(context, item.headPhoto, new RoundDisplayer(viewHolder.head), R.drawable.default_user, R.drawable.default_user, null);
        // Example: nickname "abc" with levelNum 3 gives "abc LV.3".
        viewHolder.username.setText(item.nickname + " LV." + item.levelNum);
        viewHolder.id.setText("ID: " + item.userId);
        viewHolder.phone.setText("手机: " + item.mobile);
        // Both branches set visibility, because a recycled row may still carry the other state.
        if (showGo) {
            viewHolder.go.setVisibility(View.VISIBLE);
        } else {
            viewHolder.go.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind, so a recycled button acts on the current row's
        // item, which is captured as final.
        viewHolder.go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserSelected(item);
                }
            }
        });
        return convertView;
    }

    public interface TradeListener {
        void onUserSelected(UserItem item);
    }

    class ViewHolder {
        ImageView head;
        TextView username;
        TextView id;
        TextView phone;
        View go;
    }

}
