/*
 * Image that acts on a sibling EditText named in XML attributes: it either clears the field or
 * toggles it between plain and password text. initAttrs reads the target id and the mode and
 * installs a click listener. The single-argument constructor skips this, so such an instance has
 * no listener.
 */
package com.sollenia.marriage.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.text.InputType;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sollenia.marriage.R;

public class EditTextImageView extends AppCompatImageView {
    public EditTextImageView(Context context) {
        super(context);
    }

    public EditTextImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public EditTextImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.editTextImageView);
        // Index 0 is the target view id and index 1 the mode; -1 marks a missing id, and the mode
        // defaults to 0 (clear).
        final int resId = array.getResourceId(0, -1);
        final int mode = array.getInteger(1, 0);
        array.recycle();
        if (resId != -1) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getParent() instanceof ViewGroup) {
                        // The target is searched under this view's parent, so it must be in the
                        // parent's subtree; a match that is not an EditText is ignored.
                        View view = ((ViewGroup) getParent()).findViewById(resId);
                        if (view instanceof EditText) {
                            EditText editText = (EditText) view;
                            if (mode == 0) {
                                editText.setText("");
                            } else {
                                // Flips the selected state, which stores whether the text is
                                // revealed: selected shows plain text, and unselected masks it as
                                // a password.
                                if (isSelected()) {
                                    setSelected(false);
                                } else {
                                    setSelected(true);
                                }
                                if (isSelected()) {
                                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                                } else {
                                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                }
                                // Moves the cursor to the end of the text after the input type
                                // change.
                                if (editText.getText() != null) {
                                    Selection.setSelection(editText.getText(), editText.getText()
                                                                                       .length());
                                }
                            }
                        }
                    }
                }
            });
        }
    }
}
