/*
 * Invite-code input whose child views come from its XML content. They are looked up in
 * onFinishInflate, so getCode, setDescVisible and setInviteCode need the view to have been
 * inflated with those children.
 */
package com.sollenia.marriage.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenia.marriage.R;

public class InviteCodeView extends RelativeLayout {
    private TextView descText;
    private EditText codeEdit;

    public InviteCodeView(Context context) {
        super(context);
    }

    public InviteCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InviteCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initViews() {
        findViewById(R.id.rl_code);
        codeEdit = (EditText) findViewById(R.id.et_edit);
        descText = (TextView) findViewById(R.id.tv_desc);
    }

    public String getCode() {
        return codeEdit.getText()
                       .toString();
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only after inflation finishes, so the lookups happen here rather than in
        // the constructors.
        super.onFinishInflate();
        initViews();
    }

    public void setDescVisible(int visible) {
        // Takes a View visibility constant such as View.GONE.
        descText.setVisibility(visible);
    }

    public void setInviteCode(String code) {
        codeEdit.setText(code);
    }
}
