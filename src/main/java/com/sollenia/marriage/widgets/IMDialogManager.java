/*
 * Drives the voice-recording dialog: show() builds a new dialog and binds its views, the state
 * methods swap icons, labels and the countdown while recording, and dismiss() closes it. Each
 * update method does nothing unless the dialog exists and is showing, so calls before show() or
 * after dismiss() are ignored. The countdown shows 60 minus the given duration.
 */
package com.sollenia.marriage.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.clientlog.LogUtil;
import com.sollenia.marriage.R;
import com.sollenia.marriage.utils.ViewUtil;

public class IMDialogManager {

    private static final String TAG = "IMDialogManager";
    /**
     * Non-null only between show() and dismiss().
     */
    private Dialog dialog;

    private TextView recorderLabel;
    private ImageView recorderIcon;

    private Context context;
    private ImageView voiceLevelIcon;

    private View dialogRoot;
    private TextView countDownText;
    private View imageParent;

    public IMDialogManager(Context context) {
        this.context = context;
    }

    public void updateCountDown(int duration) {
        if (dialog != null && dialog.isShowing()) {
            // Skips the update when the same number is already visible, so repeated calls with one
            // duration do no view work. Example: duration 52 shows "8".
            if (countDownText.getVisibility() == View.VISIBLE && countDownText.getText()
                    .toString()
                    .equals("" + (60 - duration))) {
                return;
            }
            // Countdown mode hides the icon row and shows the number in its place.
            imageParent.setVisibility(View.GONE);
            countDownText.setVisibility(View.VISIBLE);
            recorderLabel.setVisibility(View.VISIBLE);
            recorderLabel.setText("手指上滑，取消发送");
            countDownText.setText("" + (60 - duration));
        }
    }

    public void showRecordingState() {
        if (dialog != null && dialog.isShowing()) {
            imageParent.setVisibility(View.VISIBLE);
            countDownText.setVisibility(View.GONE);
            recorderIcon.setVisibility(View.VISIBLE);
            voiceLevelIcon.setVisibility(View.VISIBLE);
            recorderLabel.setVisibility(View.VISIBLE);
            recorderIcon.setImageResource(R.drawable.im_chat_audio_dialog_recorder);
            recorderLabel.setText("手指上滑，取消发送");
        }
    }

    public void show() {
        // A fresh dialog is made on each call, and the view fields are rebound to it below.
        dialog = new Dialog(context, R.style.Theme_AudioDialog);
        //发送消息框界面
        View view = LayoutInflater.from(context)
                                  .inflate(R.layout.im_dialog_recorder, null);
        dialog.setContentView(view);
        dialogRoot = dialog.findViewById(R.id.view_parent);
        // Sizes the root through ViewUtil with the ratios 0.48 and 5/6.
        ViewUtil.setWidthByScreenRatio(dialogRoot, 0.48f, 5f / 6);
        imageParent = dialog.findViewById(R.id.ll_image_parent);
        countDownText = (TextView) dialog.findViewById(R.id.tv_count_down);
        recorderIcon = (ImageView) dialog.findViewById(R.id.id_recorder_dialog_icon);
        voiceLevelIcon = (ImageView) dialog.findViewById(R.id.id_recorder_dialog_voice);
        recorderLabel = (TextView) dialog.findViewById(R.id.id_recorder_dialog_label);
        dialog.show();
    }

    public void showTooShort() {
        if (dialog != null && dialog.isShowing()) {
            imageParent.setVisibility(View.VISIBLE);
            countDownText.setVisibility(View.GONE);
            recorderIcon.setVisibility(View.VISIBLE);
            voiceLevelIcon.setVisibility(View.GONE);
            recorderLabel.setVisibility(View.VISIBLE);
            recorderIcon.setImageResource(R.drawable.im_chat_audio_dialog_voice_to_short);
            recorderLabel.setText("   录音时间过短   ");
        }
    }

    public void showCancelState() {
        if (dialog != null && dialog.isShowing()) {
            imageParent.setVisibility(View.VISIBLE);
            countDownText.setVisibility(View.GONE);
            recorderIcon.setVisibility(View.VISIBLE);
            voiceLevelIcon.setVisibility(View.GONE);
            recorderLabel.setVisibility(View.VISIBLE);
            recorderIcon.setImageResource(R.drawable.im_chat_audio_dialog_cancel);
            recorderLabel.setText("松开手指，取消发送");
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Clearing the field makes later updates no-ops until the next show().
            dialog = null;
        }
    }

    public void updateVoiceLevel(double levelOrgin) {
        if (dialog != null && dialog.isShowing()) {
            // Maps the level to one of five drawables modulo 5: 7.3 gives 2.3, truncated to 2,
            // plus 1 makes level 3, which selects sound_decibel_icon_3. A non-negative input
            // always gives 1 to 5.
            int level = ((int) (levelOrgin % 5) + 1);
            LogUtil.debug(TAG, " levelOrigin: " + levelOrgin + "    level: " + level);
            // getIdentifier returns 0 when no drawable has the name.
            int resId =
                    context.getResources()
                           .getIdentifier("sound_decibel_icon_" + level, "drawable", context.getPackageName());
            voiceLevelIcon.setImageResource(resId);
        }
    }
}
