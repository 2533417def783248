/*
 * Settings screen for one private conversation. It shows the peer's avatar and name and lets the
 * user pin the conversation, toggle do-not-disturb, open the peer's profile, block the peer, or
 * file a complaint. The peer comes from the "marriage_info" argument in onCreateImpl, and
 * onViewCreatedImpl closes the screen when it is missing. The pin state comes from the "isTop"
 * argument, while the do-not-disturb state is fetched from the IM client. Blocking uses action id
 * 2 across loadData, onProcess and onGet. Each successful switch change broadcasts a message-list
 * refresh, with type 0 for pinning and type 1 for do-not-disturb.
 */
package com.sollenia.marriage.im;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.MsgUserItem;
import com.sollenia.marriage.bean.OnlineMarryUserInfo;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.user.MarriageUserFragment;
import com.sollenia.marriage.user.UserComplaintFragment;
import com.sollenia.marriage.utils.ActionUtils;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.widgets.RoundedBitmapDisplayer;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

public class MessageSettingsFragment extends UIFragment implements View.OnClickListener {

    @AttachViewId(R.id.iv_head)
    ImageView avatarView;
    @AttachViewId(R.id.tv_name)
    TextView nameView;
    @AttachViewId(R.id.st_switch)
    SwitchCompat topSwitch;
    @AttachViewId(R.id.st_disturb_switch)
    SwitchCompat disturbSwitch;

    /**
     * The peer being configured. Every handler reads user.userId from it.
     */
    private MsgUserItem user;
    /**
     * Optional callback told when a block succeeds. It may stay null.
     */
    private OnMessageBlockStatusListener blockStatusListener;

    /**
     * Complaints require real-name authentication. Without it a toast explains and nothing opens.
     * The complaint screen receives the peer id under "userId".
     */
    private void openComplaint() {
        if (!isAuth()) {
            ToastUtils.showShort(getActivity(), "举报其他用户, 需要进行实名认证");
            return;
        }
        UserComplaintFragment userComplaintFragment = BaseUIFragment.newFragment(getActivity(), UserComplaintFragment.class);
        Bundle args = new Bundle();
        args.putString("userId", user.userId);
        userComplaintFragment.setArguments(args);
        showFragment(userComplaintFragment);
    }

    private void loadDisturbStatus() {
        // Checks the switch only for DO_NOT_DISTURB. An error leaves the switch as it was.
        RongIMClient.getInstance().getConversationNotificationStatus(Conversation.ConversationType.PRIVATE,
                user.userId, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                        disturbSwitch.setChecked(conversationNotificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The profile screen gets an OnlineMarryUserInfo that carries only the peer id.
            case R.id.rl_user:
                OnlineMarryUserInfo marryUserInfo = new OnlineMarryUserInfo();
                marryUserInfo.userId = user.userId;

                Bundle args = new Bundle();
                args.putSerializable("marriage_info", marryUserInfo);
                showFragment(MarriageUserFragment.class, args);
                break;
            case R.id.rl_block:
                // Action 2 with the peer id, which reaches onProcess as args[0]; the second 2 is
                // the load type.
                loadData(2, 2, user.userId);
                break;
            case R.id.rl_complaint:
                openComplaint();
                break;
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(0);

        // May be null here; onViewCreatedImpl checks it before any view uses it.
        user = (MsgUserItem) getArguments().getSerializable("marriage_info");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_message_settings, null);
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        // Reports status 1 to the listener, the same value posted as "status" in onProcess.
        if (action == 2) {
            if (blockStatusListener != null) {
                blockStatusListener.onBlockStatusChanged(1);
            }
            ToastUtils.showLong(getActivity(), "对方已被加入黑名单，详情可见设置-黑名单");
        }
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... args) {
        super.onProcess(action, loadType, args);
        if (action == 2) {
            // Posts the common parameters from getParams() plus userId and status=1 to
            // user/addBlackList. args[0] must be the peer id string passed to loadData.
            String dataUrl = OnlineService.buildUrl("user/addBlackList");
            ArrayList<KeyValuePair> params = getParams();
            params.add(new KeyValuePair("userId", (String) args[0]));
            params.add(new KeyValuePair("status", "1"));
            return new DataAcquirer<>().post(dataUrl, params, new BaseObject());
        }
        // No other action loads anything.
        return null;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Without a peer, the screen closes before any listener is attached, since every handler
        // uses user.userId.
        if (user == null) {
            finish();
            return;
        }
        getTitleBar().setTitle("消息设置");
        view.findViewById(R.id.rl_user).setOnClickListener(this);
        view.findViewById(R.id.rl_block).setOnClickListener(this);
        view.findViewById(R.id.rl_complaint).setOnClickListener(this);

        nameView.setText(user.nickName);
        ImageFetcher
                .getInstance()
                .display(user.headPhoto, new RoundedBitmapDisplayer(avatarView, UIUtils.dip2px(90.0F)), R.drawable.default_user);

        // Set before the listener is attached, so restoring the saved pin state does not call
        // setConversationToTop.
        topSwitch.setChecked(getArguments().getBoolean("isTop"));
        topSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // Only a true result broadcasts the refresh, carrying type 0, the peer id and the
                // new state. Errors are ignored, and the switch stays as toggled.
                RongIMClient.getInstance().setConversationToTop(Conversation.ConversationType.PRIVATE,
                        user.userId, isChecked, new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean success) {
                                if (success) {
                                    Bundle args = new Bundle();
                                    args.putInt("type", 0);
                                    args.putString("userId", user.userId);
                                    args.putBoolean("do", isChecked);
                                    ActionUtils.broadcastMessageListRefresh(args);
                                }
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {

                            }
                        });
            }
        });

        disturbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // The loading view stays up until showContent runs in either callback. Unchecked
                // maps to NOTIFY and checked maps to DO_NOT_DISTURB.
                getLoadingView().showLoading();
                RongIMClient.getInstance().setConversationNotificationStatus(Conversation.ConversationType.PRIVATE,
                        user.userId, !isChecked ? Conversation.ConversationNotificationStatus.NOTIFY
                                : Conversation.ConversationNotificationStatus.DO_NOT_DISTURB,
                        new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                showContent();
                            }

                            @Override
                            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                                showContent();
                                Bundle args = new Bundle();
                                args.putInt("type", 1);
                                args.putString("userId", user.userId);
                                args.putBoolean("do", isChecked);
                                // Type 1 tells listeners that the do-not-disturb setting of this
                                // peer changed to isChecked.
                                ActionUtils.broadcastMessageListRefresh(args);
                            }
                        });
            }
        });

        // The disturb listener is already attached when this runs, so a fetched DO_NOT_DISTURB
        // that flips the switch from unchecked also fires that listener.
        loadDisturbStatus();
    }

    public void setBlockStatusListener(OnMessageBlockStatusListener blockStatusListener) {
        this.blockStatusListener = blockStatusListener;
    }

    /**
     * Callback for block changes. Status 1 means the peer was just added to the block list from
     * this screen.
     */
    public interface OnMessageBlockStatusListener {

        void onBlockStatusChanged(int status);

    }

}
