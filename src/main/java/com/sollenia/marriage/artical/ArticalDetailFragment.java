/*
 * Shows one article with its comment thread and lets the user post, reply to and delete comments.
 * onCreateImpl takes the article from the "artical" argument, and onViewCreatedImpl requests
 * action 1. Each action number passed to loadData is built into a POST in onProcess (1 detail, 2
 * post comment, 3 next comment page, 4 delete), and its result is applied in onGet, where the
 * detail result triggers the first comment page. Shared fields carry state between the steps:
 * artical holds the id and count, lastReviewId is the paging cursor, and replyTarget marks which
 * comment a post answers.
 */
package com.sollenia.marriage.artical;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.widget.AccuracListView;
import com.solsabex.framework.app.widget.HybirdWebView;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineArticalInfo;
import com.sollenia.marriage.bean.OnlineDynamicReviewInfo;
import com.sollenia.marriage.bean.OnlineReviewListInfo;
import com.sollenia.marriage.community.InputTextMsgDialog;
import com.sollenia.marriage.community.ReviewAdapter;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.services.share.ShareContent;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ArticalDetailFragment extends UIFragment implements View.OnClickListener {

    @AttachViewId(R.id.webview)
    HybirdWebView webView;
    @AttachViewId(R.id.tv_title)
    TextView titleView;
    @AttachViewId(R.id.tv_time)
    TextView timeView;
    @AttachViewId(R.id.et_edit)
    TextView inputView;
    @AttachViewId(R.id.recyclerview)
    AccuracListView recyclerView;
    @AttachViewId(R.id.tv_empty)
    TextView emptyView;

    @AttachViewId(R.id.tv_review_title)
    TextView reviewTitleView;
    @AttachViewId(R.id.tv_review_count)
    TextView reviewCountView;

    @AttachViewId(R.id.scrollview)
    ScrollView scrollView;

    // 用来管理动态评论
    private ReviewAdapter reviewAdapter;
    /**
     * 当前文章
     */
    private OnlineArticalInfo artical;
    /**
     * 输入弹出框
     */
    private InputTextMsgDialog inputDialog;
    /**
     * 评论数量变化监听器
     */
    private OnlineReviewChangedListener reviewChangedListener;
    /**
     * 内容的类型
     */
    private int contentType = 0;
    /**
     * 上次读取的动态评论编号
     */
    private String lastReviewId = "0";
    /**
     * 被回复的评论
     */
    private OnlineDynamicReviewInfo replyTarget = null;

    /**
     * Kept so the popup's own click handler can dismiss it; replaced each time showDeleteMenu
     * runs.
     */
    private PopupWindow popupWindow;

    /**
     * Reads the count stored on artical, not the adapter size. For 1500 the title shows 评论 1500
     * and the badge shows 999+; for 0 the empty notice shows and the badge hides.
     */
    private void updateReviewCount() {
        int count = artical.reviewCount;
        reviewTitleView.setText("评论 " + count);

        emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);

        reviewCountView.setText(count > 999 ? "999+" : (count + ""));
        reviewCountView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_share) {
            ShareContent content = new ShareContent();
            content.title = artical.title;
            content.text = artical.summary;
            content.imageUrl = artical.picture;
            DialogUtils.createShareDialog(getActivity(), content).show(this);
        } else if (id == R.id.iv_review || id == R.id.tv_review_count) {
            // With no loaded comments the button opens the input; otherwise it scrolls to the
            // list's top within its parent.
            if (reviewAdapter.getCount() == 0) {
                showInputDialog();
            } else {
                int top = recyclerView.getTop();
                scrollView.smoothScrollTo(0, top);
            }
        } else if (id == R.id.tv_back) {
            finish();
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

        setSlideable(true);
        setTitleStyle(1);
        // The argument article supplies the id for action 1; onGet then replaces it with the full
        // detail result.
        artical = (OnlineArticalInfo) getArguments().getSerializable("artical");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_artical_detail, null);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Tells the opener the comment count may have changed, on every destroy, whether or not
        // any comment was posted or deleted.
        if (reviewChangedListener != null) {
            reviewChangedListener.onReviewChanged();
        }
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result);
        // The detail replaces the argument article, then a comment page is requested using the
        // current lastReviewId cursor.
        if (action == 1) {
            artical = (OnlineArticalInfo) result;
            showArtical(artical);
            // 读取动态内容
            loadData(3, 2);
        } else if (action == 3) {
            OnlineReviewListInfo reviewListInfo = (OnlineReviewListInfo) result;
            List<OnlineDynamicReviewInfo> list = reviewListInfo.reviewList;
            if (!(list == null || list.size() == 0)) {
                // The first non-empty page replaces the adapter items and later pages append to
                // them; an empty or null page leaves items and cursor unchanged but still
                // refreshes the count.
                if (reviewAdapter.getCount() == 0) {
                    reviewAdapter.setItems(reviewListInfo.reviewList);
                } else {
                    reviewAdapter.addItems(reviewListInfo.reviewList);
                }

                // The last item's id becomes the cursor sent as reviewId in the next action 3
                // request.
                lastReviewId = reviewListInfo.reviewList.get(reviewListInfo.reviewList.size() - 1).reviewId;
            }

            updateReviewCount();
        } else if (action == 2) { // 动态评论
            // A newly posted comment goes to the top of the list, and the local count is raised by
            // one without refetching.
            List<OnlineDynamicReviewInfo> comments = reviewAdapter.getItems();
            if (comments == null) {
                List<OnlineDynamicReviewInfo> targetList = new ArrayList<>();
                targetList.add((OnlineDynamicReviewInfo) result);
                reviewAdapter.setItems(targetList);

            } else {
                comments.add(0, (OnlineDynamicReviewInfo) result);
                reviewAdapter.notifyDataSetChanged();
            }

            artical.reviewCount++;
            updateReviewCount();

        } else if (action == 4) //删除动态评论
        {
            // params[0] is the comment passed to loadData(4, 2, review), so that same object is
            // removed from the adapter.
            artical.reviewCount--;
            ToastUtils.showShort(getActivity(),"删除成功");
            reviewAdapter.removeItem((OnlineDynamicReviewInfo) params[0]);
            updateReviewCount();
        }
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... params) {
        super.onProcess(action, loadType, params);
        if (action == 1) {
            // Requests the detail by the current article's id.
            String url = OnlineService.buildUrl("article/articleDetail");
            ArrayList<KeyValuePair> datas = getParams();
            datas.add(new KeyValuePair("articleId", artical.id));
            return new DataAcquirer<OnlineArticalInfo>().post(url, datas, new OnlineArticalInfo());
        } else if (action == 2) {
            String url = OnlineService.buildUrl("article/review");
            ArrayList<KeyValuePair> datas = getParams();
            datas.add(new KeyValuePair("contentType", String.valueOf(contentType)));
            datas.add(new KeyValuePair("id", artical.id));
            datas.add(new KeyValuePair("content", (String) params[0]));
            // replyReviewId is sent only while replyTarget is set; otherwise the request carries
            // no reply id.
            if (replyTarget != null) {
                datas.add(new KeyValuePair("replyReviewId", replyTarget.reviewId));
            }
            return new DataAcquirer<OnlineDynamicReviewInfo>().post(url, datas, new OnlineDynamicReviewInfo());
        } else if (action == 3) {
            String url = OnlineService.buildUrl("article/reviewList");
            ArrayList<KeyValuePair> datas = getParams();
            datas.add(new KeyValuePair("contentType", String.valueOf(contentType)));
            datas.add(new KeyValuePair("id", artical.id));
            // reviewId is the paging cursor: "0" before any page, then the last id received.
            datas.add(new KeyValuePair("reviewId", lastReviewId));
            return new DataAcquirer<OnlineReviewListInfo>().post(url, datas, new OnlineReviewListInfo());
        } else if (action == 4) //删除动态评论
        {
            String url = OnlineService.buildUrl("article/deleteReview");
            ArrayList<KeyValuePair> datas = getParams();
            datas.add(new KeyValuePair("contentType", String.valueOf(contentType)));
            // Delete sends only the comment's id and contentType, not the article id.
            datas.add(new KeyValuePair("reviewId", ((OnlineDynamicReviewInfo) params[0]).reviewId));
            return new DataAcquirer<BaseObject>().post(url, datas, new BaseObject());
        }

        // Unknown action numbers produce no request and return null.
        return null;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        loadData(1, 1);


        reviewAdapter = new ReviewAdapter(getActivity());
        recyclerView.setAdapter(reviewAdapter);
        reviewAdapter.setOnReviewClickListener(new ReviewAdapter.OnReviewClickListener() {
            @Override
            public void onUserNameClick(String nickname, int userId) {
            }

            @Override
            public void onReviewItemClick(OnlineDynamicReviewInfo review) {
                // replyTarget is set first and cleared again when the comment's replyUserId
                // matches the signed-in user's id; in that case the post goes out as a plain
                // comment.
                replyTarget = review;
                if (TextUtils.equals(review.replyUserId, BaseApp.getUserInfo().userId)) {
                    inputDialog.setHint("请输入评论......");
                    replyTarget = null;
                } else {
                    inputDialog.setHint("回复: " + review.userName);
                }

                inputDialog.show();
            }

            @Override
            public boolean onReviewItemLongClick(View v, final OnlineDynamicReviewInfo review) {
                // Only the user's own comments get the delete menu; returning true consumes the
                // long click, and false lets it pass on.
                if (TextUtils.equals(review.userId, BaseApp.getUserInfo().userId)) {
                    showDeleteMenu(v, review);
                    return true;
                }
                return false;
            }
        });

        inputDialog = new InputTextMsgDialog(getContext(), R.style.dialog_center);
        inputDialog.setOnTextSendListener(new InputTextMsgDialog.OnTextSendListener() {
            @Override
            public void onTextSend(String inputText) {
                // Blank text shows a notice and sends nothing; otherwise the text is copied into
                // the input stub and posted with action 2.
                if (TextUtils.isEmpty(inputText)) {
                    ToastUtils.showShort(getContext(), "回复内容不能为空");
                } else {
                    inputView.setText(inputText);
                    loadData(2, 2, inputText);
                }
            }
        });
        inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissal resets the stub text and hides the keyboard, whether or not a comment
                // was sent.
                inputView.setText("请输入评论......");
                UIUtils.hideInputMethod(getActivity());
            }
        });

        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialog();
            }
        });

        view.findViewById(R.id.iv_review).setOnClickListener(this);
        view.findViewById(R.id.tv_review_count).setOnClickListener(this);
        view.findViewById(R.id.iv_share).setOnClickListener(this);
        view.findViewById(R.id.tv_back).setOnClickListener(this);

    }

    public void showInputDialog() {
        // Clearing replyTarget makes anything sent from here a top-level post with no
        // replyReviewId.
        replyTarget = null;
        inputDialog.setHint("请输入评论......");
        inputDialog.show();
    }

    private void showArtical(final OnlineArticalInfo artical) {
        titleView.setText(artical.title);
        timeView.setText(artical.addTime);
        // Wraps the article HTML in an asset template by replacing every {{content}} placeholder,
        // then loads the result with no base URL.
        String content = StringUtils.readAssetFile("artical.html");
        content = content.replace("{{content}}", artical.content);
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        updateReviewCount();
    }

    private void showDeleteMenu(View v, final OnlineDynamicReviewInfo review) {
        // 显示删除菜单
        View root = View.inflate(getContext(), R.layout.layout_popwindow_dynamic, null);
        // Makes an 80 by 40 dp popup; the x offset centers it under v. For example, a 300 px wide
        // item with 80 dp at 3x density (240 px) gives (300 - 240) / 2 = 30.
        popupWindow = new PopupWindow(root, UIUtils.dip2px(80), UIUtils.dip2px(40));
        // A tap anywhere on the popup deletes the comment through action 4 and closes the popup.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(4, 2, review);
                popupWindow.dismiss();
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(v, (v.getWidth() - UIUtils.dip2px(80)) / 2, 0);

    }

    /**
     * 设置评论数量变化监听器
     */
    public void setReviewChangedListener(OnlineReviewChangedListener listener) {
        // Only one listener is kept; a later call replaces it.
        this.reviewChangedListener = listener;
    }

    /**
     * 动态评论监听器
     */
    public static interface OnlineReviewChangedListener {

        /**
         * Called from onDestroyImpl each time the fragment is destroyed.
         */
        public void onReviewChanged();

    }


}
