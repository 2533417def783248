/*
 * Injects app-specific items into a chat screen. On start it inserts a one-time local user-info
 * message for ordinary partners, and a fraud warning if requested. Callers can later append
 * blocked, reported and blacklist notices. Notices are NoticeMessage objects built from JSON and
 * added straight to the adapter captured in onResolveAdapter, then the list scrolls to the end.
 * The user-info message instead goes through RongIMClient as an incoming message, and a per-target
 * preference flag stops it being inserted again.
 */
package com.sollenia.marriage.im;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.sollenia.marriage.R;
import com.sollenia.marriage.services.config.ConfigService;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.json.JSONObject;

public class JJConversationFragment extends ConversationFragment {

    private JJMessageListAdapter messageAdapter;
    private View rootView;
    /**
     * Read only in initFragment, so setPendingNotice must be called before the fragment
     * initialises to have any effect.
     */
    private boolean pendingNotice;

    @Override
    protected void initFragment(Uri uri) {
        // The user-info message is requested before super.initFragment runs; the fraud notice is
        // added only after it.
        String targetId = uri.getQueryParameter("targetId");
        addUserInfoMessage(targetId);
        super.initFragment(uri);

        if (pendingNotice) {
            addFraudNotice();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public MessageListAdapter onResolveAdapter(Context context) {
        // Kept so the notice methods and refreshAdapter work on the same adapter the base class
        // displays.
        messageAdapter = new JJMessageListAdapter(context);
        return messageAdapter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 系统会话不显示输入扩展栏
        if (getConversationType() == Conversation.ConversationType.SYSTEM) {
            // rootView was saved in onCreateView, which runs before onViewCreated.
            rootView.findViewById(R.id.rc_extension).setVisibility(View.GONE);
        }
    }

    private boolean isSystemUser(String targetId) {
        ConfigService configService = (ConfigService) BaseApp.getContext().getSystemService("service_config");
        // Returns false whenever the config is not loaded, so every target then counts as an
        // ordinary user and gets the user-info message.
        return configService.getConfig() != null && (TextUtils.equals(targetId, configService.getConfig().systemUserId) || TextUtils.equals(targetId, configService.getConfig().customerUserId));
    }

    /**
     * Inserts a local incoming UserInfoMessage whose JSON holds only the target's id. System and
     * customer-service targets are skipped, as is any target whose "prefs_msg_user" plus id flag
     * is set. The flag is written only in onSuccess, so a failed insert is retried on the next
     * open. scrollToBottom runs right after the request, without waiting for the callback.
     */
    public void addUserInfoMessage(final String targetId) {
        if (isSystemUser(targetId)) {
            return;
        }
        if (AppPreferences.getBoolean("prefs_msg_user" + targetId, false)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", targetId);
            UserInfoMessage userInfoMessage = new UserInfoMessage(jsonObject.toString().getBytes());
            RongIMClient.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, targetId, BaseApp.getUserInfo().userId,
                    new Message.ReceivedStatus(0), userInfoMessage, new RongIMClient.ResultCallback<Message>() {
                        @Override
                        public void onSuccess(Message message) {
                            AppPreferences.putBoolean("prefs_msg_user" + targetId, true);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                        }
                    });
            scrollToBottom();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPendingNotice(boolean notice) {
        this.pendingNotice = notice;
    }

    /**
     * Appends the notice only to the adapter, not through RongIMClient. Any exception, such as the
     * adapter not yet being assigned, is printed and no notice appears.
     */
    public void addBlockedNotice() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("notice", "警告提示：您已经被对方加入名单，无法向对方发送消息。");
            NoticeMessage message = new NoticeMessage(jsonObject.toString().getBytes());
            UIMessage uiMessage = new UIMessage();
            uiMessage.setMessage(Message.obtain(getTargetId(), getConversationType(), message));
            messageAdapter.add(uiMessage, messageAdapter.getCount());
            messageAdapter.notifyDataSetChanged();
            scrollToBottom();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addReportedNotice() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("notice", "安全提示：该用户被多次举报，请提高警惕，若对方希望添加您的微信，兜售理财产品、借钱等请及时举报并拉黑。更多疑问可查询");
            ConfigService configSerivceImp = (ConfigService) getActivity().getSystemService("service_config");
            // The jump link is added only when the config is loaded and cheatGuideUrl is
            // non-empty. The URL is appended after "url=" unencoded; without it the notice shows
            // text alone.
            if (configSerivceImp.getConfig() != null && !TextUtils.isEmpty(configSerivceImp.getConfig().cheatGuideUrl)) {
                jsonObject.put("jumpText", "防骗指南 >>");
                StringBuilder builder = new StringBuilder();
                builder.append("hybird://method/openWeb?url=").append(configSerivceImp.getConfig().cheatGuideUrl);
                jsonObject.put("jumpUrl", builder.toString());
            }
            NoticeMessage message = new NoticeMessage(jsonObject.toString().getBytes());
            UIMessage uiMessage = new UIMessage();
            uiMessage.setMessage(Message.obtain(getTargetId(), getConversationType(), message));
            messageAdapter.add(uiMessage, messageAdapter.getCount());
            messageAdapter.notifyDataSetChanged();
            scrollToBottom();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as addBlockedNotice, with a different text and no link.
     */
    public void addBlacklistWarning() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("notice", "警告提示：对方被多人加为黑名单，请谨慎交往！");
            NoticeMessage message = new NoticeMessage(jsonObject.toString().getBytes());
            UIMessage uiMessage = new UIMessage();
            uiMessage.setMessage(Message.obtain(getTargetId(), getConversationType(), message));
            messageAdapter.add(uiMessage, messageAdapter.getCount());
            messageAdapter.notifyDataSetChanged();
            scrollToBottom();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built like addReportedNotice, including the optional guide link; initFragment calls it when
     * pendingNotice is set.
     */
    public void addFraudNotice() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("notice", "安全提示：网络交友过程中如遇对方让您投资理财，购买彩票虚拟货币、邮寄包裹、各种理由借钱，请提高警惕，中断联系并进行举报。更多疑问可查询");
            ConfigService configSerivceImp = (ConfigService) getActivity().getSystemService("service_config");
            if (configSerivceImp.getConfig() != null && !TextUtils.isEmpty(configSerivceImp.getConfig().cheatGuideUrl)) {
                jsonObject.put("jumpText", "防骗指南 >>");
                StringBuilder builder = new StringBuilder();
                builder.append("hybird://method/openWeb?url=").append(configSerivceImp.getConfig().cheatGuideUrl);
                jsonObject.put("jumpUrl", builder.toString());
            }
            NoticeMessage message = new NoticeMessage(jsonObject.toString().getBytes());
            UIMessage uiMessage = new UIMessage();
            uiMessage.setMessage(Message.obtain(getTargetId(), getConversationType(), message));
            messageAdapter.add(uiMessage, messageAdapter.getCount());
            messageAdapter.notifyDataSetChanged();
            scrollToBottom();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The null check lets this be called before onResolveAdapter has run.
     */
    public void refreshAdapter() {
        if (messageAdapter != null) {
            messageAdapter.notifyDataSetChanged();
        }
    }
}
