/*
 * A dialog for buying profile pinning. It loads the purchasable pin products into a grid,
 * preselects the first one, and lets the user change the choice by tapping. One button hands the
 * chosen product to the payment screen, and another closes the dialog and opens the pin date
 * picker. Every load goes through onProcess, which ignores the action and always fetches the same
 * product list, and onGet fills the adapter.
 */
package com.sollenia.marriage.modules;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineProductListInfo;
import com.sollenia.marriage.pay.PayFragment;
import com.sollenia.marriage.utils.OnlineService;

import java.util.ArrayList;

public class RecommendApplyDialog extends BaseDialogFragment {


    private GridView gridView;
    private RecommendAdapter adapter;
    /**
     * Held by reference. The adapter highlights the cell whose item is this same object, so it
     * must always be an element of the adapter's current list, or null.
     */
    private OnlineProductListInfo.ProductInfo selectedProduct;
    private TextView recommendText;

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        // onProcess ignores action and always loads the product list, so every result here is an
        // OnlineProductListInfo.
        OnlineProductListInfo productListInfo = (OnlineProductListInfo) result;
        adapter.setItems(productListInfo.productList);
        if (productListInfo.productList.size() > 0) {
            // Preselects the first product so the pay button has a choice without a tap. If the
            // list is empty, the field keeps its previous value, which is null on first load.
            selectedProduct = productListInfo.productList.get(0);
        }
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... params) {
        String url = OnlineService.buildUrl("product/productList");
        ArrayList<KeyValuePair> kvs = new ArrayList<>();
        kvs.add(new KeyValuePair("token", BaseApp.getUserInfo().token));
        // productType 4 limits the list to the products this dialog sells, and the token
        // identifies the logged-in user.
        kvs.add(new KeyValuePair("productType", "4"));
        return (BaseObject) new DataAcquirer<OnlineProductListInfo>().post(url, kvs, new OnlineProductListInfo());
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        gridView = view.findViewById(R.id.gridview);
        recommendText = view.findViewById(R.id.tv_recommend);
        adapter = new RecommendAdapter(getActivityIn());
        gridView.setAdapter(adapter);
        // Starts the product request. The grid stays empty until onGet sets the items.
        loadDefaultData(1);
        recommendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Passes the current choice to PayFragment with an empty inviteCode. If no product
                // has been loaded yet, this is null.
                bundle.putSerializable("product", selectedProduct);
                bundle.putString("inviteCode", "");
                showFragment(PayFragment.class, bundle);
            }
        });
        view.findViewById(R.id.tv_set_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the date picker as a full fragment, then closes this dialog so the picker
                // is not shown behind it.
                showFragment(BaseUIFragment.newFragment(getActivity(), RecTopSettingFragment.class));
                dismiss();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedProduct = adapter.getItem(i);
                // Redraws every cell so the old choice loses its selected state and the new one
                // gains it.
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    protected int getWinsHorizontalMarginDp() {
        return 0;
    }

    class RecommendAdapter extends SingleTypeAdapter<OnlineProductListInfo.ProductInfo> {

        public RecommendAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OnlineProductListInfo.ProductInfo productInfo = getItem(position);
            // A new row view is inflated on every call. convertView is not reused, so no stale
            // selection state can carry over.
            View contentView = View.inflate(RecommendApplyDialog.this.getContext(), R.layout.layout_recommend_dialog_item, null);
            TextView nameText = (TextView) contentView.findViewById(R.id.tv_product_name);
            TextView priceText = (TextView) contentView.findViewById(R.id.tv_product_price);
            nameText.setText("置顶" + productInfo.num + "天");
            // The label is the price followed by 元. The span enlarges just the number. For
            // originalPrice 30 the text is "30元", the span covers indices 0 to 2, and 元 keeps the
            // default size.
            String orgPrice = productInfo.originalPrice + "元";
            SpannableString spanString = new SpannableString(orgPrice);
            AbsoluteSizeSpan span = new AbsoluteSizeSpan(UIUtils.dip2px(16f));
            spanString.setSpan(span, orgPrice.indexOf("" + productInfo.originalPrice),
                    orgPrice.indexOf("" + productInfo.originalPrice) + ("" + productInfo.originalPrice).length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            priceText.setText(spanString);
            // Compares by reference with selectedProduct, so after a reload only an item that is
            // the same object stays highlighted.
            contentView.findViewById(R.id.rl_view).setSelected(selectedProduct == productInfo);
            return contentView;
        }
    }
}
