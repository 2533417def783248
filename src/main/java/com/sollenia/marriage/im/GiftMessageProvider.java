/*
 * Draws GiftMessage items in the Rong IM chat list and supplies their text for the conversation
 * list. newView inflates the gift layout and stores the looked-up child views in a ViewHolder as
 * the view's tag; bindView reads that holder back and shows either the right-hand block for sent
 * messages or the left-hand block for received ones. Received gifts get a thanks button that sends
 * a fixed text message back to the conversation's target. getContentSummary gives the bracketed
 * gift name shown as the preview.
 */
package com.sollenia.marriage.im;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.ImageFetcher;
import com.sollenia.marriage.R;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

@ProviderTag(messageContent = GiftMessage.class, showReadState = true)
public class GiftMessageProvider extends IContainerItemProvider.MessageProvider<GiftMessage> {


    @Override
    public void bindView(View view, int i, GiftMessage content, UIMessage message) {

        // The holder comes from newView, so bindView works only on views that newView created.
        ViewHolder holder = (ViewHolder) view.getTag();

        // Both branches set the visibility of both halves because rows are reused, and a row that
        // last showed the other direction has to be reset.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) { //消息方向，自己发送的

            //设置已读或者没读
            holder.unreadText.setVisibility(View.GONE);


            holder.rightLayout.setVisibility(View.VISIBLE);
            holder.leftLayout.setVisibility(View.GONE);

            // Sent gifts name the recipient and show the gift description.
            holder.rightText.setText("送给@ " + content.getToUserName() + "一份" + content.getGiftName() + "礼物");
            holder.rightDesc.setText(content.getGiftDesc());
            ImageFetcher.getInstance().display(content.getImgUrl(), holder.rightImage, 0);


        } else {
            //设置已读或者未读
            holder.unreadText.setVisibility(View.GONE);


            holder.rightLayout.setVisibility(View.GONE);
            holder.leftLayout.setVisibility(View.VISIBLE);

            holder.leftText.setText("@ "+content.getFromUserName() + "送你一份" + content.getGiftName() + "礼物");
            // Received gifts show the coin value in the description line instead of giftDesc.
            holder.leftDesc.setText("(转化为"+content.getGiftCoin()+"九九币)");

            // A fresh listener is set on every bind, replacing the old one, so a reused row always
            // replies to the current message's target.
            holder.thanksText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextMessage textMessage = TextMessage.obtain("感谢您送的礼物！");
                    // The reply goes to the message's target id as a private conversation with
                    // empty push content and push data; the callbacks only log, so a failed send
                    // gives the user no feedback.
                    RongIM.getInstance().sendMessage(Message.obtain(message.getTargetId(), Conversation.ConversationType.PRIVATE, textMessage), "", "", new IRongCallback.ISendMessageCallback() {
                        @Override
                        public void onSuccess(Message message) {
                            LogUtil.debug("onInviteSuccess", message.toString());
                        }

                        @Override
                        public void onAttached(Message message) {
                            LogUtil.debug("onAttached", message.toString());
                        }

                        @Override
                        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                            LogUtil.debug("sendInviteError", errorCode.getMessage());
                        }
                    } );


                }
            });

            ImageFetcher.getInstance().display(content.getImgUrl(), holder.leftImage, 0);

        }
    }

    /*
     * 创建这个消息的视图
     */
    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated with no parent; the list attaches the view itself.
        View view = View.inflate(context, R.layout.rc_message_gift, null);
        ViewHolder holder = new ViewHolder();

        holder.unreadText = (TextView) view.findViewById(R.id.tv_unread);

        holder.leftDesc = (TextView) view.findViewById(R.id.tv_gift_desc_left);
        holder.leftText  = (TextView) view.findViewById(R.id.tv_gift_text_left);
        holder.leftImage = (ImageView) view.findViewById(R.id.iv_gift_image_left);
        holder.leftLayout = view.findViewById(R.id.rl_gift_left);

        holder.rightDesc = (TextView) view.findViewById(R.id.tv_gift_desc_right);
        holder.rightText = (TextView) view.findViewById(R.id.tv_gift_text_right);
        holder.rightImage = (ImageView) view.findViewById(R.id.iv_gift_image_right);
        holder.rightLayout= view.findViewById(R.id.rl_gift_right);
        holder.thanksText= (TextView) view.findViewById(R.id.msg_thanksto);
        // Stored as the tag so bindView can reach the children without calling findViewById again.
        view.setTag(holder);

        return view;
    }

    /*
     * 提示消息
     */
    @Override
    public Spannable getContentSummary(GiftMessage content) {
        // For a gift named "Rose" the preview text is "[Rose]".
        return new SpannableString("["+content.getGiftName()+"]");
    }

    /*
     * 点击消息时执行事件
     */
    @Override
    public void onItemClick(View view, int i, GiftMessage filmContent, UIMessage message) {

    }

    private static class ViewHolder {
        TextView unreadText;
        TextView rightText;
        ImageView rightImage;

        TextView leftText;
        ImageView leftImage;
        TextView leftDesc;
        TextView rightDesc;
        View leftLayout;
        View rightLayout;

        TextView thanksText;

    }
}
