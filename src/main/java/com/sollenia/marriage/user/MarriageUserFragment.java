/*
 * Shows one user's marriage profile and the actions a viewer can take on it. The profile summary
 * comes from the fragment arguments. When the panel opens, the full detail is requested through
 * the base class's loadData/onProcess/onGet cycle, where an integer action code picks both the
 * endpoint in onProcess and the handling in onGet. The loaded userDetail then fills a looping
 * photo banner driven by a delayed Handler, the header texts, a detail/dynamic tab pager and a
 * five-slot gift ranking. Click handlers gate the chat, like, WeChat and gift actions on login,
 * configuration blocks, identity verification and VIP status before starting a request, and
 * several of them read userDetail, so they expect the detail load to have finished.
 */
package com.sollenia.marriage.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.adapter.SimpleStatePagerAdaper;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.sollenia.marriage.MainActivity;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineGiftRankListInfo;
import com.sollenia.marriage.bean.OnlineMarryUserDetailInfo;
import com.sollenia.marriage.bean.OnlineMarryUserInfo;
import com.sollenia.marriage.bean.OnlineUserLikeInfo;
import com.sollenia.marriage.bean.OnlineWechatInfo;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.services.config.ConfigService;
import com.sollenia.marriage.utils.ActionUtils;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.utils.PickerUtils;
import com.sollenia.marriage.utils.StringUtils;
import com.sollenia.marriage.utils.UMengUtils;
import com.sollenia.marriage.widgets.RoundedBitmapDisplayer;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/***
 * 用户详情
 *
 */
public class MarriageUserFragment extends UIFragment implements View.OnClickListener {

    @AttachViewId(R.id.viewpager)
    ViewPager                           bannerPager;
    @AttachViewId(R.id.ll_banner_focus)
    private LinearLayout                bannerIndicator;
    @AttachViewId(R.id.tv_name)
    TextView                            name;
    @AttachViewId(R.id.tv_auth_desc)
    TextView                            authDesc;
    @AttachViewId(R.id.iv_auth_icon)
    ImageView                           authIcon;
    @AttachViewId(R.id.user_desc)
    TextView                            desc;
    @AttachViewId(R.id.iv_collection)
    ImageView                           collectionIcon;
    @AttachViewId(R.id.tv_love_num)
    TextView                            loveNum;
    @AttachViewId(R.id.tv_follows)
    TextView                            follows;
    @AttachViewId(R.id.tv_tab_detail)
    TextView                            detailTab;
    @AttachViewId(R.id.tv_tab_dynamic)
    TextView                            dynamicTab;
    @AttachViewId(R.id.iv_tab_detail)
    View                                detailTabIndicator;
    @AttachViewId(R.id.iv_tab_dynamic)
    View                                dynamicTabIndicator;
    @AttachViewId(R.id.tv_online)
    View                                online;
    @AttachViewId(R.id.ll_gift_layout)
    LinearLayout                        giftLayout;
    @AttachViewId(R.id.tv_gift_count)
    TextView                            giftCount;

    @AttachViewId(R.id.tv_level)
    TextView                            level;

    @AttachViewId(R.id.ll_gift)
    View                                giftContainer;

    @AttachViewId(R.id.view_pager)
    ViewPager                           tabPager;

    /**
     * Read only in showUserInfo, where the city segment appears only if the config's switches
     * string contains "showCity"; the click handlers use getConfig() instead.
     */
    @SystemService("service_config")
    ConfigService                       configService;

    /**
     * Kept as a field so the item listener, which is created before the dialog is assigned, can
     * dismiss the menu when an item is tapped.
     */
    private DialogFragment              menuDialog;

    /**
     * Summary passed in under "marriage_info". Its userId identifies the profile for every
     * request: action 1 receives it as a loadData argument, and actions 2 to 5 read it directly.
     */
    private OnlineMarryUserInfo         userInfo;
    /**
     * Null until action 1 succeeds; onGet assigns it and showUserInfo renders it. The chat, gift,
     * WeChat and like handling read it, and the like handler adjusts its likeUserNum in place.
     */
    private OnlineMarryUserDetailInfo   userDetail;

    /**
     * Rebuilt on every showUserInfo call; the auto-scroll handler does nothing while it is null.
     */
    private FocusPagerAdapter           focusAdapter;
    private SimpleStatePagerAdaper      pagerAdapter;
    private MarriageUserDetailFragment  detailFragment;
    private MarriageUserDynamicFragment dynamicFragment;

    /**
     * Gate checked by the auto-scroll handler; cleared when a drag starts and set again by
     * startAutoScroll.
     */
    private boolean                     autoScrollEnabled = true;
    /**
     * Pages for tabPager, in order: index 0 detail, index 1 dynamic, matching the indices used by
     * the tab clicks and selectTabIndicator. setDynamicTabVisible(false) removes the dynamic page
     * from this same list.
     */
    private List<BaseSubFragment>       fragments         = new ArrayList<>();

