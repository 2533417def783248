/*
 * Shows the signed-in user's charm value and a ranked list of gift senders, each row with an
 * avatar, name, gift amount and a button that opens a private chat with that sender.
 * onViewCreatedImpl fills in the charm count from the login service, wires up the help link and
 * the list adapter, then requests the default load. onProcess posts the user id to the gift rank
 * endpoint, and onGet hands the returned list to the adapter and switches between the list and an
 * empty-state panel. The adapter must exist before the load is requested, because onGet writes
 * into it.
 */
package com.sollenia.marriage.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineGiftRankListInfo;
import com.sollenia.marriage.bean.OnlineGiftRankListInfo.GiftRankInfo;
import com.sollenia.marriage.bean.OnlineMarryUserDetailInfo;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.services.login.LoginService;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.widgets.RoundedBitmapDisplayer;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

public class MyFollowsFragment extends UIFragment {

	@AttachViewId(R.id.tv_follows)
	TextView tvFollows;
	@AttachViewId(R.id.listview)
	ListView listView;
	@AttachViewId(R.id.ll_desc)
	View llDesc;
	@AttachViewId(R.id.tv_help)
	View tvHelp;

	@SystemService("login_srv")
	LoginService loginService;
	
	/**
	 * Created in onViewCreatedImpl and filled only by onGet; it keeps the gift rank rows in server
	 * order, and getView uses that order as the rank.
	 */
	private GiftRankAdapter giftRankAdapter;
	

	private void showHelpDialog() {
		DialogFragment dialog = DialogUtils.createFollowsDialog(getActivity());
		dialog.show(this);
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.layout_my_follows, null);
	}

	@Override
	public void onGet(int action, int loadType, BaseObject result, Object... params) {
		super.onGet(action, loadType, result, params);
		if (action == ACTION_DEFAULT) {
			OnlineGiftRankListInfo rankListInfo = (OnlineGiftRankListInfo) result;
			giftRankAdapter.setItems(rankListInfo.giftRankList);
			// When the returned list gives no rows, the description panel replaces both the list
			// and the help link; otherwise it is the reverse, so a reload that goes from empty to
			// filled restores them.
			if (giftRankAdapter.getCount() == 0 ) {
				llDesc.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				tvHelp.setVisibility(View.GONE);
			} else {
				llDesc.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				tvHelp.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public BaseObject onProcess(int action, int loadType, Object... args) {

		if (action == ACTION_DEFAULT) {
			String url = OnlineService.buildUrl("gift/giftRank");
			ArrayList<KeyValuePair> params = getParams();

			// The rank is requested for the signed-in user's id, added to the common parameters
			// from getParams.
			params.add(new KeyValuePair("userId",  BaseApp.getUserInfo().userId));

			DataAcquirer<OnlineGiftRankListInfo> acquirer = new DataAcquirer<OnlineGiftRankListInfo>();
			OnlineGiftRankListInfo markRankListInfo = acquirer.post(url,
					params, new OnlineGiftRankListInfo());

			return markRankListInfo;
		}
		// Other actions fall through to the base fragment's handling.
		return super.onProcess(action, loadType, args);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);

		getTitleBar().setTitle("我的魅力值");
		
		// Charm is read from the cached user details when the view is created and is not refreshed
		// by the rank load.
		OnlineMarryUserDetailInfo detailInfo = loginService.getUserDetailInfo();

		tvFollows.setText(detailInfo.charm+"");

		view.findViewById(R.id.tv_help).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showHelpDialog();
					}
				});
		
		// The adapter is attached before loadDefaultData so that onGet always finds it set.
		giftRankAdapter = new GiftRankAdapter(getContext());
		listView.setAdapter(giftRankAdapter);
		
		loadDefaultData(1);
		
	}

	/**
	 * Caches a row's child views on the row through setTag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView headImage;
		TextView nameText;
		ImageView rankImage;
		TextView descText;
		TextView indexText;
		ImageView chatButton;
	}

	class GiftRankAdapter extends SingleTypeAdapter<GiftRankInfo> {
		public GiftRankAdapter(Context context) {
			super(context);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A null convertView means a fresh row, so it is inflated and given a new holder as
			// its tag; otherwise the holder stored on the recycled row is reused.
			if (convertView == null) {
				convertView = View.inflate(MyFollowsFragment.this.getActivity(), R.layout.layout_follows_item, null);
				viewHolder = new ViewHolder();
				viewHolder.descText = (TextView) convertView.findViewById(R.id.tv_desc);
				viewHolder.headImage = (ImageView) convertView.findViewById(R.id.iv_head);
				viewHolder.rankImage = (ImageView) convertView.findViewById(R.id.iv_rank);
				viewHolder.indexText = (TextView) convertView.findViewById(R.id.tv_index);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.chatButton = (ImageView) convertView.findViewById(R.id.iv_chat);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final GiftRankInfo rankInfo = getItem(position);
			// The first three positions show a medal icon instead of a number; the others show a
			// one-based rank, so position 3 shows "4". Both branches set the visibility of both
			// views, because a recycled row may come from the other kind.
			if (position < 3) {
				viewHolder.indexText.setVisibility(View.GONE);
				if (position == 0) {
					viewHolder.rankImage.setImageResource(R.drawable.icon_gift_1);
				}
				else if (position == 1) {
					viewHolder.rankImage.setImageResource(R.drawable.icon_gift_2);
				}
				else if (position == 2) {
					viewHolder.rankImage.setImageResource(R.drawable.icon_gift_3);
				}
				
				viewHolder.rankImage.setVisibility(View.VISIBLE);
			}
			else {
				viewHolder.indexText.setVisibility(View.VISIBLE);
				viewHolder.indexText.setText((position+1)+"");
				viewHolder.rankImage.setVisibility(View.GONE);
			}
			
			viewHolder.nameText.setText(rankInfo.fromUserName);
			// The sender's avatar is drawn through a rounded displayer sized from 90dp, with
			// default_user as the fallback resource.
			ImageFetcher.getInstance().display(rankInfo.fromUserHead, 
					new RoundedBitmapDisplayer(viewHolder.headImage, UIUtils.dip2px(90)), R.drawable.default_user);
			
			viewHolder.descText.setText(rankInfo.coin+"心动值");
			
			// The listener is reset on every bind so that a recycled row's button opens a chat
			// with the sender now shown, not the one the row was first built for.
			viewHolder.chatButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openChatFragment(rankInfo.fromUserId, rankInfo.fromUserName, Conversation.ConversationType.PRIVATE);
				}
			});
			
			return convertView;
		}
		
	}

}
