/*
 * Extends the IM library's conversation fragment in two places. After the parent inflates its
 * view, a click on the rc_gift view is forwarded to whatever gift listener is set at that moment.
 * After the parent initializes from the conversation uri, an empty target id opens a
 * non-cancelable alert whose confirm button finishes the hosting activity.
 */
package com.sollenia.marriage.im;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenia.marriage.R;

import io.rong.imkit.utilities.PromptPopupDialog;

/**
 * The app's conversation screen: the IM conversation fragment on the app's layout
 * (rc_fr_conversation), with a gift button over the input bar whose clicks go to the
 * OnGiftClickListener.
 */
public class ConversationFragment extends io.rong.imkit.fragment.ConversationFragment {

    private OnGiftClickListener onGiftClickListener;

    public interface OnGiftClickListener {
        void onGiftClick();
    }

    public void setOnGiftClickListener(OnGiftClickListener listener) {
        this.onGiftClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The parent's view must contain rc_gift. The listener field is read only when a click
        // happens, so setOnGiftClickListener may be called before or after the view exists.
        view.findViewById(R.id.rc_gift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onGiftClickListener != null) {
                    onGiftClickListener.onGiftClick();
                }
            }
        });
        return view;
    }

    @Override
    protected void initFragment(Uri uri) {
        super.initFragment(uri);
        // A conversation without a target cannot be shown: the prompt closes the screen.
        if (TextUtils.isEmpty(getTargetId())) {
            onWarningDialog("会话不存在");
        }
    }

    private void onWarningDialog(String msg) {
        final Activity activity = getActivity();
        // The library's prompt listener type serves as the action behind the platform
        // AlertDialog's button. The activity is captured as final so the click can finish it
        // later.
        final PromptPopupDialog.OnPromptButtonClickedListener listener = new PromptPopupDialog.OnPromptButtonClickedListener() {
            @Override
            public void onPositiveButtonClicked() {
                activity.finish();
            }
        };
        // setCancelable(false) keeps back presses from dismissing the alert, so the confirm
        // button, which closes the screen, is the only way out.
        new AlertDialog.Builder(activity).setMessage(msg).setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositiveButtonClicked();
                    }
                }).show();
    }
}