    // 自动滚动
    private void pauseAutoScroll() {
        // Pausing is a full stop, so the next non-dragging scroll state restarts the timer with a
        // full 3-second delay.
        stopAutoScroll();
    }

    /**
     * Clears the flag and drops any pending what=1 message, so no page advance happens until
     * startAutoScroll runs again.
     */
    private void stopAutoScroll() {
        autoScrollEnabled = false;
        autoScrollHandler.removeMessages(1);
    }

    /**
     * Dispatches by view id. Each gated action checks in a fixed order (login first, then the
     * remote config block or verification and VIP state) and returns after showing the first
     * dialog that applies, so the request is sent only when every check passes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_sayhi: {
                UMengUtils.onEvent("client_Marryu99_DetailsPage_Chat_click");
                // A null getUserItem() is treated as not logged in; the login prompt is shown
                // instead of opening the chat.
                if (getUserItem() == null) {
                    showLoginDialog();
                    return;
                }
                // Reads userDetail, so this branch expects the detail load (action 1) to have
                // completed.
                openChatFragment(userDetail.userId, userDetail.nickName, Conversation.ConversationType.PRIVATE);
            }
            break;
            case R.id.rl_standard_more:
                // Opens UserMateFragment with the whole detail object serialized under
                // "userDetailInfo".
                UserMateFragment fragment = BaseUIFragment.newFragment(getActivity(),
                        UserMateFragment.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("userDetailInfo", userDetail);
                fragment.setArguments(bundle);
                showFragment(fragment);
                break;
            case R.id.tv_give_gift:
                UMengUtils.onEvent("client_Marryu99_DetailsPage_SendGift_click");
                if (getUserItem() == null) {
                    showLoginDialog();
                    return;
                }
                // When getConfig() returns null, no block applies and the gift dialog opens.
                if (getConfig() != null && getConfig().isSendGiftBlocked()) {
                    showHeadAuth();
                    return;
                }
                showGiftDialog();
                break;
            case R.id.tv_get_wx:
                UMengUtils.onEvent("client_Marryu99_DetailsPage_WeChat_click");
                if (getUserItem() == null) {
                    showLoginDialog();
                    return;
                }
                // Verification is checked before VIP, and only a verified VIP reaches the WeChat
                // request; the VIP dialog receives the profile's inviteCode and the value 5.
                if (!isAuth()) {
                    showAuthDialog("身份认证", "沟通需要更真实详细的个人资料，为保障双方权益以及人身安全，请您完成身份认证后获取对方微信。", "立即认证，随时沟通");
                    return;
                }
                if (!isVip()) {
                    showVipPayDialog(userDetail.inviteCode, 5);
                    return;
                }
                // The result arrives in onGet as an OnlineWechatInfo; an empty wechat value only
                // produces a toast.
                loadData(3, 2);
                break;
            case R.id.ll_collection:
                if (getUserItem() == null) {
                    showLoginDialog();
                    return;
                }
                if (getConfig() != null && getConfig().isLikeUserBlocked()) {
                    showHeadAuth();
                    return;
                }
                // Action 2 toggles the like on the server; onGet sets the icon from the returned
                // likeCount rather than flipping it locally.
                loadData(2, 2);
                break;
            case R.id.tv_tab_detail:
                // Tab clicks only move tabPager; the tab highlighting follows from
                // tabPageListener.onPageSelected.
                tabPager.setCurrentItem(0, true);
                break;
            case R.id.tv_tab_dynamic:
                tabPager.setCurrentItem(1, true);
                break;
            case R.id.iv_more:
                showMoreMenu();
                break;
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(1);
        setStatusBarEnabled(false);
        // The arguments must be set and hold an OnlineMarryUserInfo under this key, because
        // userInfo is dereferenced by every request.
        userInfo = (OnlineMarryUserInfo) getArguments().getSerializable("marriage_info");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_marriage_user_info, null);
    }

    /**
     * After the base handler runs, only a failed action 4 is followed up: if a token exists, the
     * gift rank (action 5) is still requested, so loading the rank does not depend on action 4
     * succeeding.
     */
    @Override
    public void onFail(int action, int loadType, BaseObject result, Object... params) {
        super.onFail(action, loadType, result, params);
        if (action == 3) {
            result.getErrorCode();
        } else if (action == 4) {
            if (!TextUtils.isEmpty(getToken())) {
                loadData(5, 2);
            }
        }
    }

