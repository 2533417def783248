/*
 * Underlines and bolds the word 支付宝 inside the dialog's description text from the layout.
 */
package com.sollenia.marriage.modules;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.sollenia.marriage.R;

/**
 * 视频认证弹出框
 */
public class VideoAuthDialog extends BaseDialogFragment {

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        TextView descText = (TextView) view.findViewById(R.id.tv_desc);
        String desc = descText.getText().toString();
        SpannableString spanString  = new SpannableString(desc);
        //下划线
        UnderlineSpan underlineSpan = new UnderlineSpan();
        //加粗
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

        //下划线 + 加粗
        int start = desc.indexOf("支付宝");
        // The end is three characters past the start, covering the whole word. The text must
        // contain the word, because indexOf returns -1 otherwise and setSpan needs a non-negative
        // start.
        int end = start+3;
        // Both spans share one range, so the word gets underline and bold together.
        spanString.setSpan(underlineSpan,start,end,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spanString.setSpan(boldSpan,start,end,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        descText.setText(spanString);
    }
}
