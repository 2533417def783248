/*
 * Conversation-list adapter that adds a VIP badge to each row. newView inflates the app's
 * conversation layout and fills the base ViewHolder fields plus vipIcon, so the base bindView can
 * use the same tag. bindView lets the base class draw the row first, then sets the badge from the
 * user data held by IMService.
 */
package com.sollenia.marriage.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.MsgUserItem;
import com.sollenia.marriage.services.im.IMService;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.ProviderContainerView;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.model.Conversation;

public class JJConversationListAdapter extends ConversationListAdapter {
    private IMService imService;
    LayoutInflater inflater;

    public JJConversationListAdapter(Context context) {
        super(context);
        // IMService is looked up by service name. When it is null, bindView leaves the badge's
        // visibility unchanged.
        imService = (IMService) context.getSystemService("com.knowbox.service.im");
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        View view = inflater.inflate(R.layout.rc_item_conversation, null);
        // The subclass holder goes in the tag so both super.bindView and this bindView find their
        // fields.
        ViewHolder holder = new ViewHolder();
        holder.layout = findViewById(view, R.id.rc_item_conversation);
        holder.leftImageLayout = findViewById(view, R.id.rc_item1);
        holder.rightImageLayout = findViewById(view, R.id.rc_item2);
        holder.leftUnReadView = findViewById(view, R.id.rc_unread_view_left);
        holder.rightUnReadView = findViewById(view, R.id.rc_unread_view_right);
        holder.leftImageView = (AsyncImageView) findViewById(view, R.id.rc_left);
        holder.rightImageView = (AsyncImageView) findViewById(view, R.id.rc_right);
        holder.contentView = (ProviderContainerView) findViewById(view, R.id.rc_content);
        holder.unReadMsgCount = (TextView) findViewById(view, R.id.rc_unread_message);
        holder.unReadMsgCountRight = (TextView) findViewById(view, R.id.rc_unread_message_right);
        holder.unReadMsgCountIcon = (ImageView) findViewById(view, R.id.rc_unread_message_icon);
        holder.unReadMsgCountRightIcon = (ImageView) findViewById(view, R.id.rc_unread_message_icon_right);
        holder.vipIcon = (ImageView) findViewById(view, R.id.tv_left_vip);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int position, UIConversation data) {
        // The base class draws the row first, so the badge setting below is the last change made
        // to it.
        super.bindView(view, position, data);
        ViewHolder holder = (ViewHolder) view.getTag();
        // System conversations always hide the badge, whatever the cached user data says.
        if (data.getConversationType() == Conversation.ConversationType.SYSTEM) {
            holder.vipIcon.setVisibility(View.GONE);
        } else {
            if (imService != null) {
                // A null result hides the badge. The list fragment's updateConversationUsers later
                // loads users and refreshes the list, which runs this again.
                MsgUserItem msgUserItem = imService.getMsgUserItem(data.getConversationTargetId());
                // Only vipType 2 shows the icon. Unknown users and any other status hide it.
                if (msgUserItem != null && msgUserItem.vipType == 2) {
                    holder.vipIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.vipIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Extends the base holder so the base class can still cast the tag to its own type.
     */
    class ViewHolder extends ConversationListAdapter.ViewHolder {
        ImageView vipIcon;
    }
}
