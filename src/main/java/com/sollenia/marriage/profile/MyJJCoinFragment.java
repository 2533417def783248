/*
 * Shows the user's coin balance and two product grids, one of paid coin packages and one of items
 * bought with coins, which share a single selected product and a single action button. Loading
 * runs as a chain: the view requests the coin packages, their result requests the coin-priced
 * items, and that result requests the balance, so the three fill in one after another. Tapping a
 * cell in either grid makes it the selection, redraws both grids so that only it is highlighted,
 * and relabels the button. The button then opens payment for a type 3 package; for any other type
 * it asks a verified user to confirm spending coins, and a confirmed exchange refreshes the
 * balance and user details.
 */
package com.sollenia.marriage.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineCoinsInfo;
import com.sollenia.marriage.bean.OnlineProductListInfo;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.OnlineService;

import java.util.ArrayList;

@Scene("pay_success")
public class MyJJCoinFragment extends UIFragment {

	@AttachViewId(R.id.gridview)
	GridView gridView;
	@AttachViewId(R.id.member_gridview)
	GridView memberGrid;
	@AttachViewId(R.id.tv_coin)
	TextView mCoin;
	@AttachViewId(R.id.tv_pay)
	TextView mPay;

	/**
	 * Action codes passed to loadData; onProcess uses the same code to pick the request and onGet
	 * to pick the follow-up.
	 */
	private final int ACTION_GET_PRODUCT = 1;
	private final int ACTION_GET_COIN = 2;
	private final int ACTION_GET_MEMBER = 3;
	private final int ACTION_COIN_MEMBER = 4;
	
	private ProductAdapter mAdapter;
	private CoinMemberAdapter mCoinAdapter;
	/**
	 * Starts as an empty ProductInfo so the click handlers and the dialog text never see null
	 * before the lists load; both grid listeners and onGet replace it.
	 */
	private OnlineProductListInfo.ProductInfo mSelectProduct = new OnlineProductListInfo.ProductInfo();
	
