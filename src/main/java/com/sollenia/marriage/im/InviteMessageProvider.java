/*
 * Renders InviteMessage items in the chat list through Rong IM's provider mechanism. newView
 * inflates the invite layout and caches its four views in a ViewHolder stored as the view's tag.
 * bindView reuses that holder to fill the text and pick the bubble by message direction. The
 * conversation list shows a fixed summary for this type.
 */
package com.sollenia.marriage.im;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenia.marriage.R;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

@ProviderTag(messageContent = InviteMessage.class, showReadState = true)
public class InviteMessageProvider extends IContainerItemProvider.MessageProvider<InviteMessage> {

    @Override
    public void bindView(View v, int position, InviteMessage content, UIMessage message) {
        // Relies on the tag set in newView; a view made elsewhere has no holder.
        InviteMessageProvider.ViewHolder holder = (InviteMessageProvider.ViewHolder) v.getTag();
        // Sent messages use the right bubble, name the recipient, and hide the divider and
        // description. Received ones use the left bubble, name the sender, and show both. Both
        // branches set all four views, so a recycled row keeps nothing from the other direction.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.bubbleView.setBackgroundResource(R.drawable.rc_ic_bubble_right);
            holder.titleView.setText("邀请@ " + content.getToUserName() + "使用邀请码(" + content.getInviteCode() + "),使用后购买VIP双方各得九九币奖励");
            holder.lineView.setVisibility(View.GONE);
            holder.descView.setVisibility(View.GONE);
        } else {
            holder.bubbleView.setBackgroundResource(R.drawable.rc_ic_bubble_left);
            holder.titleView.setText("@" + content.getFromUserName() + " 送你邀请码(" + content.getInviteCode() + "),使用后购买VIP双方各得九九币奖励");
            holder.lineView.setVisibility(View.VISIBLE);
            holder.descView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Spannable getContentSummary(InviteMessage data) {
        // The preview is constant, independent of the message's code or names.
        return new SpannableString("[邀请码]");
    }

    @Override
    public void onItemClick(View view, int position, final InviteMessage content, final UIMessage message) {
        message.getMessageDirection();
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = View.inflate(context, R.layout.rc_message_invite, null);
        InviteMessageProvider.ViewHolder holder = new InviteMessageProvider.ViewHolder();
        holder.titleView = (TextView) view.findViewById(R.id.tv_invite_title);
        holder.descView = (TextView) view.findViewById(R.id.tv_invite_desc);
        holder.lineView = view.findViewById(R.id.vv_invite_line);
        holder.bubbleView = view.findViewById(R.id.ll_invite_right);
        view.setTag(holder);
        return view;
    }

    private class ViewHolder {
        TextView titleView;
        TextView descView;
        View lineView;
        View bubbleView;
    }
}
