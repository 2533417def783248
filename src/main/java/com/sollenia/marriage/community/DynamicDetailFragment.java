/*
 * Shows one dynamic as the list header with its reviews listed below it. Each request goes through
 * loadData with an action code: 1 loads a page of reviews, 2 posts a review, 3 deletes one.
 * onProcess sends the request for that code, and onGet applies the result to the adapter, the
 * header's comment count and dynamicInfo. replyReview is state shared across these steps: the UI
 * sets it before actions 2 and 3, and it is read again while they run and when they complete.
 */
package com.sollenia.marriage.community;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.LoadMoreListView;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineDynamicItemInfo;
import com.sollenia.marriage.bean.OnlineDynamicReviewInfo;
import com.sollenia.marriage.bean.OnlineMarryUserDetailInfo;
import com.sollenia.marriage.bean.OnlineMarryUserInfo;
import com.sollenia.marriage.bean.OnlineReviewListInfo;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.services.login.LoginService;
import com.sollenia.marriage.user.MarriageUserFragment;
import com.sollenia.marriage.utils.OnlineService;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态详情fragment
 */
public class DynamicDetailFragment extends UIFragment {
	// 动态信息
	private OnlineDynamicItemInfo dynamicInfo;

	/**
	 * Read from the arguments and passed to the header view's setMode.
	 */
	private int mode;

	private ReviewAdapter reviewAdapter;

	/**
	 * Set to true after any non-empty page and to false after an empty one; the last-item listener
	 * loads another page only while it is true.
	 */
	private boolean hasMore;

	/**
	 * Filled in onViewCreatedImpl from the login service; onUserNameClick reads its userId and
	 * sex.
	 */
	private OnlineMarryUserDetailInfo userDetail;

	// 最后一条评论的id
	private String lastReviewId = "0";

	// dialog
	private InputTextMsgDialog inputDialog;
	
	//监听器
	private OnDynamicUpdateListener updateListener;

	@AttachViewId(R.id.listview)
	LoadMoreListView listView;

	// 输入框
	@AttachViewId(R.id.et_edit)
	TextView replyEdit;

	// 标记评论删除弹框
	private PopupWindow popupWindow;

	// 当前回复的评论
	private OnlineDynamicReviewInfo replyReview = null;
	
