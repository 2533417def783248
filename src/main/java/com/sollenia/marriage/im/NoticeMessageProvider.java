/*
 * Renders NoticeMessage rows in the IM kit's message list. newView inflates a single text view and
 * tags a holder; bindView fills it with the summary. The summary is the notice text, with the jump
 * text appended as a clickable span when it is set; tapping the span broadcasts the jump URL. Row
 * clicks themselves do nothing, so only the span reacts to taps.
 */
package com.sollenia.marriage.im;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenia.marriage.R;
import com.sollenia.marriage.utils.ActionUtils;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(messageContent = NoticeMessage.class)
public class NoticeMessageProvider extends IContainerItemProvider.MessageProvider<NoticeMessage> {

    private class ViewHolder {
        TextView contentView;
    }

    @Override
    public void bindView(View v, int position, NoticeMessage content, UIMessage message) {
        // The tag is the holder set in newView, so the view must come from this provider.
        ViewHolder holder = (ViewHolder) v.getTag();
        holder.contentView.setText(getContentSummary(content));
        // Without a link movement method, the ClickableSpan in the summary would not receive taps.
        holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View result = View.inflate(context, R.layout.rc_message_notice, null);
        ViewHolder holder = new ViewHolder();
        holder.contentView = (TextView) result.findViewById(R.id.tv_notice);
        result.setTag(holder);
        return result;
    }

    @Override
    public Spannable getContentSummary(final NoticeMessage message) {
        // No jump text means plain notice text with no span.
        if (TextUtils.isEmpty(message.getJumpText())) {
            return new SpannableString(message.getNotice());
        }
        // The span covers the appended jump text, the last occurrence. For example, "See " + "details"
        // gives a span from 4 to 11. If the notice itself contains the jump text, the span still
        // covers only the appended jump text.
        String text = message.getNotice() + message.getJumpText();
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The URL is read from the message at tap time and handed to the app-wide jump
                // broadcast.
                ActionUtils.broadcastJumpUrl(message.getJumpUrl());
            }
        }, text.lastIndexOf(message.getJumpText()), text.lastIndexOf(message.getJumpText()) + message.getJumpText().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * Left empty: tapping the row outside the span does nothing.
     */
    @Override
    public void onItemClick(View view, int position, NoticeMessage content, UIMessage message) {

    }
}