	/**
	 * Builds the confirmation text from the selected item's coin price and name; only a which of 0
	 * sends the exchange request, and the dialog is dismissed for either choice.
	 */
	private void showCoinMemberdialog() {
		DialogFragment dialog = DialogUtils.createMessageDialog(getActivity(), "兑换商品", "确认", "取消", 
				"确定使用" + mSelectProduct.coinPrice + "金币兑换" + mSelectProduct.productName + "吗？", 
				new DialogFragment.OnDialogListener () {
					@Override
					public void onItemClick(DialogFragment<?> dialog, int which) {
						if (which == 0) {
							loadData(ACTION_COIN_MEMBER, 2);
						}
						dialog.dismiss();
					}
				});
		dialog.show(this);
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.layout_my_jjcoin, null);
	}
	
	@Override
	public void onFriendsDataChange(Intent intent) {
		super.onFriendsDataChange(intent);
		loadData(ACTION_GET_COIN, 2);
	}

	@Override
	public void onGet(int action, int loadType, BaseObject result, Object... params) {
		super.onGet(action, loadType, result, params);
		if (action == ACTION_GET_PRODUCT) {
			OnlineProductListInfo info = (OnlineProductListInfo) result;
			// An empty package list leaves the grid and the placeholder selection unchanged;
			// otherwise the first package becomes the default selection. In either case the chain
			// goes on to the coin-priced items.
			if (info.productList.size() > 0) {
				mSelectProduct = info.productList.get(0); 
				mAdapter.setItems(info.productList);
			}
			
			loadData(ACTION_GET_MEMBER, 2);
		} else if (action == ACTION_GET_COIN) {
			OnlineCoinsInfo info = (OnlineCoinsInfo) result;
			mCoin.setText(info.coins + "");
		} else if (action == ACTION_GET_MEMBER) {
			OnlineProductListInfo info = (OnlineProductListInfo) result;
			// An empty list leaves this grid untouched; the chain then requests the balance, which
			// ends the startup sequence.
			if (info.productList.size() > 0) {
				mCoinAdapter.setItems(info.productList);
			}
			
			loadData(ACTION_GET_COIN, 2);
		} else if (action == ACTION_COIN_MEMBER) {
			// After an exchange, the balance and the cached user details are both reloaded, since
			// the order has spent coins.
			loadData(ACTION_GET_COIN, 2);
			loadUserDetail();
			ToastUtils.showShort(getActivity(), "兑换成功");
		}
	}
	
	@Override
	public BaseObject onProcess(int action, int loadType, Object... args) {
		// The base class result is ignored, and actions not handled here return null.
		super.onProcess(action, loadType, args);
		if (action == ACTION_GET_PRODUCT) {
			String url = OnlineService.buildUrl("product/productList");
			ArrayList<KeyValuePair> params = getParams();

			// Only type 3 products are requested here, which matches the pay button's check that
			// sends type 3 to payment.
			params.add(new KeyValuePair("productType", "3"));
			
			DataAcquirer<OnlineProductListInfo> acquirer = new DataAcquirer<OnlineProductListInfo>();
			OnlineProductListInfo info = acquirer.post(url, params, new OnlineProductListInfo());

			return info;
		} else if (action == ACTION_GET_COIN) {
			String url = OnlineService.buildUrl("user/getUserCoins");
			// The balance request uses a fresh list holding only the login token, not the common
			// parameters from getParams.
			ArrayList<KeyValuePair> params = new ArrayList<KeyValuePair>();
			
			params.add(new KeyValuePair("token", BaseApp.getUserInfo().token));

			DataAcquirer<OnlineCoinsInfo> acquirer = new DataAcquirer<OnlineCoinsInfo>();
			OnlineCoinsInfo info = acquirer.post(url, params, new OnlineCoinsInfo());

			return info;
		} else if (action == ACTION_GET_MEMBER) {
			String url = OnlineService.buildUrl("product/coinProductList");
			ArrayList<KeyValuePair> params = getParams();

			DataAcquirer<OnlineProductListInfo> acquirer = new DataAcquirer<OnlineProductListInfo>();
			OnlineProductListInfo info = acquirer.post(url, params, new OnlineProductListInfo());

			return info;
		} else if (action == ACTION_COIN_MEMBER) {
			String url = OnlineService.buildUrl("product/coinChangeOrder");
			ArrayList<KeyValuePair> params = getParams();
			// The exchange order sends only the selected product's id; its coin price is not sent.
			params.add(new KeyValuePair("productId", mSelectProduct.productId + ""));

			DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
			BaseObject info = acquirer.post(url, params, new BaseObject());

			return info;
		}
		
		return null;
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);

		getTitleBar().setTitle("我的九九币");

		// Both adapters must exist before the first load, because onGet fills them.
		mAdapter = new ProductAdapter(getActivity());
		mCoinAdapter = new CoinMemberAdapter(getActivity());
		gridView.setAdapter(mAdapter);
		memberGrid.setAdapter(mCoinAdapter);
		
		loadData(ACTION_GET_PRODUCT, 2);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Selecting a package redraws both grids so that any highlight in the other grid
				// clears, since each adapter compares its rows against the shared selection.
				OnlineProductListInfo.ProductInfo productInfo = mAdapter.getItem(position);
				mSelectProduct = productInfo;
				
				mAdapter.notifyDataSetChanged();
				mCoinAdapter.notifyDataSetChanged();
				
				mPay.setText("立即充值");
			}
		});
		
		memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Works like the package grid listener, but labels the button for an exchange
				// instead of a top-up.
				OnlineProductListInfo.ProductInfo productInfo = mCoinAdapter.getItem(position);
				mSelectProduct = productInfo;
				
				mAdapter.notifyDataSetChanged();
				mCoinAdapter.notifyDataSetChanged();
				
				mPay.setText("立即兑换");
			}
		});
		
		getTitleBar().setRightText("收支记录", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showFragment(BaseUIFragment.newFragment(getActivity(), CoinRecordFragment.class));
			}
		});
		
		view.findViewById(R.id.tv_pay).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Type 3 items are the paid packages and go to the payment screen; every other
				// type is a coin exchange, allowed only when isAuth is true and otherwise refused
				// with a toast.
				if (mSelectProduct.productType != 3) {
					if (isAuth()) {
						showCoinMemberdialog();
					} else {
						ToastUtils.showLong(getActivity(), "金币兑换商品需要是认证用户");
					}
				} else {
					openPayFragment(mSelectProduct, "");
				}
			}
		});
	}

	/**
	 * Renders a paid package: its price with a currency sign, its coin amount, and a bonus line
	 * only when giveCoinNum is positive.
	 */
	class ProductAdapter extends SingleTypeAdapter<OnlineProductListInfo.ProductInfo> {

		public ProductAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(MyJJCoinFragment.this.getActivity(), R.layout.layout_product_coin_item, null);
				viewHolder = new ViewHolder();

				convertView.setTag(viewHolder);

				viewHolder.itemBg = convertView.findViewById(R.id.rl_item_bg);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_product_name);
				viewHolder.priceText = (TextView) convertView.findViewById(R.id.tv_product_price);
				viewHolder.extraText = (TextView) convertView.findViewById(R.id.tv_product_extra);
				
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			OnlineProductListInfo.ProductInfo productInfo = getItem(position);
			// The highlight uses reference identity, which works because mSelectProduct is taken
			// from this adapter's own list.
			viewHolder.itemBg.setSelected(productInfo == mSelectProduct);
			
			viewHolder.priceText.setText("¥" + productInfo.price);
			viewHolder.nameText.setText(productInfo.num + "九九币");
			// Visibility is set in both branches because the row may be recycled from one that
			// showed the bonus line.
			if (productInfo.giveCoinNum > 0) {
				viewHolder.extraText.setText("额外赠送" + productInfo.giveCoinNum + "九九币");
				viewHolder.extraText.setVisibility(View.VISIBLE);
			} else {
				viewHolder.extraText.setVisibility(View.GONE);
			}


			return convertView;
		}

	}
	
	/**
	 * Renders a coin-priced item with the same row layout as the package grid, so both adapters
	 * use the same ViewHolder.
	 */
	class CoinMemberAdapter extends SingleTypeAdapter<OnlineProductListInfo.ProductInfo> {

		public CoinMemberAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				
				convertView = View.inflate(MyJJCoinFragment.this.getContext(), R.layout.layout_product_coin_item, null);
				convertView.setTag(viewHolder);

				viewHolder.itemBg = convertView.findViewById(R.id.rl_item_bg);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_product_name);
				viewHolder.priceText = (TextView) convertView.findViewById(R.id.tv_product_price);
				viewHolder.extraText = (TextView) convertView.findViewById(R.id.tv_product_extra);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			OnlineProductListInfo.ProductInfo productInfo = getItem(position);
			
			// Type 1 names are shown plain; for other types the first occurrence of the num digits
			// in the name is enlarged to 20dp, so num 30 in a name with "30" at index 2 spans
			// indexes 2 to 4.
			if (productInfo.productType == 1) {
				viewHolder.nameText.setText(productInfo.productName);
			} else {
				String productName = productInfo.productName;
				SpannableString mNumberSpan = new SpannableString(productName);
				mNumberSpan.setSpan(new AbsoluteSizeSpan(UIUtils.dip2px(20)), productName.indexOf(String.valueOf(productInfo.num)), productName.indexOf(String.valueOf(productInfo.num)) + String.valueOf(productInfo.num).length(),
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				viewHolder.nameText.setText(mNumberSpan);
			}
			
			viewHolder.priceText.setText(productInfo.coinPrice + "");
			viewHolder.priceText.setCompoundDrawablePadding(UIUtils.dip2px(3));
			// setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are
			// set to its minimum size first.
			Drawable drawable =  MyJJCoinFragment.this.getResources().getDrawable(R.drawable.icon_sollenia_coin);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			viewHolder.priceText.setCompoundDrawables(drawable, null, null, null);
			
			// This adapter matches the selection with equals, unlike the package adapter's
			// identity check.
			viewHolder.itemBg.setSelected(mSelectProduct.equals(productInfo));
			// Coin-priced items have no bonus line, so the extra text is always hidden, including
			// on recycled rows.
			viewHolder.extraText.setVisibility(View.GONE);
			
			return convertView;
		}

	}
	
	/**
	 * Holder shared by both adapters; its fields match the ids in layout_product_coin_item.
	 */
	class ViewHolder {
		View itemBg;
		
		TextView nameText;
		
		TextView priceText;
		
		TextView extraText;
	}
}
