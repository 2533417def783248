/*
 * Builds a comment bar entirely in code, with no layout resource: a horizontal white row holding a
 * stretching edit field and a send label, shown at the bottom of the screen. setHint and
 * setOnTextSendListener may be called before or after show(), because the listener is read at
 * click time. show() moves focus into the field so typing goes there at once.
 */
package com.sollenia.marriage.community;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Comment input at the bottom of the screen: an edit field and a send button. Send hands the text
 * to the listener; the callers check it and dismiss the dialog once the comment is sent. The text
 * is cleared when the dialog closes.
 */
public class InputTextMsgDialog extends Dialog {

    private EditText editText;
    private OnTextSendListener listener;

    public InputTextMsgDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Ten density-independent pixels in real pixels, truncated by the int cast; e.g. 10 * 3.0
        // = 30 px at density 3.0, or 10 * 1.5 = 15 px at 1.5.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(padding, padding, padding, padding);
        editText = new EditText(context);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        editText.setMaxLines(4);
        // A width of 0 with weight 1 makes the field take all the width the send label leaves
        // over.
        layout.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView sendView = new TextView(context);
        sendView.setText("发送");
        sendView.setPadding(padding, padding, padding, padding);
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, a click does nothing. The text is trimmed, so input made
                // only of spaces arrives as an empty string, and the field keeps its text until
                // the dialog closes.
                if (listener != null) {
                    listener.onTextSend(editText.getText().toString().trim());
                }
            }
        });
        layout.addView(sendView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Spans the full screen width, while the height follows the content; the gravity above
            // pins it to the bottom edge.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        // Tapping outside cancels the dialog, and Dialog's cancel goes through dismiss(), so that
        // path clears the text as well.
        setCanceledOnTouchOutside(true);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setOnTextSendListener(OnTextSendListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        // Focus is requested after super.show(), so the field already sits in a showing window.
        editText.requestFocus();
    }

    @Override
    public void dismiss() {
        editText.setText("");
        super.dismiss();
    }

    public interface OnTextSendListener {
        void onTextSend(String text);
    }
}
