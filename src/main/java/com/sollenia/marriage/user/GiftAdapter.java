/*
 * List adapter for received gifts. Each row shows the gift icon, fetched by URL with the album
 * no-data image as placeholder, and a caption made from the gift's name and count.
 */
package com.sollenia.marriage.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.utils.ImageFetcher;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineGiftInfo;

public class GiftAdapter extends SingleTypeAdapter<OnlineGiftInfo> {


    public GiftAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Rows are recycled. The ViewHolder kept in the view's tag saves repeated findViewById
        // calls on reused views.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.layout_detail_gift_item,null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_gift_icon);
            holder.title = (TextView) convertView.findViewById(R.id.tv_gift_title);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        OnlineGiftInfo gift = getItem(position);
        ImageFetcher.getInstance().display(gift.giftIcon, holder.icon, R.drawable.icon_album_nodata);
        // The caption joins name and count with "*": giftName "Rose" and giftNum 3 give "Rose*3".
        holder.title.setText(gift.giftName + "*" + gift.giftNum);
        return convertView;
    }


    class ViewHolder{
        public ImageView icon;
        public TextView title;

    }


}
