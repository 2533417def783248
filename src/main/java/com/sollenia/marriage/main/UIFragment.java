/*
 * Base fragment that builds on the framework fragment with current-user lookups, a status-bar
 * strip, two network actions and the auth, VIP and head-photo dialogs. A chat request runs
 * openChatFragment, then loadData with ACTION_MESSAGE_STATUS, then onProcess posts the request and
 * onGet either opens IMChatFragment or sends the user to an auth screen. The error "10002" in
 * onFail leads to showHeadAuth and then updateHeadPhoto, which starts ACTION_UPDATE_HEAD through
 * the same onProcess/onGet/onFail path. mLoginService and configService are assigned only in
 * onViewCreatedImpl, so getConfig, loadConfig, loadUserDetail and onDestroyViewImpl need the view
 * to have been created first. Status-bar settings must be made before onViewCreatedImpl reads
 * them.
 */
package com.sollenia.marriage.main;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.utils.ResourceUtils;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.MediaUploadItem;
import com.sollenia.marriage.bean.OnlineConfigInfo;
import com.sollenia.marriage.bean.OnlineMarryUserDetailInfo;
import com.sollenia.marriage.bean.OnlineMessageStatusInfo;
import com.sollenia.marriage.bean.OnlineProductListInfo;
import com.sollenia.marriage.bean.UserItem;
import com.sollenia.marriage.im.IMChatFragment;
import com.sollenia.marriage.modules.ChoosePhotoDialog;
import com.sollenia.marriage.pay.PayFragment;
import com.sollenia.marriage.profile.IdentityAuthFragment;
import com.sollenia.marriage.profile.VideoAuthFragment;
import com.sollenia.marriage.services.config.ConfigService;
import com.sollenia.marriage.services.login.LoginService;
import com.sollenia.marriage.services.login.UserInfoChangeListener;
import com.sollenia.marriage.services.music.MusicPlayerService;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.utils.UMengUtils;
import com.sollenia.marriage.widgets.LMEmptyView;
import com.sollenia.marriage.widgets.LMTitleBar;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class UIFragment extends BaseUIFragment implements UserInfoChangeListener {

    /**
     * Action codes (1000 and 1001) passed to loadData and checked in onProcess, onGet and onFail;
     * a subclass's own action codes must use other values, because onProcess hands only other
     * codes to super.
     */
    public static final int ACTION_MESSAGE_STATUS = 0x3e8;
    public static final int ACTION_UPDATE_HEAD = 0x3e9;
    /**
     * Null until onViewCreatedImpl assigns it; onUserInfoChange null-checks it, while
     * loadUserDetail and onDestroyViewImpl use it directly.
     */
    private LoginService mLoginService;
    private ConfigService configService;
    private ImageView mStatusBarView;
    /**
     * View id looked up by name in onCreateImpl and given to the status-bar strip when the view is
     * created.
     */
    private int mStatusBarId;
    /**
     * Zero means no drawable, so the default background colour is used; only
     * setStatusBarEnabled(int) sets a positive value.
     */
    private int mStatusBarDrawable;

    public OnlineConfigInfo getConfig() {
        return configService.getConfig();
    }

    /**
     * Builds a new list on each call, so callers such as onProcess can append request-specific
     * pairs without affecting one another.
     */
    public ArrayList<KeyValuePair> getParams() {
        ArrayList<KeyValuePair> params = new ArrayList<>();
        params.add(new KeyValuePair("token", getToken()));
        return params;
    }

    /**
     * The token sent to the server is the current user's userId; it is an empty string when the
     * login service or current user is missing.
     */
    public String getToken() {
        LoginService service = (LoginService) getSystemService("login_srv");
        return service != null && service.getCurrentUser() != null ? service.getCurrentUser().userId : "";
    }

    public UserItem getUserItem() {
        LoginService service = (LoginService) getSystemService("login_srv");
        return service != null && service.getCurrentUser() != null ? service.getCurrentUser() : null;
    }

    /**
     * Returns 0 when the service, current user or detail info is missing, which callers cannot
     * tell apart from a stored vipType of 0.
     */
    public int getVipType() {
        LoginService service = (LoginService) getSystemService("login_srv");
        return service != null && service.getCurrentUser() != null && service.getUserDetailInfo() != null ? service.getUserDetailInfo().vipType : 0;
    }

    /**
     * isRealNameAuth 1 and 2 both count as authenticated, and 0 does not; onGet treats 0 and 1
     * differently when choosing which auth dialog to show.
     */
    public boolean isAuth() {
        LoginService service = (LoginService) getSystemService("login_srv");
        return service != null && service.getCurrentUser() != null && service.getUserDetailInfo() != null && (service.getUserDetailInfo().isRealNameAuth == 1 || service.getUserDetailInfo().isRealNameAuth == 2);
    }

    /**
     * Any positive status counts as an approved head photo.
     */
    public boolean isHeadAuth() {
        LoginService service = (LoginService) getSystemService("login_srv");
        return service != null && service.getCurrentUser() != null && service.getUserDetailInfo() != null && service.getUserDetailInfo().status > 0;
    }

    /**
     * Only vipType 2 counts as VIP; vipType 1 returns false here.
     */
    public boolean isVip() {
        LoginService service = (LoginService) getSystemService("login_srv");
        return service != null && service.getCurrentUser() != null && service.getUserDetailInfo() != null && service.getUserDetailInfo().vipType == 2;
    }

    public void loadConfig() {
        configService.fetchConfig();
    }

    public void loadUserDetail() {
        mLoginService.refreshUserDetailInfo();
    }

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        // Resolved at create time so the id is ready when onViewCreatedImpl builds the strip.
        mStatusBarId = ResourceUtils.getIdResource(getActivity(), "common_status_bar");
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Undoes the addInfoListener call in onViewCreatedImpl, so onUserInfoChange stops running
        // once the view is gone.
        mLoginService.getObserver().removeInfoListener(this);
    }

    @Override
    public void onFail(int action, int loadType, BaseObject result, Object... params) {
        String message;
        // error "10002" with a head-photo review hint asks the user to upload a head photo first
        if (action == ACTION_MESSAGE_STATUS && result != null && !TextUtils.isEmpty(result.getRawResult()) && TextUtils.equals(result.getRawResult(), "10002")) {
            String error = ErrorManager.getInstance().getErrorMessage(result.getRawResult(), result.getErrorDescription());
            // The dialog is shown only when the mapped message contains all three keywords; any
            // other "10002" message gets the default failure handling.
            if (TextUtils.isEmpty(error) || !error.contains("上传") || !error.contains("头像") || !error.contains("审核")) {
                super.onFail(action, loadType, result, params);
                return;
            }
            // Content is restored before the dialog so no loading view stays behind it.
            showContent();
            showHeadAuth(error);
            return;
        }
        super.onFail(action, loadType, result, params);
        // The retry empty view is used only for loadType 1 with a subclass listener. Otherwise
        // only a failed head update restores content. For example, a chat-status failure from
        // openChatFragment (loadType 2) stops after super.onFail.
        if (loadType != 1 || getOnClickListener() == null) {
            if (action != ACTION_UPDATE_HEAD) {
                return;
            }
            showContent();
            return;
        }
        // Without a network connection, the no-network view replaces any server message.
        if (!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
            getEmptyView().showNoNetwork();
            return;
        }
        // A server code is mapped through ErrorManager; a null result or empty code falls back to
        // the default load-failure text.
        if (!(result == null || TextUtils.isEmpty(result.getRawResult()))) {
            message = ErrorManager.getInstance().getErrorMessage(result.getRawResult(), result.getErrorDescription());
        } else {
            message = "加载数据失败";
        }
        showJJEmpty(message);
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        // params come from openChatFragment in the order targetId, title, conversationType. Any
        // msgStatus other than 1 opens the chat with the status fields in its arguments.
        if (action == ACTION_MESSAGE_STATUS) {
            OnlineMessageStatusInfo info = (OnlineMessageStatusInfo) result;
            if (info.msgStatus != 1) {
                IMChatFragment fragment = newFragment(getActivity(), IMChatFragment.class);
                Bundle bundle = new Bundle();
                bundle.putString("targetId", (String) params[0]);
                bundle.putString("title", (String) params[1]);
                bundle.putInt("msgStatus", info.msgStatus);
                bundle.putInt("matchScore", info.matchScore);
                bundle.putInt("complaintStatus", info.complaintStatus);
                bundle.putInt("blockStatus", info.isBlack);
                bundle.putString("msg", info.msg);
                bundle.putSerializable("conversationType", (Conversation.ConversationType) params[2]);
                fragment.setArguments(bundle);
                showFragment(fragment);
            } else {
                // msgStatus 1 blocks the chat. With detail info loaded, a non-empty msg shows the
                // identity dialog for isRealNameAuth 0, the video dialog for 1, and nothing for
                // other values. An empty msg routes by vipType: 0 opens IdentityAuthFragment and
                // anything else opens video auth.
                LoginService service = (LoginService) getSystemService("login_srv");
                if (service != null && service.getCurrentUser() != null && service.getUserDetailInfo() != null) {
                    if (!TextUtils.isEmpty(info.msg)) {
                        if (service.getUserDetailInfo().isRealNameAuth == 0) {
                            showAuthDialog("身份认证", info.msg, "立即认证，无限畅聊");
                        } else if (service.getUserDetailInfo().isRealNameAuth == 1) {
                            showVideoAuthDialog();
                        }
                    } else if (getUserItem().detailInfo.vipType == 0) {
                        showFragment(newFragment(getActivity(), IdentityAuthFragment.class));
                    } else {
                        showVideoAuthFragment();
                    }
                } else if (TextUtils.isEmpty(info.msg)) {
                    UserItem userItem = getUserItem();
                    if (userItem == null || userItem.detailInfo == null || userItem.detailInfo.vipType == 0) {
                        showFragment(newFragment(getActivity(), IdentityAuthFragment.class));
                    } else {
                        showVideoAuthFragment();
                    }
                } else {
                    showAuthDialog("身份认证", info.msg, "立即认证，无限畅聊");
                }
            }
        } else if (action == ACTION_UPDATE_HEAD) {
            // A successful upload only means the photo was submitted; the toast tells the user it
            // is waiting for review.
            ToastUtils.showLong(getActivity(), "请耐心等待头像审核或去个人主页查看审核结果！");
        }
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result) {
        showContent();
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... params) {
        // Chat status posts the token plus userId = params[0], the chat target, and onGet reads
        // the reply as OnlineMessageStatusInfo.
        if (action == ACTION_MESSAGE_STATUS) {
            String url = OnlineService.buildUrl("message/getUserMsgStatus");
            ArrayList<KeyValuePair> pairs = getParams();
            pairs.add(new KeyValuePair("userId", (String) params[0]));
            return new DataAcquirer<OnlineMessageStatusInfo>().post(url, pairs, new OnlineMessageStatusInfo());
        } else if (action != ACTION_UPDATE_HEAD) {
            return super.onProcess(action, loadType, params);
        } else {
            // Head update sends the local path chosen in updateHeadPhoto as pictureUrl, together
            // with a fixed authenticationType, and reads back a plain BaseObject.
            String url = OnlineService.buildUrl("user/headPhotoAuthentication");
            ArrayList<KeyValuePair> pairs = getParams();
            pairs.add(new KeyValuePair("pictureUrl", (String) params[0]));
            pairs.add(new KeyValuePair("authenticationType", "7"));
            return new DataAcquirer<BaseObject>().post(url, pairs, new BaseObject());
        }
    }

    @Override
    public void onUserInfoChange(UserItem userItem) {
        if (mLoginService != null && mLoginService.getUserDetailInfo() != null) {
            OnlineMarryUserDetailInfo userDetailInfo = mLoginService.getUserDetailInfo();
            // map the user's review / auth / vip state to a statistics type
            int status = -1;
            // Review status takes priority over VIP and auth. Examples: status 0 gives 0 whatever
            // vipType is; status 2, vipType 1 and isRealNameAuth 0 gives 2; status 2, vipType 0
            // and isRealNameAuth 1 matches nothing and stays -1.
            if (userDetailInfo.status == 0) {
                status = 0;
            } else if (userDetailInfo.status == 1) {
                status = 1;
            } else if (userDetailInfo.vipType == 1 && userDetailInfo.isRealNameAuth == 0) {
                status = 2;
            } else if (userDetailInfo.isRealNameAuth == 2) {
                status = 3;
            } else if (userDetailInfo.vipType == 2) {
                status = 4;
            }
            UMengUtils.setEventType(status);
        }
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        // Services are fetched here, not in onCreateImpl, so they are null before the view exists;
        // registering here is undone in onDestroyViewImpl.
        mLoginService = (LoginService) getSystemService("login_srv");
        mLoginService.getObserver().addInfoListener(this);
        configService = (ConfigService) getSystemService("service_config");
        mStatusBarView = new ImageView(getActivity());
        mStatusBarView.setId(mStatusBarId);
        // A drawable from setStatusBarEnabled(int) takes priority over the default fragment
        // background colour.
        if (mStatusBarDrawable > 0) {
            mStatusBarView.setBackgroundResource(mStatusBarDrawable);
        } else {
            mStatusBarView.setBackgroundColor(getResources().getColor(R.color.bg_fragment));
        }
        // Full width (-1 is MATCH_PARENT) and the height of the status_bar_height dimension; the
        // loop below uses this height as the margin shift.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, ResourceUtils.getDimenPixelSize(getContext(), "status_bar_height"));
        // Where the strip shows, the title bar and the content, loading and empty views start below it.
        for (int index = 0; isStatusBarEnabled && index < getRootView().getChildCount(); index++) {
            ((RelativeLayout.LayoutParams) getRootView().getChildAt(index).getLayoutParams()).topMargin += params.height;
        }
        // The strip is added after the loop, so it is not shifted itself and sits at the top with
        // a zero margin.
        getRootView().addView(mStatusBarView, params);
        // When disabled, the strip is still added but is GONE, and the other children keep their
        // margins.
        mStatusBarView.setVisibility(isStatusBarEnabled ? View.VISIBLE : View.GONE);
    }

    public void openChatFragment(String targetId, String title, Conversation.ConversationType conversationType) {
        // The argument order must match the params indexes read in onGet and onProcess. loadType 2
        // keeps a failure from showing the retry empty view.
        loadData(ACTION_MESSAGE_STATUS, 2, targetId, title, conversationType);
    }

    public void openPayFragment(OnlineProductListInfo.ProductInfo productInfo, String inviteCode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("product", productInfo);
        bundle.putString("inviteCode", inviteCode);
        // PayFragment receives the product and invite code as its arguments.
        showFragment(PayFragment.class, bundle);
    }

    public void pauseAudio() {
        MusicPlayerService service = (MusicPlayerService) getSystemService("music_player");
        // Any exception from pause, including one from a null service, is printed and swallowed,
        // so the caller never sees a playback failure.
        try {
            service.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to null, which makes onFail skip the retry empty view; subclasses return a retry
     * listener to turn it on.
     */
    protected View.OnClickListener getOnClickListener() {
        return null;
    }

    protected void setEmptyMargin(int topMargin) {
        getEmptyView().setTopMargin(topMargin);
    }

    /**
     * darkBar true sets the light-status-bar flag, which gives dark icons; only that bit changes,
     * and below API 23 the call does nothing.
     */
    public void setStatusBarColorBlack(@NonNull Window window, boolean darkBar) {
        if (Build.VERSION.SDK_INT >= 23) { // M
            int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
            if (darkBar) {
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                window.getDecorView().setSystemUiVisibility(systemUiVisibility);
            } else {
                systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                window.getDecorView().setSystemUiVisibility(systemUiVisibility);
            }
        }
    }

    /**
     * Read once in onViewCreatedImpl; defaults to true, and changes made after the view exists
     * have no effect.
     */
    private boolean isStatusBarEnabled = true;

    public void setStatusBarEnabled(boolean enabled) {
        this.isStatusBarEnabled = enabled;
    }

    /**
     * Non-positive ids are ignored and leave the current state; a positive id turns the strip on
     * and becomes its background.
     */
    public void setStatusBarEnabled(int enabledDrawable) {
        if (enabledDrawable > 0) {
            isStatusBarEnabled = true;
            mStatusBarDrawable = enabledDrawable;
        }
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        // Visibility changes are dropped, not queued, until isInited() is true.
        if (isInited()) {
            super.setVisibleToUser(visible);
        }
    }

    /**
     * Uses the default message. Button 0 routes by vipType like the other overloads, and every
     * button dismisses the dialog.
     */
    public void showAuthDialog() {
        DialogUtils.createMessageDialog(getActivity(), "", "去认证", "", "缘分总在不经意之间到来，抓住机会或许就是一生的陪伴，快去认证吧！",
                new DialogFragment.OnDialogListener() {
                    @Override
                    public void onItemClick(DialogFragment<?> dialog, int which) {
                        // Button 0 is the confirm button. vipType 0 leads to identity auth and any
                        // other value to video auth. Every button dismisses the dialog.
                        if (which == 0) {
                            if (getUserItem().detailInfo.vipType == 0) {
                                showFragment(newFragment(getActivity(), IdentityAuthFragment.class));
                            } else {
                                showVideoAuthFragment();
                            }
                        }
                        dialog.dismiss();
                    }
                }).show(this);
    }

    /**
     * Same routing as the no-argument overload, with a caller-supplied message.
     */
    public void showAuthDialog(final String message) {
        DialogUtils.createMessageDialog(getActivity(), "", "去认证", "", message,
                new DialogFragment.OnDialogListener() {
                    @Override
                    public void onItemClick(DialogFragment<?> dialog, int which) {
                        if (which == 0) {
                            if (getUserItem().detailInfo.vipType == 0) {
                                showFragment(newFragment(getActivity(), IdentityAuthFragment.class));
                            } else {
                                showVideoAuthFragment();
                            }
                        }
                        dialog.dismiss();
                    }
                }).show(this);
    }

    /**
     * Lets callers such as onGet and showVipPayDialog set the title and confirm text; the button
     * routing is the same as in the other overloads.
     */
    public void showAuthDialog(final String title, final String message, final String button) {
        DialogUtils.createMessageDialog(getActivity(), title, button, "", message,
                new DialogFragment.OnDialogListener() {
                    @Override
                    public void onItemClick(DialogFragment<?> dialog, int which) {
                        if (which == 0) {
                            if (getUserItem().detailInfo.vipType == 0) {
                                showFragment(newFragment(getActivity(), IdentityAuthFragment.class));
                            } else {
                                showVideoAuthFragment();
                            }
                        }
                        dialog.dismiss();
                    }
                }).show(this);
    }

    public void showHeadAuth() {
        // Default prompt asking for a real, clear head photo that passes review.
        showHeadAuth("请您先上传真实清晰的头像并通过审核才能继续操作！");
    }

    public void showHeadAuth(String message) {
        DialogUtils.createMessageDialog(getActivity(), "", "上传头像", "取消", message,
                new DialogFragment.OnDialogListener() {
                    @Override
                    public void onItemClick(DialogFragment<?> dialog, int which) {
                        if (which == 0) {
                            // The photo picker opens one second later, after the dismiss below has
                            // run, rather than on top of this dialog.
                            UiThreadHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateHeadPhoto();
                                }
                            }, 1000L);
                        }
                        dialog.dismiss();
                    }
                }).show(this);
    }

    protected void showJJEmpty(String text) {
        ((LMEmptyView) getEmptyView()).showEmptyWithAction(text, getOnClickListener());
    }

    protected void showLoading() {
        getLoadingView().showLoading();
    }

    /**
     * Same loader with a transparent background, so the content stays visible under it.
     */
    protected void showTransparentLoading() {
        getLoadingView().showLoading();
        getLoadingView().setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    public void showVideoAuthDialog() {
        // Any button opens video auth and then dismisses the dialog.
        DialogUtils.createVideoAuthDialog(getActivity(), new DialogFragment.OnDialogListener() {
            @Override
            public void onItemClick(DialogFragment<?> fragment, int which) {
                showVideoAuthFragment();
                fragment.dismiss();
            }
        }).show(this);
    }

    public void showVideoAuthFragment() {
        // Opened without arguments.
        showFragment(VideoAuthFragment.class, null);
    }

    public void showVipDialog(String title) {
        // Confirming hands off to VipDialogListener, which opens showVipPayDialog with this title
        // and type 0 one second later.
        DialogUtils.createMessageDialog(getActivity(), "", "去购买", "", "缘分总在不经意之间到来，抓住机会或许就是一生的陪伴，快去购买会员吧！",
                new VipDialogListener(this, title)).show(this);
    }

    public void showVipPayDialog(final String title, int type) {
        // Only authenticated users see the member dialog; others get the identity dialog, whose
        // confirm routes by vipType.
        if (isAuth()) {
            DialogUtils.createMemberDialog(getActivity(), title, type).show(this);
        } else {
            showAuthDialog("会员专享", "仅VIP用户拥有该权益，请您立即完成身份认证，解锁喜欢您的异性信息，把握机会抓住生命中唯一的Ta。", "立即认证，解锁权益");
        }
    }

    public void updateHeadPhoto() {
        ((ChoosePhotoDialog) DialogUtils.createUploadPhotoDialog(getActivity(), 1, 1, new DialogUtils.OnUploadPhotoListener() {
            @Override
            public void onPhotoUploaded(MediaUploadItem uploadItem) {
            }

            @Override
            public void onPhotosSelected(List<String> mediaPaths) {
                if (mediaPaths != null && mediaPaths.size() > 0) {
                    String path = mediaPaths.get(0);
                    loadData(ACTION_UPDATE_HEAD, 2, path);
                }
            }
        })).show(UIFragment.this);
    }

    public void updateMainTitleBar() {
        // -1 is the ARGB int for opaque white, which matches the white back arrow on the gradient.
        getTitleBar().setTitleColor(-1);
        getTitleBar().setBackGround(R.drawable.bg_shape_gradient);
        getTitleBar().getBackImage().setImageResource(R.drawable.back_arrow_white);
    }

    @Override
    public LMTitleBar getTitleBar() {
        // The cast requires the framework's title bar to be an LMTitleBar.
        return (LMTitleBar) super.getTitleBar();
    }

}
