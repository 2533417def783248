/*
 * Runs the chat screen with one other user, embedding a JJConversationFragment and putting the
 * partner's profile header above it. onCreateImpl copies the target id, conversation type and
 * status flags from the arguments. onViewCreatedImpl then installs RongIM click and send listeners
 * and, after a 200 ms delay, builds the conversation and binds the profile. Every outgoing message
 * passes through onSend, which reads the shared complaintStatus, blockStatus and msgStatus fields
 * to refuse or filter it. Each sent message starts action 1 through loadData; onProcess posts it
 * to the server, and onGet stores the returned status and may show the auth or VIP dialog.
 */
package com.sollenia.marriage.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.MsgCenter;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.MsgUserItem;
import com.sollenia.marriage.bean.OnlineMarryUserInfo;
import com.sollenia.marriage.bean.OnlineMessageStatusInfo;
import com.sollenia.marriage.community.SoftKeyBoardListener;
import com.sollenia.marriage.main.UIDialog;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.profile.IdentityAuthFragment;
import com.sollenia.marriage.services.config.ConfigService;
import com.sollenia.marriage.services.gift.GiftService;
import com.sollenia.marriage.services.im.IMService;
import com.sollenia.marriage.services.im.OnUserListListener;
import com.sollenia.marriage.user.MarriageUserFragment;
import com.sollenia.marriage.user.UserComplaintFragment;
import com.sollenia.marriage.utils.ActionUtils;
import com.sollenia.marriage.utils.DateUtils;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.HybirdUtils;
import com.sollenia.marriage.utils.MessageInstance;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.utils.PickerUtils;
import com.sollenia.marriage.widgets.RoundedBitmapDisplayer;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class IMChatFragment extends UIFragment {
    /**
     * Text for the auth or VIP dialog: first taken from the arguments, then replaced by the
     * server's msg in onGet for action 1.
     */
    private String msg;
    private String targetId;
    private String title;

    /**
     * This default is always overwritten in onCreateImpl by the "conversationType" argument.
     */
    private Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
    /**
     * 1 leads to the auth dialog in onGet, and 2 to the VIP dialog; onSend also refuses every
     * message while this is 2.
     */
    private int msgStatus;
    private int matchScore;
    /**
     * Read by onSend: 1 refuses with a toast, 2 refuses with a blocked notice, 3 adds a warning
     * and still sends. Set to 1 after a successful action 2, and updated by the settings screen's
     * listener.
     */
    private int blockStatus;
    /**
     * 1 shows the complaint banner and makes onSend refuse every message except private ones to
     * the matchmaker id.
     */
    private int complaintStatus;

    @AttachViewId(R.id.tv_gongming)
    TextView gongmingText;
    @AttachViewId(R.id.iv_send_gift)
    View giftView;
    @AttachViewId(R.id.iv_head)
    ImageView headImage;
    @AttachViewId(R.id.tv_desc)
    TextView descText;
    @AttachViewId(R.id.tv_collapse)
    TextView collapseText;
    @AttachViewId(R.id.iv_top_head)
    ImageView topHeadImage;

    @AttachViewId(R.id.rl_complaint)
    View complaintView;

    private JJConversationFragment conversationFragment;

    /**
     * Set true, and the gift button hidden, when the latest message in this conversation was
     * received today.
     */
    private boolean hasRecentMessage;

    /**
     * Reacts only to ACTION_OPEN_URL, passing the intent's "url" extra to HybirdUtils. It is
     * registered at the end of onViewCreatedImpl and unregistered in onDestroyImpl.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ActionUtils.ACTION_OPEN_URL.equals(intent.getAction())) {
                String url = intent.getStringExtra("url");
                openHybirdUrl(url);
            }
        }
    };

    @SystemService("com.knowbox.service.im")
    IMService imService;

    @SystemService("com.knowbox.service.gift")
    GiftService giftService;

    @SystemService("service_config")
    ConfigService configService;

    /**
     * Read by the anonymous listeners below and by IMChatOptionClickListener, which passes it as
     * params[0] to action 2.
     */
    public String getTargetId() {
        return targetId;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(1);
        setSlideable(true);

        targetId = getArguments().getString("targetId");

        conversationType = (Conversation.ConversationType) getArguments().getSerializable("conversationType");
        title = getArguments().getString("title");
        msgStatus = getArguments().getInt("msgStatus");

        matchScore = getArguments().getInt("matchScore");
        blockStatus = getArguments().getInt("blockStatus");
        complaintStatus = getArguments().getInt("complaintStatus");

        msg = getArguments().getString("msg");

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return  View.inflate(getActivity(), R.layout.activity_conversation, null);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        MsgCenter.unregisterLocalReceiver(broadcastReceiver);
    }

    @Override
    public void onFail(int action, int loadType, BaseObject result, Object... params) {
        switch (action) {
            case 1: {
                showContent();
                break;
            }
            default:
                super.onFail(action, loadType, result, params);
                break;
        }
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        if (action == 1) {
            OnlineMessageStatusInfo statusInfo = (OnlineMessageStatusInfo) result;
            msg = statusInfo.msg;
            msgStatus = statusInfo.msgStatus;

            if (msgStatus == 1) {
                showAuthDialog(msg);
            } else if (msgStatus == 2) {
                showVipDialog(msg);
            }

        } else if (action == 2) {
            // A successful blacklist call sets the local status, so from now on onSend refuses
            // with the "already blacklisted" toast.
            blockStatus = 1;
            ToastUtils.showLong(getActivity(), "对方已被加入黑名单，详情可见设置-黑名单");
        }

    }

    @Override
    public void onPreAction(int action, int loadType) {
        switch (action) {
            case 1:
                break;
            default:
                super.onPreAction(action, loadType);
                break;

        }
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... params) {
        super.onProcess(action, loadType, params);

        // params[0] must be the target user id as a String. Any action other than 1 or 2 returns
        // null.
        if (action == 1) {
            // Both requests start from the base getParams() pairs and append the target userId.
            String url = OnlineService.buildUrl("message/getUserMsgStatus");
            ArrayList<KeyValuePair> pairs = getParams();
            pairs.add(new KeyValuePair("userId", (String) params[0]));
            OnlineMessageStatusInfo baseObject = new OnlineMessageStatusInfo();
            return new DataAcquirer<OnlineMessageStatusInfo>().post(url, pairs, baseObject);
        } else if (action == 2) {
            String url = OnlineService.buildUrl("user/addBlackList");
            ArrayList<KeyValuePair> pairs = getParams();
            pairs.add(new KeyValuePair("userId", (String) params[0]));
            // status "1" asks the server to add the user to the blacklist.
            pairs.add(new KeyValuePair("status", "1"));
            return new DataAcquirer<BaseObject>().post(url, pairs, new BaseObject());
        }
        return null;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        TextView tv = (TextView)view.findViewById(R.id.title);
        tv.setText(title);
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        MessageInstance.getInstance().loadKeywords();

        // Everything in this runnable happens 200 ms after the view is created, so
        // conversationFragment stays null until then. The listeners and views set up below this
        // call are installed at once.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                conversationFragment = new JJConversationFragment();

                Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                        .appendPath("conversation").appendPath(conversationType.getName().toLowerCase()).appendQueryParameter("targetId", targetId).build();


                conversationFragment.setUri(uri);
                conversationFragment.setOnGiftClickListener(new ConversationFragment.OnGiftClickListener() {
                    @Override
                    public void onGiftClick() {
                        // Gifts from inside the conversation are refused with a toast when the
                        // target is the matchmaker, customer service or a SYSTEM conversation.
                        if (isSelfOrSystem()) {
                            ToastUtils.showLong(getContext(), "红娘小姐姐不能接受您的礼物呦~");
                        } else {
                            showGiftDialog();
                        }
                    }
                });

                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.rong_content, conversationFragment);
                transaction.commit();

                // Installed through a static RongIM method rather than on this fragment's views.
                RongIM.setConversationClickListener(new RongIM.ConversationClickListener() {
                    @Override
                    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String s) {
                        // Every branch returns true, so portrait clicks are always consumed. Only
                        // a click on the target's own portrait in a non-SYSTEM conversation opens
                        // the profile, and the matchmaker's portrait does nothing when the config
                        // hides that profile.
                        if (conversationType != Conversation.ConversationType.SYSTEM) {
                            if (configService.getConfig() != null && configService.getConfig().hideMatchmakerProfile && TextUtils.equals(s, configService.getConfig().matchMakerUserId)) {
                                return true;
                            }
                            if (TextUtils.equals(userInfo.getUserId(), getTargetId())) {
                                MarriageUserFragment marriageUserFragment = BaseUIFragment.newFragment(getActivity(), MarriageUserFragment.class);
                                OnlineMarryUserInfo onlineMarryUserInfo = new OnlineMarryUserInfo();
                                onlineMarryUserInfo.userId = getTargetId();
                                onlineMarryUserInfo.nickName = getTitle();
                                marriageUserFragment.setAnimationType(AnimType.RIGHT_TO_LEFT);
                                Bundle data = new Bundle();
                                data.putSerializable("marriage_info", onlineMarryUserInfo);
                                marriageUserFragment.setArguments(data);
                                showFragment(marriageUserFragment);
                            }
                        }
                        return true;
                    }

                    @Override
                    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String s) {
                        return false;
                    }

                    @Override
                    public boolean onMessageClick(Context context, View view, Message message) {
                        // Only received InviteMessages are handled, by opening the VIP pay dialog
                        // with their invite code and type 2. Sent invites and other messages
                        // return false.
                        if (message.getContent() instanceof InviteMessage) {
                            if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                                InviteMessage inviteMessage = (InviteMessage)message.getContent();
                                showVipPayDialog(inviteMessage.getInviteCode(), 2);
                                return true;
                            }
                        }
                        return false;
                    }

                    @Override
                    public boolean onMessageLinkClick(Context context, String s, Message message) {
                        return false;
                    }

                    @Override
                    public boolean onMessageLongClick(Context context, View view, Message message) {
                        return false;
                    }
                });



                // With no cached item, user info for the target is loaded first; the adapter is
                // refreshed and the profile bound once it arrives.
                MsgUserItem userItem = imService.getMsgUserItem(targetId);

                // The "pref_notice_time" key is shared by all chats, so the pending notice appears
                // in the first ordinary chat opened on a given day and not again until the next
                // day.
                if (!isSelfOrSystem() && !DateUtils.isSameDay(System.currentTimeMillis(), AppPreferences.getLong("pref_notice_time"))) {
                    conversationFragment.setPendingNotice(true);
                    AppPreferences.putLong("pref_notice_time", System.currentTimeMillis());
                }

                if (userItem == null) {
                    List<String> ids = new ArrayList<String>();
                    ids.add(targetId);

                    imService.loadUserInfos(ids, new OnUserListListener() {
                        @Override
                        public void onLoaded() {
                            // Exceptions from refreshAdapter are caught so that bindUserProfile
                            // still runs.
                            try {
                                conversationFragment.refreshAdapter();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            bindUserProfile(imService.getMsgUserItem(targetId));
                        }
                    });
                } else {
                    bindUserProfile(userItem);
                }

                if (!isSelfOrSystem()) {
                    showActivityDialog();
                }

            }
        }, 200);


        // The complaint banner is visible only when complaintStatus is 1.
        if (complaintStatus == 1) {
            complaintView.setVisibility(View.VISIBLE);
        } else {
            complaintView.setVisibility(View.GONE);
        }

        // Resets msgStatus to the argument value, dropping any value an earlier action 1 result
        // stored.
        msgStatus = getArguments().getInt("msgStatus");

        // With a null config, isSelfOrSystem is false, so the top head image shows.
        if (isSelfOrSystem()) {
            topHeadImage.setVisibility(View.GONE);
        } else {
            topHeadImage.setVisibility(View.VISIBLE);
        }

        // Sets the message sending listener on the RongIM instance.
        RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
            @Override
            public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
                imService.getObserver().notifySent(message, null);
                loadData(1, 2, getTargetId());
                return false;
            }

            @Override
            public Message onSend(Message message) {

                if (configService.getConfig() != null && (TextUtils.equals(message.getTargetId(), configService.getConfig().matchMakerUserId)
                            && message.getConversationType() == Conversation.ConversationType.PRIVATE)) {
                        return message;
                }
                if (complaintStatus == 1) {
                    conversationFragment.addReportedNotice();
                    return null;
                }

                if (blockStatus == 2) {
                    conversationFragment.addBlockedNotice();
                    return null;
                } else if (blockStatus == 1) {
                    ToastUtils.showLong(getActivity(), "您已将对方加入黑名单，无法发送消息");
                    return null;
                } else if (blockStatus == 3) {
                    // Unlike the other block values, 3 only appends a warning and falls through,
                    // so the message can still be sent.
                    conversationFragment.addBlacklistWarning();
                }

                // 先判断消息发送的状态
                if (msgStatus == 2) {
                    showVipDialog(msg);
                    return null;
                }
                // Text content is replaced in place on the same message by MessageInstance's
                // filter, using the keywords loaded when the view was created. The two debug lines
                // log timestamps around the filter call.
                if (message.getContent() != null && (message.getContent() instanceof TextMessage)) {
                    TextMessage textMessage = (TextMessage)message.getContent();
                    String content = textMessage.getContent();
                    LogUtil.debug("isSelf", ""+System.currentTimeMillis());
                    content = MessageInstance.getInstance().filter(content);
                    LogUtil.debug("isSelf", ""+System.currentTimeMillis());
                    textMessage.setContent(content);
                }
                return message;
            }
        });

        giftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGiftDialog();
            }
        });

        // Opens the profile screen with only the userId set in the info object.
        view.findViewById(R.id.tv_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnlineMarryUserInfo onlineMarryUserInfo = new OnlineMarryUserInfo();
                onlineMarryUserInfo.userId = targetId;

                Bundle bl = new Bundle();
                bl.putSerializable("marriage_info", onlineMarryUserInfo);
                showFragment(MarriageUserFragment.class, bl);
            }
        });

        // Same profile screen as the home link, also opened with only the userId set.
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnlineMarryUserInfo onlineMarryUserInfo = new OnlineMarryUserInfo();
                onlineMarryUserInfo.userId = targetId;

                Bundle bl = new Bundle();
                bl.putSerializable("marriage_info", onlineMarryUserInfo);
                showFragment(MarriageUserFragment.class, bl);
            }
        });


        this.collapseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        SoftKeyBoardListener.attach(getActivity(), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {

            }

            @Override
            public void onKeyboardHidden(int keyboardHeight) {

            }
        });


        // Only for ordinary chats: fetches the single latest message, and if it was received today
        // the gift button is hidden. Errors are ignored, so the button stays visible.
        if (!isSelfOrSystem()) {
            RongIM.getInstance().getLatestMessages(conversationType, targetId, 1, new RongIMClient.ResultCallback<List<Message>>() {
                @Override
                public void onSuccess(List<Message> messages) {
                    LogUtil.debug("onSuccess", "00000000");
                    if (messages != null && messages.size() > 0) {
                        if (DateUtils.isToday(messages.get(0).getReceivedTime())) {
                            giftView.setVisibility(View.GONE);
                            hasRecentMessage = true;
                        }
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }

        // Registered last, and unregistered in onDestroyImpl.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActionUtils.ACTION_OPEN_URL);

        MsgCenter.registerLocalReceiver(broadcastReceiver, filter);
    }

    @Override
    public void showAuthDialog(String message) {
        // An empty message skips the dialog and goes straight to authentication.
        // vipType 0 (no auth service bought) means identity auth, any other value video auth.
        if (TextUtils.isEmpty(message)) {
            if (getUserItem().detailInfo.vipType == 0) {
                showFragment(BaseUIFragment.newFragment(getActivity(), IdentityAuthFragment.class));
            } else {
                showVideoAuthFragment();
            }
            finish();
            return;
        }
        // Button 0 ("认证") opens the same auth screen as the empty-message case. Either button
        // finishes this fragment. Touch-outside and general cancel are off, but Back still
        // cancels.
        UIDialog dialog = (UIDialog) DialogUtils.createMessageDialog(getActivity(),
                "", "认证", "退出", message,
                new DialogFragment.OnDialogListener() {

                    @Override
                    public void onItemClick(DialogFragment<?> fragment, int which) {
                        fragment.dismiss();
                        if (which == 0) {
                            if (getUserItem().detailInfo.vipType == 0) {
                                showFragment(BaseUIFragment.newFragment(getActivity(), IdentityAuthFragment.class));
                            } else {
                                showVideoAuthFragment();
                            }
                            finish();
                        } else {
                            finish();
                        }
                    }
                });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setEnableCancelOnBackPressed(true);
        dialog.show(this);
    }

    @Override
    public void showVipDialog(String message) {
        if (TextUtils.isEmpty(message)) {
            showVipPayDialog("", 2);
            finish();
            return;
        }
        UIUtils.hideInputMethod(getActivity());
        UIDialog uiDialog = (UIDialog) DialogUtils.createMessageDialog(getActivity(), "", "购买", "退出", message, new DialogFragment.OnDialogListener() {
            @Override
            public void onItemClick(DialogFragment<?> dialogFragment, int which) {
                dialogFragment.dismiss();

                if (which == 0) {
                    // On "购买" the pay dialog and finish() run 1000 ms after the message dialog is
                    // dismissed; "退出" finishes at once.
                    UiThreadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showVipPayDialog("", 2);
                            finish();
                        }
                    }, 1000L);
                } else {
                    finish();
                }
            }
        });
        uiDialog.setCanceledOnTouchOutside(false);
        uiDialog.setCancelable(false);
        uiDialog.setEnableCancelOnBackPressed(true);
        uiDialog.show(this);
    }

    /**
     * Package-private so that IMChatOptionClickListener can dismiss it before acting on the chosen
     * option.
     */
    DialogFragment optionDialog;

    /**
     * Reporting requires isAuth(); otherwise a toast is shown and nothing opens. The complaint
     * screen gets the target id as "userId".
     */
    void openComplaint() {
        if (!isAuth()) {
            ToastUtils.showShort(getActivity(), "举报其他用户, 需要进行实名认证");
            return;
        }
        UserComplaintFragment fragment = BaseUIFragment.newFragment(getActivity(), UserComplaintFragment.class);
        Bundle bundle = new Bundle();
        bundle.putString("userId", targetId);
        fragment.setArguments(bundle);
        showFragment(fragment);
    }


    /**
     * True only when the config is loaded and the target is the matchmaker or customer service id,
     * or the conversation is SYSTEM. With a null config every chat counts as ordinary, even SYSTEM
     * ones.
     */
    private boolean isSelfOrSystem() {
        return configService.getConfig() != null&& (TextUtils.equals(targetId, configService.getConfig().matchMakerUserId) || conversationType == Conversation.ConversationType.SYSTEM || TextUtils.equals(targetId, configService.getConfig().customerUserId));
    }

    /**
     * The keyboard is hidden first. If the config blocks gift sending, showHeadAuth runs in place
     * of the gift dialog.
     */
    private void showGiftDialog() {
        UIUtils.hideInputMethod(getActivity());

        if (getConfig() != null && getConfig().isSendGiftBlocked()) {
            showHeadAuth();
            return;
        }

        DialogFragment<?> dialog = DialogUtils.createGiftDialog(getActivity(), targetId, title, new DialogUtils.OnSendGiftListener() {
            @Override
            public void onGiftSent() {

            }
        });
        dialog.show(this);
    }

    // shown at most once per calendar day
    private void showActivityDialog() {
        // Day of month, month and year are all compared. The 5th of March and the 5th of April
        // differ in month, so the dialog shows. The stored time is updated only when the dialog is
        // shown.
        long lastAccess = AppPreferences.getLong("pref_im_activity");
        Calendar lastCal = Calendar.getInstance();
        lastCal.setTime(new Date(lastAccess));

        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(new Date());

        int todayOfMonth = nowCal.get(Calendar.DAY_OF_MONTH);
        int lastDayOfMonth = lastCal.get(Calendar.DAY_OF_MONTH);

        if (lastDayOfMonth != todayOfMonth || lastCal.get(Calendar.MONTH) != nowCal.get(Calendar.MONTH)
                || lastCal.get(Calendar.YEAR) != nowCal.get(Calendar.YEAR)) {
            DialogFragment<?> dialog = DialogUtils.createImGiftDialog(getActivity());
            dialog.show(this);
            AppPreferences.putLong("pref_im_activity", System.currentTimeMillis());
        }


    }

    /**
     * getUserItem() and its detailInfo must also be present, since the invite code comes from
     * there.
     */
    public void sendGift() {
        // This requires a loaded config, because the invite discount comes from it.
        giftService.sendInvite(targetId, getUserItem().detailInfo.inviteCode, configService.getConfig().inviteDiscount, title);
    }

    /**
     * A null item, or a matchmaker, customer service or system chat, only hides the top head
     * image. Nothing else is bound then.
     */
    private void bindUserProfile(final MsgUserItem userItem) {
        if (userItem == null || isSelfOrSystem()) {
            topHeadImage.setVisibility(View.GONE);
        } else {
            ImageFetcher.getInstance().display(userItem.headPhoto, new RoundedBitmapDisplayer(headImage, UIUtils.dip2px(90f)), R.drawable.default_user);
            ImageFetcher.getInstance().display(userItem.headPhoto, new RoundedBitmapDisplayer(this.topHeadImage, UIUtils.dip2px(90f)), R.drawable.default_user);

            StringBuffer markContent = new StringBuffer();
            // Parts are joined with "·". Age 28 and height 170 give "28岁·170cm". With age 0 the
            // text starts with "·170cm".
            if (userItem.age > 0) {
                markContent.append(userItem.age + "岁");
            }

            if (userItem.height > 0) {
                markContent.append("·" + userItem.height + "cm");
            }


            if (userItem.expectMarryTime > 0) {
                // expectMarryTime is 1-based: a value of 1 takes the first entry of
                // getWithinYearOptions(false).
                markContent.append("·期待" + PickerUtils.getWithinYearOptions(false).get(userItem.expectMarryTime - 1) + "结婚");
            }

            descText.setText(markContent.toString());

            // matchScore comes only from the arguments; 80 shows as "80%".
            gongmingText.setText(matchScore + "%");

            // The settings screen gets the profile item and the conversation's isTop state. Its
            // block status listener writes back into blockStatus, which onSend reads on the next
            // send.
            topHeadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    b.putSerializable("marriage_info", userItem);
                    b.putBoolean("isTop", conversationFragment.isTop());

                    MessageSettingsFragment fragment = newFragment(getActivity(), MessageSettingsFragment.class);
                    fragment.setBlockStatusListener(new MessageSettingsFragment.OnMessageBlockStatusListener() {
                        @Override
                        public void onBlockStatusChanged(int status) {
                            blockStatus = status;
                        }
                    });
                    fragment.setArguments(b);
                    showFragment(fragment);
                }
            });
        }

    }

    /**
     * Passes the URL and this fragment to HybirdUtils.handleUrl, which the broadcast receiver
     * calls for each ACTION_OPEN_URL intent.
     */
    private void openHybirdUrl(String url) {
        HybirdUtils.handleUrl(this, url);
    }
}
