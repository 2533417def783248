// Stand-in for RongCloud IM written for this project: the rows of a conversation's message list.
// Each row shows the time (when it is the first or comes more than three minutes after the one
// before), the sender's portrait on the left for received and on the right for sent messages, the
// send progress or failure, and the content drawn by the provider registered for its type.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.rong.common.RLog;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.ProviderContainerView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds each row from views made in code rather than inflating the kit's layout resource, so the
 * kit's row styles do not apply.
 */
public class MessageListAdapter extends BaseAdapter<UIMessage> {
    private static final long TIME_GAP = 3 * 60 * 1000;
    /** True when the row's time view starts hidden: it then stays hidden. */
    protected boolean timeGone;

    public MessageListAdapter(Context context) {
        super(context);
    }

    public static class ViewHolder {
        public AsyncImageView leftIconView;
        public AsyncImageView rightIconView;
        public TextView nameView;
        public ProviderContainerView contentView;
        public ProgressBar progressBar;
        public ImageView warning;
        public TextView readReceipt;
        public TextView readReceiptRequest;
        public TextView readReceiptStatus;
        public ViewGroup layout;
        public TextView time;
        public TextView sentStatus;
        public RelativeLayout layoutItem;
        public CheckBox message_check;
        public LinearLayout checkboxLayout;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        ViewHolder holder = new ViewHolder();
        int pad = dp(context, 8);
        holder.layoutItem = new RelativeLayout(context);
        holder.layoutItem.setPadding(pad, pad / 2, pad, pad / 2);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        holder.layoutItem.addView(column, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        holder.time = new TextView(context);
        holder.time.setGravity(Gravity.CENTER);
        holder.time.setTextColor(Color.GRAY);
        holder.time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        column.addView(holder.time, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        holder.checkboxLayout = new LinearLayout(context);
        holder.message_check = new CheckBox(context);
        holder.checkboxLayout.addView(holder.message_check);
        holder.checkboxLayout.setVisibility(View.GONE);
        column.addView(holder.checkboxLayout);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        column.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int icon = dp(context, 40);
        holder.leftIconView = new AsyncImageView(context);
        row.addView(holder.leftIconView, new LinearLayout.LayoutParams(icon, icon));

        LinearLayout middle = new LinearLayout(context);
        middle.setOrientation(LinearLayout.VERTICAL);
        middle.setPadding(pad, 0, pad, 0);
        holder.layout = middle;
        row.addView(middle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        holder.nameView = new TextView(context);
        holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        middle.addView(holder.nameView);
        LinearLayout bubbleRow = new LinearLayout(context);
        bubbleRow.setGravity(Gravity.CENTER_VERTICAL);
        middle.addView(bubbleRow);
        holder.progressBar = new ProgressBar(context);
        bubbleRow.addView(holder.progressBar, new LinearLayout.LayoutParams(dp(context, 16), dp(context, 16)));
        holder.warning = new ImageView(context);
        holder.warning.setImageResource(android.R.drawable.stat_notify_error);
        bubbleRow.addView(holder.warning);
        holder.sentStatus = new TextView(context);
        bubbleRow.addView(holder.sentStatus);
        holder.contentView = new ProviderContainerView(context);
        bubbleRow.addView(holder.contentView);
        holder.readReceipt = new TextView(context);
        holder.readReceiptRequest = new TextView(context);
        holder.readReceiptStatus = new TextView(context);
        middle.addView(holder.readReceipt);
        middle.addView(holder.readReceiptRequest);
        middle.addView(holder.readReceiptStatus);

        holder.rightIconView = new AsyncImageView(context);
        row.addView(holder.rightIconView, new LinearLayout.LayoutParams(icon, icon));
        timeGone = false;
        holder.layoutItem.setTag(holder);
        return holder.layoutItem;
    }

    private static int dp(Context context, int dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp);
    }

    private static void show(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void bindView(View v, final int position, final UIMessage data) {
        final ViewHolder holder = (ViewHolder) v.getTag();
        if (holder == null) {
            RLog.e("MessageListAdapter", "view holder is null !");
            return;
        }
        if (data == null) {
            return;
        }
        final Message message = data.getMessage();
        boolean sent = data.getMessageDirection() == Message.MessageDirection.SEND;

        if (holder.time != null && !timeGone) {
            UIMessage previous = position > 0 ? getItem(position - 1) : null;
            boolean showTime = data.getSentTime() > 0
                    && (previous == null || data.getSentTime() - previous.getSentTime() > TIME_GAP);
            holder.time.setText(showTime ? formatTime(data.getSentTime()) : "");
            show(holder.time, showTime);
        }
        // Every row hides the selection box, the read-receipt views and the sent-status text,
        // whatever the message. The kit shows read receipts and the selection box when those
        // features are in use.
        show(holder.checkboxLayout, false);
        show(holder.readReceipt, false);
        show(holder.readReceiptRequest, false);
        show(holder.readReceiptStatus, false);
        show(holder.sentStatus, false);
        show(holder.progressBar, sent && data.getSentStatus() == Message.SentStatus.SENDING);
        show(holder.warning, sent && data.getSentStatus() == Message.SentStatus.FAILED);

        final UserInfo user = data.getUserInfo() != null ? data.getUserInfo()
                : RongUserInfoManager.getInstance().getUserInfo(data.getSenderUserId());
        show(holder.leftIconView, !sent);
        show(holder.rightIconView, sent);
        AsyncImageView icon = sent ? holder.rightIconView : holder.leftIconView;
        if (icon != null) {
            icon.setAvatar(user == null || user.getPortraitUri() == null ? null : user.getPortraitUri().toString(), 0);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RongIM.ConversationClickListener listener = RongIM.getConversationClickListener();
                    if (listener != null) {
                        listener.onUserPortraitClick(view.getContext(), data.getConversationType(),
                                user != null ? user : new UserInfo(data.getSenderUserId(), null, null), data.getTargetId());
                    }
                }
            });
            icon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    RongIM.ConversationClickListener listener = RongIM.getConversationClickListener();
                    return listener != null && listener.onUserPortraitLongClick(view.getContext(), data.getConversationType(),
                            user != null ? user : new UserInfo(data.getSenderUserId(), null, null), data.getTargetId());
                }
            });
        }
        if (holder.nameView != null) {
            holder.nameView.setText(user == null ? data.getSenderUserId() : user.getName());
            show(holder.nameView, !sent);
        }
        if (holder.layout instanceof LinearLayout) {
            ((LinearLayout) holder.layout).setGravity(sent ? Gravity.END : Gravity.START);
        }

        if (holder.contentView != null && data.getContent() != null) {
            final IContainerItemProvider.MessageProvider provider = RongIM.getInstance().getMessageTemplate(data.getContent().getClass());
            final View content = holder.contentView.inflate(provider);
            if (sent) {
                holder.contentView.containerViewRight();
            } else {
                holder.contentView.containerViewLeft();
            }
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RongIM.ConversationClickListener listener = RongIM.getConversationClickListener();
                    if (listener == null || !listener.onMessageClick(view.getContext(), view, message)) {
                        provider.onItemClick(view, position, data.getContent(), data);
                    }
                }
            });
            content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    RongIM.ConversationClickListener listener = RongIM.getConversationClickListener();
                    return listener != null && listener.onMessageLongClick(view.getContext(), view, message);
                }
            });
            provider.bindView(content, position, data.getContent(), data);
        }
    }

    private static String formatTime(long time) {
        String pattern = DateUtils.isToday(time) ? "HH:mm" : "yyyy-MM-dd HH:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
