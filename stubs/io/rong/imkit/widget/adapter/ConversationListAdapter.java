// Stand-in for RongCloud IM written for this project: the rows of the conversation list, with
// the portrait, the title, the latest message's summary and time, the unread count (a dot for a
// do-not-disturb conversation) and a tint for pinned conversations.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.ProviderContainerView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ConversationListAdapter extends BaseAdapter<UIConversation> {
    private static final int TOP_COLOR = Color.rgb(0xF2, 0xF2, 0xF2);
    private final ConversationContent conversationContent = new ConversationContent();

    public ConversationListAdapter(Context context) {
        super(context);
    }

    public static class ViewHolder {
        public View layout;
        public View leftImageLayout;
        public View rightImageLayout;
        public View leftUnReadView;
        public View rightUnReadView;
        public AsyncImageView leftImageView;
        public AsyncImageView rightImageView;
        public ProviderContainerView contentView;
        public TextView unReadMsgCount;
        public TextView unReadMsgCountRight;
        public ImageView unReadMsgCountIcon;
        public ImageView unReadMsgCountRightIcon;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        ViewHolder holder = new ViewHolder();
        int pad = dp(context, 10);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        holder.layout = row;

        FrameLayout left = new FrameLayout(context);
        holder.leftImageLayout = left;
        holder.leftImageView = new AsyncImageView(context);
        left.addView(holder.leftImageView, new FrameLayout.LayoutParams(dp(context, 48), dp(context, 48)));
        LinearLayout badge = new LinearLayout(context);
        holder.leftUnReadView = badge;
        holder.unReadMsgCount = new TextView(context);
        holder.unReadMsgCount.setTextColor(Color.WHITE);
        holder.unReadMsgCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        holder.unReadMsgCount.setGravity(Gravity.CENTER);
        holder.unReadMsgCount.setMinWidth(dp(context, 18));
        holder.unReadMsgCount.setBackground(dot(Color.RED));
        badge.addView(holder.unReadMsgCount);
        holder.unReadMsgCountIcon = new ImageView(context);
        holder.unReadMsgCountIcon.setImageDrawable(dot(Color.RED));
        badge.addView(holder.unReadMsgCountIcon, new LinearLayout.LayoutParams(dp(context, 10), dp(context, 10)));
        left.addView(badge, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        row.addView(left);

        holder.contentView = new ProviderContainerView(context);
        holder.contentView.setPadding(pad, 0, pad, 0);
        row.addView(holder.contentView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        FrameLayout right = new FrameLayout(context);
        holder.rightImageLayout = right;
        holder.rightImageView = new AsyncImageView(context);
        right.addView(holder.rightImageView, new FrameLayout.LayoutParams(dp(context, 48), dp(context, 48)));
        holder.rightUnReadView = new LinearLayout(context);
        holder.unReadMsgCountRight = new TextView(context);
        holder.unReadMsgCountRightIcon = new ImageView(context);
        ((LinearLayout) holder.rightUnReadView).addView(holder.unReadMsgCountRight);
        ((LinearLayout) holder.rightUnReadView).addView(holder.unReadMsgCountRightIcon);
        right.addView(holder.rightUnReadView);
        row.addView(right);
        row.setTag(holder);
        return row;
    }

    private static GradientDrawable dot(int color) {
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(color);
        return dot;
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
    protected void bindView(View view, final int position, final UIConversation data) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null || data == null) {
            return;
        }
        if (holder.layout != null) {
            holder.layout.setBackgroundColor(data.isTop() ? TOP_COLOR : Color.WHITE);
        }
        // The portrait is always on the left and the right-hand portrait and badge stay hidden; in
        // RongCloud's IMKit the conversation provider's tag can place the portrait on the right or
        // hide it.
        show(holder.leftImageLayout, true);
        show(holder.rightImageLayout, false);
        if (holder.leftImageView != null) {
            holder.leftImageView.setAvatar(data.getIconUrl() == null ? null : data.getIconUrl().toString(), 0);
        }
        View portrait = holder.leftImageLayout != null ? holder.leftImageLayout : holder.leftImageView;
        if (portrait != null) {
            portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                    if (listener != null) {
                        listener.onConversationPortraitClick(v.getContext(), data.getConversationType(), data.getConversationTargetId());
                    }
                }
            });
            portrait.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                    return listener != null && listener.onConversationPortraitLongClick(v.getContext(),
                            data.getConversationType(), data.getConversationTargetId());
                }
            });
        }

        int unread = data.getUnReadMessageCount();
        boolean quiet = data.getNotificationStatus() == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
        show(holder.leftUnReadView, unread > 0);
        show(holder.rightUnReadView, false);
        show(holder.unReadMsgCount, unread > 0 && !quiet);
        show(holder.unReadMsgCountIcon, unread > 0 && quiet);
        if (holder.unReadMsgCount != null) {
            holder.unReadMsgCount.setText(unread > 99 ? "99+" : String.valueOf(unread));
        }

        if (holder.contentView != null) {
            conversationContent.bind(holder.contentView.inflate(conversationContent), data, quiet);
        }
    }

    /** Title and time over the latest message's summary. */
    private static class ConversationContent implements IContainerItemProvider {
        @Override
        public View newView(Context context, ViewGroup group) {
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            LinearLayout top = new LinearLayout(context);
            TextView title = new TextView(context);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            title.setSingleLine(true);
            title.setEllipsize(TextUtils.TruncateAt.END);
            top.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView time = new TextView(context);
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            time.setTextColor(Color.GRAY);
            top.addView(time);
            column.addView(top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout bottom = new LinearLayout(context);
            TextView summary = new TextView(context);
            summary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            summary.setTextColor(Color.GRAY);
            summary.setSingleLine(true);
            summary.setEllipsize(TextUtils.TruncateAt.END);
            bottom.addView(summary, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            ImageView quiet = new ImageView(context);
            quiet.setImageResource(android.R.drawable.ic_lock_silent_mode);
            bottom.addView(quiet, new LinearLayout.LayoutParams(dp(context, 14), dp(context, 14)));
            column.addView(bottom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            column.setTag(new View[]{title, time, summary, quiet});
            column.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return column;
        }

        @SuppressWarnings("unchecked")
        void bind(View view, UIConversation data, boolean quiet) {
            View[] views = (View[]) view.getTag();
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            ((TextView) views[0]).setText(data.getUIConversationTitle());
            Message latest = data.getConversation().getLatestMessage();
            CharSequence summary = "";
            String time = "";
            if (latest != null && latest.getContent() != null) {
                summary = RongIM.getInstance().getMessageTemplate(latest.getContent().getClass()).getContentSummary(latest.getContent());
                long when = latest.getSentTime();
                time = new SimpleDateFormat(DateUtils.isToday(when) ? "HH:mm" : "MM-dd", Locale.getDefault()).format(new Date(when));
            }
            ((TextView) views[1]).setText(time);
            ((TextView) views[2]).setText(summary);
            views[3].setVisibility(quiet ? View.VISIBLE : View.GONE);
        }
    }
}
