/*
 * Renders ProfileItem rows, each a title and an icon resource, and reuses inflated rows through a
 * ViewHolder kept in the view's tag.
 */
package com.sollenia.marriage.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.sollenia.marriage.R;

public class ProfileAdapter extends SingleTypeAdapter<ProfileAdapter.ProfileItem> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is passed in; the holder stored as its tag
        // spares the findViewById lookups on reuse.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_profile_item, null);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.titleText = (TextView) convertView.findViewById(R.id.title);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.icon);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ProfileItem item = getItem(position);
        holder.titleText.setText(item.title);
        holder.iconImage.setImageResource(item.iconRes);

        return convertView;
    }

    protected ProfileAdapter() {
        super(null);
    }

    class ViewHolder {
        TextView titleText;
        ImageView iconImage;
    }


    /**
     * iconRes is a drawable resource id handed to setImageResource; title is shown exactly as
     * stored.
     */
    public static class ProfileItem {
        int iconRes;
        String title;
    }
}
