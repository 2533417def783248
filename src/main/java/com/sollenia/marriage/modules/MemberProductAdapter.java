/*
 * Grid adapter for membership products that also tracks one selected product. setItems stores the
 * list and preselects its last entry, and selectPosition changes the selection and redraws.
 * getView marks the row matching the selection as selected. Each row shows the month count with an
 * enlarged number, the current price, the struck-through original price, a per-day price and an
 * optional extra label.
 */
package com.sollenia.marriage.modules;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineProductListInfo;
import com.mob.MobSDK;

import java.text.DecimalFormat;
import java.util.List;

public class MemberProductAdapter extends SingleTypeAdapter<OnlineProductListInfo.ProductInfo> {

    /**
     * Holds one item of the current list; MemberDialog reads it for the pay request, the coin text
     * and the pay button's price label.
     */
    private OnlineProductListInfo.ProductInfo selectedProduct;

    public MemberProductAdapter(Context context) {
        super(context);
    }

    public void selectPosition(int position) {
        // Taking the item from the current list and then notifying redraws the visible rows, so
        // only the matching background stays selected.
        selectedProduct = getItem(position);
        notifyDataSetChanged();
    }

    public OnlineProductListInfo.ProductInfo getSelectedProduct() {
        return selectedProduct;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row caches its view lookups in a ViewHolder stored as the tag; recycled rows take
        // the holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(MobSDK.getContext(),
                    R.layout.layout_product_member_item, null);
            convertView.setTag(holder);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_product_name);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_product_price);
            holder.dayPriceText = (TextView) convertView.findViewById(R.id.tv_price_day);
            holder.originalPriceText = (TextView) convertView.findViewById(R.id.tv_original_price);
            holder.extraText = (TextView) convertView.findViewById(R.id.tv_product_extra);
            holder.itemBackground = convertView.findViewById(R.id.rl_item_bg);
            convertView.findViewById(R.id.iv_bg);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OnlineProductListInfo.ProductInfo productInfo = getItem(position);
        String name = productInfo.num + "个月";
        SpannableString spanString = new SpannableString(name);
        // The span covers only the digits of num: for num 12, the text "12个月" gets the 20dp size
        // on characters 0 to 2, and dip2px is needed because AbsoluteSizeSpan(int) takes pixels.
        spanString.setSpan(new AbsoluteSizeSpan(UIUtils.dip2px(20)), 0,
                String.valueOf(productInfo.num).length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.nameText.setText(spanString);
        holder.priceText.setText("¥" + productInfo.price);
        holder.originalPriceText.setText("¥" + productInfo.originalPrice);

        // Assumes 30-day months: price 68 with num 1 gives 68 / 30 ≈ 2.2667, which "#.00" formats
        // as 2.27; a value under one prints without a leading zero, for example .50.
        float dayPrice = (float) (productInfo.price) / (productInfo.num * 30);
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        String dayPriceStr = decimalFormat.format(dayPrice);
        holder.dayPriceText.setText("¥" + dayPriceStr + "/天");
        // setFlags replaces the paint's flags with just strike-through and anti-aliasing.
        holder.originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // Recycled rows may carry a label from an earlier product, so visibility is set in both
        // branches.
        if (TextUtils.isEmpty(productInfo.productIcon))
            holder.extraText.setVisibility(View.GONE);
        else {
            holder.extraText.setVisibility(View.VISIBLE);
            holder.extraText.setText(productInfo.productIcon);
        }
        // Items are compared with equals against the product chosen in selectPosition or by setItems.
        holder.itemBackground.setSelected(selectedProduct.equals(productInfo));
        return convertView;
    }

    @Override
    public void setItems(List<OnlineProductListInfo.ProductInfo> items) {
        super.setItems(items);
        // The last product becomes the default selection, which MemberDialog reads right after the
        // list arrives.
        selectedProduct = items.get(items.size() - 1);
    }

    /**
     * Holds the row's looked-up views so a recycled row is filled without searching again.
     */
    class ViewHolder {
        TextView nameText;
        TextView dayPriceText;
        TextView priceText;
        TextView originalPriceText;
        TextView extraText;
        View itemBackground;
    }
}
