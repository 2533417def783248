// Stand-in for RongCloud IM written for this project: draws a text message as a bubble.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

@ProviderTag(messageContent = TextMessage.class)
public class TextMessageItemProvider extends IContainerItemProvider.MessageProvider<TextMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        return bubble(context);
    }

    /** A padded text view with a rounded background, shared by the kit's own providers. */
    static TextView bubble(Context context) {
        TextView text = new TextView(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        text.setPadding(pad, pad, pad, pad);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        text.setMaxWidth(context.getResources().getDisplayMetrics().widthPixels * 2 / 3);
        return text;
    }

    static void paint(View view, UIMessage message) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(view.getResources().getDisplayMetrics().density * 8);
        background.setColor(message.getMessageDirection() == Message.MessageDirection.SEND
                ? Color.rgb(0xC8, 0xE6, 0xFF) : Color.WHITE);
        view.setBackground(background);
    }

    @Override
    public void bindView(View view, int position, TextMessage content, UIMessage message) {
        TextView text = (TextView) view;
        text.setText(content.getContent());
        // Only web URLs become links, and the text is shown as it is. The kit's provider also runs
        // the text through its emoji handling.
        Linkify.addLinks(text, Linkify.WEB_URLS);
        paint(view, message);
    }

    @Override
    public Spannable getContentSummary(TextMessage content) {
        return new SpannableString(content == null || content.getContent() == null ? "" : content.getContent());
    }

    @Override
    public void onItemClick(View view, int position, TextMessage content, UIMessage message) {
    }
}