	private DynamicItemView dynamicItemView;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
		// The arguments must carry "dynamicInfo"; without arguments, getArguments() returns null
		// and this call fails.
		dynamicInfo = (OnlineDynamicItemInfo) getArguments().getSerializable("dynamicInfo");
		mode = getArguments().getInt("mode");
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.layout_dynamic_detail, null);
	}
	
	@Override
	public void onDestroyImpl() {
		// Fires on every destroy, whether or not a review was added or removed.
		super.onDestroyImpl();
		if (updateListener != null) {
			updateListener.onUpdate();
		}
	}
	
	@Override
	public void onGet(int action, int loadType, BaseObject result, Object... params) {
		super.onGet(action, loadType, result, params);
		if (action == 1) {
			OnlineReviewListInfo info = (OnlineReviewListInfo) result;
			if (info.reviewList != null) {
				// The first page replaces the adapter's items, and each later page is appended to
				// them.
				if (reviewAdapter.getCount() == 0) {
					reviewAdapter.setItems(info.reviewList);
				} else {
					reviewAdapter.addItems(info.reviewList);
				}
			}
			List<OnlineDynamicReviewInfo> reviews = info.reviewList;
			if (reviews != null && reviews.size() > 0) {
				// Advances the cursor: the last review's id becomes the reviewId sent with the
				// next page request.
				lastReviewId = reviews.get(reviews.size() - 1).reviewId;
				hasMore = true;
			} else {
				hasMore = false;
			}
		} else if (action == 3) { // 删除评论
			// Relies on replyReview still pointing at the review picked in the popup, which set it
			// just before loadData(3).
			dynamicInfo.reviewCount--;
			reviewAdapter.removeItem(replyReview);
			dynamicItemView.refreshCommentCount();
		} else if (action == 2) { // 添加评论
			dynamicInfo.reviewCount++;
			dynamicItemView.refreshCommentCount();

			// A non-null list is changed in place, so the adapter must be told through
			// notifyDataSetChanged; the new review goes on top at index 0.
			List<OnlineDynamicReviewInfo> list = reviewAdapter.getItems();
			if (list == null) {
				List<OnlineDynamicReviewInfo> listt = new ArrayList<OnlineDynamicReviewInfo>();
				listt.add((OnlineDynamicReviewInfo) result);
				reviewAdapter.setItems(listt);
			} else {
				list.add(0, (OnlineDynamicReviewInfo) result);
				reviewAdapter.notifyDataSetChanged();
			}
			// Dismissing the dialog runs its dismiss listener, which resets the input bar text and
			// hides the keyboard.
			inputDialog.dismiss();
			dynamicInfo.newestReview = (OnlineDynamicReviewInfo) result;
			// Position 0 is the header, so the list scrolls back to the dynamic, with the new
			// review just below it.
			listView.setSelection(0);
		}
	}

	@Override
	public BaseObject onProcess(int action, int loadType, Object... params) {
		if (action == 1) { // 加载评论列表
			String url = OnlineService.buildUrl("dynamic/dynamicReviewList");
			List<KeyValuePair> pairs = new ArrayList<KeyValuePair>();
			pairs.add(new KeyValuePair("token", BaseApp.getUserInfo().token));
			pairs.add(new KeyValuePair("dynamicId", dynamicInfo.id));
			// lastReviewId starts at "0" for the first page and afterwards holds the id of the
			// last review received, so each call sends the previous page's last id.
			pairs.add(new KeyValuePair("reviewId", lastReviewId));
			return new DataAcquirer<OnlineReviewListInfo>().post(url, pairs, new OnlineReviewListInfo());
		} else if (action == 3) { // 删除评论
			String url = OnlineService.buildUrl("dynamic/deleteDynamicReview");
			List<KeyValuePair> pairs = new ArrayList<KeyValuePair>();
			pairs.add(new KeyValuePair("token", BaseApp.getUserInfo().token));
			// The review to delete comes from replyReview, which the popup click sets just before
			// loadData(3).
			pairs.add(new KeyValuePair("reviewId", replyReview.reviewId));
			return new DataAcquirer<BaseObject>().post(url, pairs, new BaseObject());
		} else if (action == 2) { // 添加评论
			String url = OnlineService.buildUrl("dynamic/dynamicReview");
			List<KeyValuePair> pairs = new ArrayList<KeyValuePair>();
			pairs.add(new KeyValuePair("token", BaseApp.getUserInfo().token));
			pairs.add(new KeyValuePair("dynamicId", dynamicInfo.id));
			// params[0] is the text from the input dialog; replyReviewId is sent only when
			// replying, so a null replyReview posts a top-level comment.
			pairs.add(new KeyValuePair("content", (String) params[0]));
			if (replyReview != null) {
				pairs.add(new KeyValuePair("replyReviewId", replyReview.reviewId));
			}
			return new DataAcquirer<OnlineDynamicReviewInfo>().post(url, pairs, new OnlineDynamicReviewInfo());
		}
		return super.onProcess(action, loadType, params);
	}

	@Override
	public void onViewCreatedImpl(View rootView, Bundle savedInstanceState) {
		super.onViewCreatedImpl(rootView, savedInstanceState);
		
		getTitleBar().setTitle("动态详情");

		View headView = View.inflate(getActivity(), R.layout.layout_dynamic_item, null);
		dynamicItemView = (DynamicItemView) headView.findViewById(R.id.dynamic_view);
		dynamicItemView.setFragment(this);
		dynamicItemView.setMode(mode);
		dynamicItemView.setOnClickListener(null);
		dynamicItemView.getCommendCountView().setOnClickListener(null);
		dynamicItemView.bindData(dynamicInfo);
		dynamicItemView.setOnCommunityListener(communityListener);
		dynamicItemView.hideCommendLayout();

		replyEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dynamicItemView.showReplyDialog();
			}
		});

		reviewAdapter = new ReviewAdapter(getActivity());
		reviewAdapter.setIndented(true);
		listView.addHeaderView(headView);
		listView.setAdapter(reviewAdapter);
		loadData(1, 1);

		inputDialog = new InputTextMsgDialog(getContext(), R.style.dialog_center);
		inputDialog.setOnTextSendListener(new InputTextMsgDialog.OnTextSendListener() {
			@Override
			public void onTextSend(String text) {
				// Empty text keeps the dialog open and shows a toast; otherwise the text is copied
				// into the input bar and posted as action 2.
				if (TextUtils.isEmpty(text)) {
					ToastUtils.showShort(getContext(), "回复内容不能为空");
					return;
				}
				replyEdit.setText(text);
				loadData(2, 2, text);
			}
		});
		inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				replyEdit.setText("请输入评论......");
				UIUtils.hideInputMethod(getActivity());
			}
		});

		// 评论长按
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Only the dynamic's author can delete reviews; the header row is not a review, so
				// the instanceof check lets a long press on it fall through to false.
				if (isOwnDynamic()) {
					final Object item = parent.getItemAtPosition(position);
					if (item instanceof OnlineDynamicReviewInfo) {
						showReviewMenu(itemView, (OnlineDynamicReviewInfo) item);
						return true;
					}
				}
				return false;
			}
		});

		// 评论点击
		reviewAdapter.setOnReviewClickListener(new ReviewAdapter.OnReviewClickListener() {
			@Override
			public void onUserNameClick(String userId, int sex) {
				// Both conditions must hold: the name must belong to another user, and that user
				// must be of the other sex. For example, a viewer with sex 1 who taps a sex-1 name
				// gets nothing.
				if (!TextUtils.equals(userId, userDetail.userId) && sex != userDetail.sex) {
					OnlineMarryUserInfo reviuser = new OnlineMarryUserInfo();
					reviuser.userId = userId;
					MarriageUserFragment fragment = BaseUIFragment.newFragment(getActivity(), MarriageUserFragment.class);
					Bundle args = new Bundle();
					args.putSerializable("marriage_info", reviuser);
					fragment.setArguments(args);
					showFragment(fragment);
				}
			}

			@Override
			public void onReviewItemClick(OnlineDynamicReviewInfo review) {
				// When config blocks reviewing, showHeadAuth runs instead of opening the dialog.
				if (getConfig() != null && getConfig().isReviewDynamicBlocked()) {
					showHeadAuth();
					return;
				}
				replyReview = review;
				// If the tapped review's replyUserId is the current user, replyReview is cleared
				// and the post becomes a plain comment; otherwise the post replies to that review
				// and the hint shows its userName.
				if (TextUtils.equals(replyReview.replyUserId, BaseApp.getUserInfo().userId)) {
					inputDialog.setHint("请输入评论......");
					replyReview = null;
				} else {
					inputDialog.setHint("回复: " + replyReview.userName);
				}

				inputDialog.show();
			}

			@Override
			public boolean onReviewItemLongClick(View view, OnlineDynamicReviewInfo review) {
				if (getConfig() != null && getConfig().isReviewDynamicBlocked()) {
					return false;
				}
				if (isOwnDynamic()) {
					replyReview = review;
					showReviewMenu(view, replyReview);
					return true;
				}
				return false;
			}
		});

		// The "login_srv" system service is cast to LoginService to get the current user's detail.
		userDetail = ((LoginService) getContext().getSystemService("login_srv")).getUserDetailInfo();

		replyEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// showReplyInput clears replyReview, so a tap on the input bar starts a top-level
				// comment.
				showReplyInput();
			}
		});

		listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (hasMore) {
					loadData(1, 2);
				}
			}
		});
	}

	/**
	 * Callbacks from the header view: its request start and completion drive this screen's loading
	 * overlay, and deleting the dynamic closes the screen.
	 */
	DynamicItemView.OnCommunityListener communityListener = new DynamicItemView.OnCommunityListener() {
		
		@Override
		public void onActionBlocked() {
			showHeadAuth();
		}

		@Override
		public void onDynamicDeleted(OnlineDynamicItemInfo newDynamicInfo) {
			showContent();
			finish();
		}

		@Override
		public void onRequestStart() {
			showTransparentLoading();
		}

		@Override
		public void onComplete() {
			showContent();
		}
	};

	@Override
	public void setVisibleToUser(boolean isVisibleToUser) {
		super.setVisibleToUser(isVisibleToUser);
		if (!isVisibleToUser) {
			pauseAudio();
		}
	}

	private boolean isOwnDynamic() {
		return dynamicInfo != null && TextUtils.equals(dynamicInfo.userId, BaseApp.getUserInfo().userId);
	}

	public void showReplyInput() {
		// With replyReview cleared, action 2 sends no replyReviewId.
		replyReview = null;
		inputDialog.setHint("请输入评论......");
		inputDialog.show();
	}

	/**
	 * Builds a new 80x40 dp popup on each call and keeps only the latest one in popupWindow.
	 */
	private void showReviewMenu(View view, final OnlineDynamicReviewInfo review) {
		View contentView = View.inflate(getContext(), R.layout.layout_popwindow_dynamic, null);
		popupWindow = new PopupWindow(contentView, UIUtils.dip2px(80.0f), UIUtils.dip2px(40.0f));
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replyReview = review;
				// Sets replyReview so that onProcess and onGet for action 3 act on this review,
				// whichever long-press path opened the menu.
				loadData(3, 2, review);
				popupWindow.dismiss();
			}
		});
		popupWindow.setOutsideTouchable(true);
		// Centres the popup under the view with an x offset of (view width - 80dp) / 2. For
		// example, a 300px row with 80dp = 240px gives an offset of 30px.
		popupWindow.showAsDropDown(view, (view.getWidth() - UIUtils.dip2px(80.0f)) / 2, 0);
	}
	
	public void setOnDynamicUpdateListener(OnDynamicUpdateListener l) {
		this.updateListener = l;
	}
	
	public interface OnDynamicUpdateListener {
		public void onUpdate();
	}
}
