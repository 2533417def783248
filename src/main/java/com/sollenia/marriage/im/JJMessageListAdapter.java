/*
 * Extends the IM kit's message list adapter to add VIP badges beside the avatars, to load avatars
 * as rounded images through the app's image fetcher, and to show notice and user-info messages
 * centered with no time, avatars or badges. newView inflates the kit's item layout and stores an
 * extended holder, which also holds the two badge views, as the row's tag. bindView lets the
 * superclass bind the row first, then reads that holder to adjust the badges and avatars. The IM
 * and login services are looked up once in the constructor and used on every bind.
 */
package com.sollenia.marriage.im;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.MsgUserItem;
import com.sollenia.marriage.services.im.IMService;
import com.sollenia.marriage.services.login.LoginService;
import com.sollenia.marriage.widgets.RoundedBitmapDisplayer;

import io.rong.common.RLog;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.ProviderContainerView;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class JJMessageListAdapter extends MessageListAdapter {

    private LayoutInflater inflater;
    private IMService imService;
    private LoginService loginService;

    public JJMessageListAdapter(Context context) {
        super(context);
        // The context must resolve both of these service names, because bindView dereferences
        // imService and loginService without null checks.
        imService = (IMService) context.getSystemService("com.knowbox.service.im");
        loginService = (LoginService) context.getSystemService("login_srv");
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        View result = inflater.inflate(R.layout.rc_item_message, null);
        ViewHolder holder = new ViewHolder();
        holder.leftIconView = (AsyncImageView) findViewById(result, R.id.rc_left);
        holder.rightIconView = (AsyncImageView) findViewById(result, R.id.rc_right);
        holder.nameView = (TextView) findViewById(result, R.id.rc_title);
        holder.contentView = (ProviderContainerView) findViewById(result, R.id.rc_content);
        holder.layout = (ViewGroup) findViewById(result, R.id.rc_layout);
        holder.progressBar = (android.widget.ProgressBar) findViewById(result, R.id.rc_progress);
        holder.warning = (ImageView) findViewById(result, R.id.rc_warning);
        holder.readReceipt = (TextView) findViewById(result, R.id.rc_read_receipt);
        holder.readReceiptRequest = (TextView) findViewById(result, R.id.rc_read_receipt_request);
        holder.readReceiptStatus = (TextView) findViewById(result, R.id.rc_read_receipt_status);
        holder.message_check = (CheckBox) findViewById(result, R.id.message_check);
        holder.checkboxLayout = (LinearLayout) findViewById(result, R.id.ll_message_check);
        holder.time = (TextView) findViewById(result, R.id.rc_time);
        holder.sentStatus = (TextView) findViewById(result, R.id.rc_sent_status);
        holder.layoutItem = (RelativeLayout) findViewById(result, R.id.rc_layout_item_message);
        // Records whether the layout hides the time label by default, read from the fresh view
        // before any binding changes its visibility.
        this.timeGone = holder.time.getVisibility() == View.GONE;

        holder.leftVipView = (ImageView) findViewById(result, R.id.rc_left_vip);
        holder.rightVipView = (ImageView) findViewById(result, R.id.rc_right_vip);

        // bindView casts this tag back to the subclass holder, so every row it binds must come
        // from this newView.
        result.setTag(holder);
        return result;
    }

    @Override
    protected void bindView(View v, int position, UIMessage data) {
        // The superclass binds first, so the avatar branches below see the icon visibility it
        // chose for the message direction.
        super.bindView(v, position, data);
        if (data != null) {
            ViewHolder holder = (ViewHolder) v.getTag();
            if (holder == null) {
                RLog.e("MessageListAdapter", "view holder is null !");
            } else {
                // VIP badges: status 2 marks a VIP user
                if (data.getConversationType() == Conversation.ConversationType.SYSTEM) {
                    // System conversations never show a badge on either side.
                    holder.leftVipView.setVisibility(View.GONE);
                    holder.rightVipView.setVisibility(View.GONE);
                } else if (data.getMessageDirection() == Message.MessageDirection.SEND) {
                    holder.leftVipView.setVisibility(View.GONE);
                    // The user's own badge comes from the login profile's tags. The peer's badge
                    // comes from the cached MsgUserItem's vipType.
                    if (loginService.getUserDetailInfo() != null && loginService.getUserDetailInfo().vipType == 2) {
                        holder.rightVipView.setVisibility(View.VISIBLE);
                    } else {
                        holder.rightVipView.setVisibility(View.GONE);
                    }
                } else {
                    // Received message: the peer's cached entry is looked up by the conversation
                    // target id, not the sender id. A missing entry hides the badge.
                    holder.rightVipView.setVisibility(View.GONE);
                    MsgUserItem msgUserItem = imService.getMsgUserItem(data.getTargetId());
                    if (msgUserItem != null && msgUserItem.vipType == 2) {
                        holder.leftVipView.setVisibility(View.VISIBLE);
                    } else {
                        holder.leftVipView.setVisibility(View.GONE);
                    }
                }
                // Only one avatar is reloaded, and the right one wins if it is visible. The
                // portrait comes from the user info attached to the message, or else from the
                // kit's user cache by sender id. With no sender id the avatar is left as the
                // superclass bound it.
                if (holder.rightIconView.getVisibility() == View.VISIBLE) {
                    UserInfo user = data.getUserInfo();
                    if (!TextUtils.isEmpty(data.getSenderUserId())) {
                        if (user == null) {
                            user = RongUserInfoManager.getInstance().getUserInfo(data.getSenderUserId());
                        }
                        if (user != null && user.getPortraitUri() != null) {
                            ImageFetcher.getInstance().display(user.getPortraitUri().toString(), new
                                    RoundedBitmapDisplayer(holder.rightIconView, UIUtils.dip2px(90.0F)), R.drawable.default_user);
                        } else {
                            // No portrait found: the avatar is cleared through the kit view's own
                            // setter.
                            holder.rightIconView.setAvatar(null, 0);
                        }
                    }
                } else if (holder.leftIconView.getVisibility() == View.VISIBLE) {
                    // Same lookup as the right side, applied to the left avatar.
                    UserInfo user = data.getUserInfo();
                    if (!TextUtils.isEmpty(data.getSenderUserId())) {
                        if (user == null) {
                            user = RongUserInfoManager.getInstance().getUserInfo(data.getSenderUserId());
                        }
                        if (user != null && user.getPortraitUri() != null) {
                            ImageFetcher.getInstance().display(user.getPortraitUri().toString(), new
                                    RoundedBitmapDisplayer(holder.leftIconView, UIUtils.dip2px(90.0F)), R.drawable.default_user);
                        } else {
                            holder.leftIconView.setAvatar(null, 0);
                        }
                    }
                }

                // Runs after the badge and avatar steps so that it overrides them. Notice and
                // user-info rows lose the time, both avatars and both badges, and their content is
                // centered.
                if (data.getContent() instanceof NoticeMessage || data.getContent() instanceof UserInfoMessage) {
                    holder.time.setVisibility(View.GONE);
                    holder.leftIconView.setVisibility(View.GONE);
                    holder.rightIconView.setVisibility(View.GONE);
                    holder.leftVipView.setVisibility(View.GONE);
                    holder.rightVipView.setVisibility(View.GONE);
                    holder.contentView.containerViewCenter();
                }

                // The sender name is hidden on every bound row, whatever its type.
                holder.nameView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The kit's holder plus the two badge views, which newView fills and bindView toggles.
     */
    class ViewHolder extends MessageListAdapter.ViewHolder {
        ImageView leftVipView;
        ImageView rightVipView;
    }
}