    /**
     * Results arrive with the action code that started them. The chain after opening is 1, then 4
     * when a token exists, then 5 from either onGet or onFail of action 4; actions 2 and 3 come
     * from clicks, and 5 also runs after a gift is sent.
     */
    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        if (action == 1) {
            userDetail = (OnlineMarryUserDetailInfo) result;
            showUserInfo();
            // Action 4 is sent only with a non-empty token. Without one, the gift rank is not
            // loaded on open, and the gift section stays hidden from the earlier
            // showGiftRank(null).
            if (!TextUtils.isEmpty(getToken())) {
                loadData(4, 2);
            }
        } else if (action == 2) {
            OnlineUserLikeInfo dataObject = (OnlineUserLikeInfo) result;
            // likeCount is read as the new state: 1 means the profile is now liked, and any other
            // value means it is not.
            int likeCount = dataObject.likeCount;
            collectionIcon.setImageResource(likeCount == 1 ? R.drawable.icon_collection_s
                    : R.drawable.icon_collection_u);
            // The count is adjusted locally rather than reloaded: with likeUserNum 10, a response
            // of 1 gives 11 and a response of 0 gives 9.
            userDetail.likeUserNum = likeCount == 1 ? userDetail.likeUserNum + 1
                    : userDetail.likeUserNum - 1;
            loveNum.setText(StringUtils.formatCount(userDetail.likeUserNum) + "人喜欢");

            if (likeCount == 1) {
                ToastUtils.showLong(getActivity(), "喜欢+1");
            } else {
                ToastUtils.showLong(getActivity(), "取消喜欢");
            }
            ActionUtils.broadcastCollectionRefresh();
        } else if (action == 3) {
            OnlineWechatInfo dataObject = (OnlineWechatInfo) result;
            showWechatDialog(dataObject.wechat);
        } else if (action == 5) {
            OnlineGiftRankListInfo dataObject = (OnlineGiftRankListInfo) result;
            showGiftRank(dataObject);
        } else if (action == 4) {
            loadData(5, 2);
        }
    }

    /**
     * The detail load starts here, so each call requests the profile again and rebuilds the banner
     * and header. It uses loadType 1, while every later request in this class uses 2.
     */
    @Override
    public void onPanelOpened(View panel) {
        super.onPanelOpened(panel);
        loadData(1, 1, userInfo.userId);
    }

    /**
     * Actions 4 and 5 skip the base onPreAction, so whatever the base class does before an action
     * is not done for them; every other action goes through it.
     */
    @Override
    public void onPreAction(int action, int loadType) {
        if (action == 4 || action == 5) {
            return;
        }
        super.onPreAction(action, loadType);
    }

    /**
     * Each request goes through DataAcquirer.post, which returns the parsed response object that
     * this method hands back. The base onProcess is called first and its return value is
     * discarded; it is called again to produce the result for codes other than 1 to 5.
     */
    @Override
    public BaseObject onProcess(int action, int loadType, Object... objects) {
        super.onProcess(action, loadType, objects);
        if (action == 1) {
            String url = OnlineService.buildUrl("user/userDetail");
            ArrayList<KeyValuePair> params = new ArrayList<>();
            // The token is added only when present, so the detail can be requested without a
            // login; the other actions build their parameters with getParams() instead.
            if (!TextUtils.isEmpty(getToken())) {
                params.add(new KeyValuePair("token", getToken()));
            }
            // userId comes from the loadData arguments, so objects[0] must be a String;
            // onPanelOpened passes userInfo.userId.
            params.add(new KeyValuePair("userId", (String) objects[0]));
            DataAcquirer<OnlineMarryUserDetailInfo> acquirer = new DataAcquirer<>();
            OnlineMarryUserDetailInfo respObj = acquirer.post(url, params,
                    new OnlineMarryUserDetailInfo());
            return respObj;
        } else if (action == 2) {
            String url = OnlineService.buildUrl("userLike/userLike");
            // getParams() supplies the base request parameters, and the target user is appended
            // from userInfo rather than from the loadData arguments.
            ArrayList<KeyValuePair> params = getParams();
            params.add(new KeyValuePair("userId", userInfo.userId));
            DataAcquirer<OnlineUserLikeInfo> acquirer = new DataAcquirer<>();
            OnlineUserLikeInfo respObj = acquirer.post(url, params,
                    new OnlineUserLikeInfo());
            return respObj;
        } else if (action == 3) {
            String url = OnlineService.buildUrl("user/getUserWeixin");
            ArrayList<KeyValuePair> params = getParams();
            params.add(new KeyValuePair("userId", userInfo.userId));
            DataAcquirer<OnlineWechatInfo> acquirer = new DataAcquirer<>();
            OnlineWechatInfo respObj = acquirer.post(url, params,
                    new OnlineWechatInfo());
            return respObj;
        } else if (action == 4) {
            String url = OnlineService.buildUrl("userLike/userLook");
            ArrayList<KeyValuePair> params = getParams();
            params.add(new KeyValuePair("userId", userInfo.userId));
            DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
            BaseObject respObj = acquirer.post(url, params,
                    new BaseObject());
            return respObj;
        } else if (action == 5) {
            String url = OnlineService.buildUrl("gift/giftRank");
            ArrayList<KeyValuePair> params = getParams();
            // userInfo.userId is used even when loadData is called with userDetail.userId, as the
            // gift dialog does, so that argument has no effect here.
            params.add(new KeyValuePair("userId", userInfo.userId));
            DataAcquirer<OnlineGiftRankListInfo> acquirer = new DataAcquirer<>();
            OnlineGiftRankListInfo respObj = acquirer.post(url, params,
                    new OnlineGiftRankListInfo());
            return respObj;
        }
        return super.onProcess(action, loadType, objects);
    }

    /**
     * Wires both pagers and the click targets before any data exists; the banner gets its adapter
     * only later, in showUserInfo.
     */
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        bannerPager.setOnPageChangeListener(bannerPageListener);
        // Keeps up to three banner pages on each side of the current one attached, so nearby
        // images are not recreated while swiping.
        bannerPager.setOffscreenPageLimit(3);
        tabPager.setOnPageChangeListener(tabPageListener);
        pagerAdapter = new SimpleStatePagerAdaper(getChildFragmentManager());

        detailFragment = BaseUIFragment.newFragment(getActivity(),
                MarriageUserDetailFragment.class);
        dynamicFragment = BaseUIFragment.newFragment(getActivity(),
                MarriageUserDynamicFragment.class);
        // Insertion order fixes the tab indices: detail at 0, dynamic at 1.
        fragments.add(detailFragment);
        fragments.add(dynamicFragment);
        pagerAdapter.setFragments(fragments);
        tabPager.setAdapter(pagerAdapter);
        // Sets the banner height in pixels to the screen width.
        bannerPager.getLayoutParams().height = UIUtils.getScreenWidth(getActivity());
        view.findViewById(R.id.tv_sayhi).setOnClickListener(this);
        view.findViewById(R.id.ll_collection).setOnClickListener(this);
        view.findViewById(R.id.tv_get_wx).setOnClickListener(this);
        view.findViewById(R.id.tv_give_gift).setOnClickListener(this);
        view.findViewById(R.id.tv_tab_detail).setOnClickListener(this);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.iv_more).setOnClickListener(this);
        view.findViewById(R.id.tv_tab_dynamic).setOnClickListener(this);
        // Hides the gift section until a rank arrives from action 5.
        showGiftRank(null);
        UMengUtils.onEvent("client_Marryu99_DetailsPage_view");
        // Calls showEmpty on the base class's empty view before any profile data has been loaded.
        getEmptyView().showEmpty("", "");
    }

    /**
     * 举报
     */
    private void reportUser() {
        // Reporting requires identity verification; without it only a toast is shown and no screen
        // opens. The complaint screen receives userInfo.userId under "userId".
        if (!isAuth()) {
            ToastUtils.showLong(getActivity(), "举报其他用户, 需要进行实名认证");
            return;
        }

        UserComplaintFragment fragment = BaseUIFragment.newFragment(getActivity(),
                UserComplaintFragment.class);
        Bundle bundle = new Bundle();
        bundle.putString("userId", userInfo.userId);
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    /**
     * Takes the recipient from userDetail. After a gift is sent, the rank is reloaded so the new
     * totals and senders appear in the gift section.
     */
    private void showGiftDialog() {
        DialogUtils.createGiftDialog(getActivity(), userDetail.userId, userDetail.nickName,
                new DialogUtils.OnSendGiftListener() {
                    @Override
                    public void onGiftSent() {
                        loadData(5, 2, userDetail.userId);
                    }
                }).show(this);
    }

    private void showLoginDialog() {
        DialogUtils.createMessageDialog(getActivity(), "", "确定", "取消",
                "缘分总在不经意之间到来，抓住机会或许就是一生的陪伴，快去登录/注册吧！",
                new DialogFragment.OnDialogListener() {
                    @Override
                    public void onItemClick(DialogFragment<?> dialog, int which) {
                        // Index 0 switches MainActivity to page 5, which requires the host
                        // activity to be a MainActivity or the cast throws. Every index dismisses
                        // the dialog.
                        if (which == 0) {
                            ((MainActivity) getActivity()).showPage(5);
                        }
                        dialog.dismiss();
                    }
                }).show(this);
    }

    /**
     * Builds a one-item menu in which position 0 is the report entry, so any added items must keep
     * that index or the check must change with them.
     */
    private void showMoreMenu() {
        List<DialogUtils.DialogListItem> items = new ArrayList<>();
        items.add(new DialogUtils.DialogListItem("举报", ""));
        menuDialog = DialogUtils.createCommonListDialog(getActivity(), "", items,
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        menuDialog.dismiss();
                        if (position == 0) {
                            reportUser();
                        }
                    }
                });
        menuDialog.show(this);
    }

    /**
     * Caches the two child views of an album cell in the view's tag so that recycled cells skip
     * findViewById.
     */
    class ViewHolder {
        ImageView image;
        TextView  count;
    }

    /**
     * List adapter whose items are image URLs. The count overlay reads albumUrls, which must be
     * assigned before the first getView.
     */
    class AlbumAdapter extends SingleTypeAdapter<String> {

        /**
         * Full album list, which may be longer than the items shown; its size is the number
         * printed on the last visible cell.
         */
        public ArrayList<String> albumUrls;

        protected AlbumAdapter() {
            super(null);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(getActivity(), R.layout.layout_album_item, null);
                viewHolder.image = (ImageView) view.findViewById(R.id.album_image);
                viewHolder.count = (TextView) view.findViewById(R.id.album_count);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            ImageFetcher
                    .getInstance()
                    .display(getItem(position),
                            new RoundedBitmapDisplayer(viewHolder.image, 0, UIUtils.dip2px(12),
                                    0),
                            R.drawable.icon_album_nodata);
            // The last visible cell shows the full album size when some photos are left out: with
            // 3 items shown and 8 URLs, cell 2 reads "+8". The else branch hides the overlay again
            // because cells are recycled.
            if (getCount() < albumUrls.size() && position == getCount() - 1) {
                viewHolder.count.setText("+" + albumUrls.size());
                viewHolder.count.setVisibility(View.VISIBLE);
            } else {
                viewHolder.count.setVisibility(View.GONE);
            }
            return view;
        }

    }

    /***
     * 头部的适配器
     *
     */
    class FocusPagerAdapter extends PagerAdapter {

        /**
         * Own copy of the URLs, filled by setImageUrls; instantiateItem and its click listener
         * index into it by modulo.
         */
        private ArrayList<String> imageUrls = new ArrayList<>();

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            if (imageUrls.size() <= 1) {
                return imageUrls.size();
            }
            // With more than one image the count is Integer.MAX_VALUE so the banner can be swiped
            // in either direction without visibly ending. Every position is mapped back onto the
            // list with position % imageUrls.size(). A single image returns 1 (none, 0), so it
            // neither loops nor scrolls.
            return Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = View.inflate(getContext(), R.layout.layout_image_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes the real list index, not the pager position: with 3 images, pager
                    // position 7 opens image 1.
                    showAlbumPreview(imageUrls, position % imageUrls.size());
                }
            });
            ImageFetcher.getInstance().display(imageUrls.get(position % imageUrls.size()),
                    imageView, R.drawable.icon_album_nodata);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Replaces the contents instead of keeping the caller's list, and a null argument leaves
         * the list empty. It does not call notifyDataSetChanged, so it is meant to run before the
         * adapter is set on the pager, as in showUserInfo.
         */
        public void setImageUrls(List<String> imageUrls) {
            this.imageUrls.clear();
            if (imageUrls != null) {
                this.imageUrls.addAll(imageUrls);
            }
        }

    }

    /**
     * banner滚动
     */
    private ViewPager.OnPageChangeListener bannerPageListener = new ViewPager.OnPageChangeListener() {

        // Dragging stops auto-scroll, while idle or settling restarts it. This resets the 3-second
        // delay after every swipe and after every animated page change made by the handler.
        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                pauseAutoScroll();
            } else {
                resumeAutoScroll();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Maps the pager position onto the dot count: with 3 dots, position 7 selects dot 1.
            // With no dots the loop body never runs, so the modulo by zero is never evaluated.
            for (int i = 0; i < bannerIndicator.getChildCount(); i++) {
                View v = bannerIndicator.getChildAt(i);
                if (i == position % bannerIndicator.getChildCount()) {
                    v.setSelected(true);
                } else {
                    v.setSelected(false);
                }
            }
        }

    };

    /**
     * Keeps the tab titles and underline views in step with the tab pager, including swipes that
     * do not go through the tab clicks.
     */
    private ViewPager.OnPageChangeListener tabPageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            selectTabIndicator(arg0);
        }
    };

    private void resumeAutoScroll() {
        startAutoScroll();
    }

    /**
     * Each what=1 message advances the banner one page and schedules the next message 3 seconds
     * later, so the loop keeps itself running. It ends without rescheduling when auto-scroll is
     * disabled, the activity is gone or finishing, no adapter exists, or an exception is thrown
     * before the new message is posted; only startAutoScroll starts it again.
     */
    @SuppressLint("HandlerLeak")
    Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                try {
                    if (!autoScrollEnabled) {
                        return;
                    }
                    if (getActivity() == null || getActivity().isFinishing()
                            || focusAdapter == null) {
                        return;
                    }
                    int i = bannerPager.getCurrentItem() + 1;
                    // Wraps to page 0 without animation once the next index equals the count. With
                    // one image the count is 1, so index 1 wraps to 0 and the banner stays put;
                    // with more images the count is Integer.MAX_VALUE, so the wrap is practically
                    // never reached.
                    if (i == focusAdapter.getCount()) {
                        bannerPager.setCurrentItem(0, false);
                    } else {
                        bannerPager.setCurrentItem(i, true);
                    }
                    // Removing before sending leaves at most one pending what=1 message between
                    // this handler and startAutoScroll.
                    autoScrollHandler.removeMessages(1);
                    autoScrollHandler.sendEmptyMessageDelayed(1, 3000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    };

    /**
     * Re-enables the flag and replaces any pending message with one due in 3 seconds, so repeated
     * calls only push the next advance back.
     */
    private void startAutoScroll() {
        autoScrollEnabled = true;
        autoScrollHandler.removeMessages(1);
        Message msg = autoScrollHandler.obtainMessage(1);
        autoScrollHandler.sendMessageDelayed(msg, 3000);
    }

    /**
     * Renders the rank summary and five avatar slots; a null, list-less or empty rank hides the
     * whole section instead. It is called with null when the view is created, with action 5
     * results, and from the rank screen's callback.
     */
    private void showGiftRank(final OnlineGiftRankListInfo dataObject) {
        if (dataObject == null || dataObject.giftRankList == null
                || dataObject.giftRankList.size() == 0) {
            giftContainer.setVisibility(View.GONE);
            return;
        }
        giftContainer.setVisibility(View.VISIBLE);
        // Clears the slots from a previous call, since this runs again whenever a new rank
        // arrives.
        giftLayout.removeAllViews();
        List<OnlineGiftRankListInfo.GiftRankInfo> list = new ArrayList<OnlineGiftRankListInfo.GiftRankInfo>();
        if (dataObject == null) {
            giftCount.setVisibility(View.GONE);
            list.add(new OnlineGiftRankListInfo.GiftRankInfo());
            list.add(new OnlineGiftRankListInfo.GiftRankInfo());
            list.add(new OnlineGiftRankListInfo.GiftRankInfo());
            list.add(new OnlineGiftRankListInfo.GiftRankInfo());
            list.add(new OnlineGiftRankListInfo.GiftRankInfo());
        } else {
            giftCount.setVisibility(View.VISIBLE);
            String gift = dataObject.totalCoin + "心动值 " + dataObject.userCount + "人送礼";
            SpannableString spannableString = new SpannableString(gift);
            ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(getResources().getColor(
                    R.color.color_main));
            ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(getResources().getColor(
                    R.color.color_main));
            // Both numbers inside the summary text are colored with color_main. The coin span
            // covers the first occurrence and the sender span the last occurrence of its number.
            spannableString.setSpan(colorSpan1,
                    gift.indexOf(String.valueOf(dataObject.totalCoin)),
                    gift.indexOf(String.valueOf(dataObject.totalCoin))
                            + String.valueOf(dataObject.totalCoin).length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // Example: totalCoin 120 and userCount 12 give "120心动值 12人送礼". The first span covers
            // indices 0 to 3, and lastIndexOf finds "12" at index 7 rather than the "12" inside
            // "120" at index 0.
            spannableString.setSpan(colorSpan2, gift.lastIndexOf(String.valueOf(dataObject.userCount)),
                    gift.lastIndexOf(String.valueOf(dataObject.userCount))
                            + String.valueOf(dataObject.userCount).length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            giftCount.setText(spannableString);
            // Always produces exactly five slots: a list of 2 senders gives those 2 followed by 3
            // blank GiftRankInfo entries, and any entries past the fifth are dropped.
            for (int j = 0; j < 5; j++) {
                if (dataObject.giftRankList.size() > j) {
                    list.add(dataObject.giftRankList.get(j));
                } else {
                    list.add(new OnlineGiftRankListInfo.GiftRankInfo());
                }
            }

        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each slot gets weight 1 so the five slots share the layout's space equally.
        layoutParams.weight = 1.0f;
        for (int i = 0; i < list.size(); i++) {
            View view = View.inflate(getContext(), R.layout.layout_user_gift_rank_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
            TextView textView = (TextView) view.findViewById(R.id.tv_name);
            ImageView rankImageView = (ImageView) view.findViewById(R.id.iv_rank);
            OnlineGiftRankListInfo.GiftRankInfo info = list.get(i);
            // A slot without a sender id is a blank placeholder: default gift image, no name and
            // no rank badge.
            if (TextUtils.isEmpty(info.fromUserId)) {
                imageView.setImageResource(R.drawable.icon_gift_default);
                textView.setVisibility(View.GONE);
                rankImageView.setVisibility(View.GONE);
            } else {
                ImageFetcher.getInstance().display(info.fromUserHead,
                        new RoundedBitmapDisplayer(imageView, UIUtils.dip2px(90)),
                        R.drawable.default_user);
                textView.setText(info.fromUserName);
                // Badges follow the slot index, so only the first three filled slots carry the 1,
                // 2 and 3 icons.
                if (i == 0) {
                    rankImageView.setVisibility(View.VISIBLE);
                    rankImageView.setImageResource(R.drawable.icon_gift_1);
                } else if (i == 1) {
                    rankImageView.setVisibility(View.VISIBLE);
                    rankImageView.setImageResource(R.drawable.icon_gift_2);
                } else if (i == 2) {
                    rankImageView.setVisibility(View.VISIBLE);
                    rankImageView.setImageResource(R.drawable.icon_gift_3);
                } else {
                    rankImageView.setVisibility(View.GONE);
                }
            }
            giftLayout.addView(view, layoutParams);
        }
        // Both the slots and the summary text open the full rank for the same dataObject that was
        // captured when the section was drawn.
        giftLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openGiftRank(dataObject);
            }
        });
        giftCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openGiftRank(dataObject);
            }
        });
    }

    /**
     * Opens GiftRankFragment with the rank and userDetail. When that screen reports a newly loaded
     * rank, showGiftRank redraws this section with it. A null rank only shows a toast.
     */
    private void openGiftRank(OnlineGiftRankListInfo dataObject) {
        if (dataObject != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("giftRank", dataObject);
            bundle.putSerializable("userInfo", userDetail);
            GiftRankFragment f = BaseUIFragment.newFragment(getActivity(),
                    GiftRankFragment.class);
            f.setOnGiftSendListener(new GiftRankFragment.OnGiftSendListener() {

                @Override
                public void onRankLoaded(OnlineGiftRankListInfo dataObject) {
                    showGiftRank(dataObject);
                }
            });
            f.setArguments(bundle);
            showFragment(f);
        } else {
            ToastUtils.showShort(getActivity(), "TA还没有收到");
        }

    }

    /**
     * Like the tab clicks, this relies on tabPageListener for the highlighting, which updates only
     * when the page actually changes.
     */
    public void selectTab(int position) {
        tabPager.setCurrentItem(position, true);
    }

    /**
     * 显示banner的导航
     *
     * @param imageUrls
     */
    private void showBannerIndicators(List<String> imageUrls) {
        // One dot is added per banner image, and each starts selected. A posted runnable then
        // deselects every dot but the first, so once it runs, dot 0 alone is highlighted, matching
        // the pager's starting page. imageUrls must be non-null.
        bannerIndicator.setVisibility(View.VISIBLE);
        bannerIndicator.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = UIUtils.dip2px(3);
        params.rightMargin = UIUtils.dip2px(3);
        for (int i = 0; i < imageUrls.size(); i++) {
            ImageView dot = new ImageView(getActivity());
            dot.setSelected(true);
            dot.setImageResource(R.drawable.pager_hint_dot_v2);
            bannerIndicator.addView(dot, params);
        }
        UiThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                for (int i = 1; i < bannerIndicator.getChildCount(); i++) {
                    View v = bannerIndicator.getChildAt(i);
                    if (v != null) {
                        v.setSelected(false);
                    }
                }
            }
        });
    }

    /**
     * 显示相册大图
     *
     * @param albumUrls
     * @param index
     */
    private void showAlbumPreview(ArrayList<String> albumUrls, int index) {
        // Passes the list and the start index to AlbumPreviewFragment under "albums" and "index".
        Bundle bundle = new Bundle();
        bundle.putSerializable("albums", albumUrls);
        bundle.putInt("index", index);
        showFragment(AlbumPreviewFragment.class, bundle);
    }

    /**
     * 显示微信
     *
     * @param wechat
     */
    private void showWechatDialog(String wechat) {
        // An empty WeChat value is reported with a toast rather than an empty dialog.
        if (TextUtils.isEmpty(wechat)) {
            ToastUtils.showLong(getActivity(), "对方没有填写微信");
            return;
        }
        DialogUtils.createAddWechatDialog(getActivity(), wechat).show(this);
    }

    /**
     * Called from onGet for action 1. It renders userDetail into the banner, the header, the like
     * state and both child tabs, and restarts auto-scroll, so it needs the views from
     * onViewCreatedImpl and the UI thread.
     */
    public void showUserInfo() {
        final List<String> headList = new ArrayList<>();
        // Banner order is the head photo first, when present, then the album photos. albumList
        // must be non-null because addAll is called on it directly.
        if (!TextUtils.isEmpty(userDetail.headPhoto)) {
            headList.add(userDetail.headPhoto);
        }
        headList.addAll(userDetail.albumList);
        focusAdapter = new FocusPagerAdapter();
        focusAdapter.setImageUrls(headList);
        bannerPager.setAdapter(focusAdapter);
        showBannerIndicators(headList);
        startAutoScroll();
        name.setText(userDetail.nickName);
        follows.setText(StringUtils.formatCount(userDetail.charm));
        StringBuffer stringBuffer = new StringBuffer();
        // The city segment is shown only when the switches string contains "showCity" and the user
        // has a city; otherwise desc's compound drawables are removed. configService.getConfig()
        // must be non-null here.
        if (!TextUtils.isEmpty(configService.getConfig().switches)
                && configService.getConfig().switches.contains("showCity")
                && !TextUtils.isEmpty(userDetail.liveCity)) {
            stringBuffer.append(userDetail.liveCity + "·");
        } else {
            desc.setCompoundDrawables(null, null, null, null);
        }
        if (userDetail.age > 0) {
            stringBuffer.append(userDetail.age + "岁" + "·");
        }
        if (userDetail.height > 0) {
            stringBuffer.append(userDetail.height + "cm" + "·");
        }
        if (userDetail.expectMarryTime > 0) {
            // expectMarryTime is a 1-based index into the picker options: a value of 1 reads
            // option 0.
            stringBuffer.append("期待"
                    + PickerUtils.getWithinYearOptions(false).get(userDetail.expectMarryTime - 1)
                    + "结婚");
        }
        // Each segment ends in "·", so a trailing separator is stripped: age 28, height 170 and no
        // marriage time give "28岁·170cm·", which is shown as "28岁·170cm".
        if (stringBuffer.length() > 0
                && TextUtils.equals(String.valueOf(stringBuffer.charAt(stringBuffer.length() - 1)), "·")) {
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }
        desc.setText(stringBuffer.toString());
        collectionIcon.setImageResource(userDetail.isLike ? R.drawable.icon_collection_s
                : R.drawable.icon_collection_u);
        // Any value of 1 or more counts as verified; only vipType 2 shows the badge icon.
        if (userDetail.isRealNameAuth >= 1) {
            authDesc.setText("认证用户");
        } else {
            authDesc.setVisibility(View.GONE);
        }
        if (userDetail.vipType == 2) {
            authIcon.setVisibility(View.VISIBLE);
        } else {
            authIcon.setVisibility(View.GONE);
        }
        loveNum.setText(StringUtils.formatCount(userDetail.likeUserNum) + "人喜欢");
        // Both child fragments receive the same detail object; they must already exist, which
        // onViewCreatedImpl ensures.
        detailFragment.bindUserDetail(userDetail);
        dynamicFragment.setUserDetailInfo(userDetail);
        online.setVisibility(userDetail.onlineStatus ? View.VISIBLE : View.GONE);
        level.setText("Lv." + userDetail.levelNum);
    }

    /**
     * Passing true only sets the tab title. Passing false removes the dynamic page from the shared
     * fragments list, refreshes the adapter and hides both tab titles and indicators, leaving the
     * detail page alone in the pager. A later call with true does not add the page back.
     */
    public void setDynamicTabVisible(boolean visible) {
        if (visible) {
            dynamicTab.setText("动态");
        } else {
            fragments.remove(dynamicFragment);
            pagerAdapter.notifyDataSetChanged();
            dynamicTabIndicator.setVisibility(View.GONE);
            dynamicTab.setVisibility(View.GONE);
            detailTab.setVisibility(View.GONE);
            detailTabIndicator.setVisibility(View.GONE);
        }

    }

    /**
     * Position 0 highlights the detail tab, and every other position highlights the dynamic tab,
     * since the pager holds at most two pages.
     */
    private void selectTabIndicator(int position) {
        if (position == 0) {
            detailTab.setSelected(true);
            dynamicTab.setSelected(false);
            detailTabIndicator.setVisibility(View.VISIBLE);
            dynamicTabIndicator.setVisibility(View.GONE);
        } else {
            detailTab.setSelected(false);
            dynamicTab.setSelected(true);
            detailTabIndicator.setVisibility(View.GONE);
            dynamicTabIndicator.setVisibility(View.VISIBLE);
        }
    }

}
