// Stand-in for RongCloud IM written for this project: draws a voice message with its length and
// plays it on a click.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.message.HQVoiceMessage;

@ProviderTag(messageContent = HQVoiceMessage.class)
public class VoiceMessageItemProvider extends IContainerItemProvider.MessageProvider<HQVoiceMessage> {
    private MediaPlayer player;

    @Override
    public View newView(Context context, ViewGroup group) {
        return TextMessageItemProvider.bubble(context);
    }

    @Override
    public void bindView(View view, int position, HQVoiceMessage content, UIMessage message) {
        ((TextView) view).setText("语音 " + content.getDuration() + "\"");
        TextMessageItemProvider.paint(view, message);
    }

    @Override
    public Spannable getContentSummary(HQVoiceMessage content) {
        return new SpannableString("[语音]");
    }

    @Override
    public void onItemClick(View view, int position, HQVoiceMessage content, UIMessage message) {
        // Each click releases the clip started before and plays this one from the start in a
        // MediaPlayer kept by this provider. The kit plays voice through its shared audio manager
        // instead.
        if (player != null) {
            player.release();
            player = null;
        }
        if (content.getMediaUrl() == null) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(view.getContext(), content.getMediaUrl());
            player.prepare();
            player.start();
        } catch (Exception e) {
            player.release();
            player = null;
        }
    }
}
