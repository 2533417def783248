/*
 * Times each press from ACTION_DOWN to ACTION_UP and, on release, maps the touch point into the
 * TextView's text layout to find out what was touched.
 */
package com.sollenia.marriage.community;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * 自定义[TextView]的触摸事件监听器
 * 
 */
public class CustomTextViewTouchListener implements View.OnTouchListener {

	/**
	 * Routes touches on a TextView: a tap on a ClickableSpan goes to that span, any other tap to
	 * clickListener, and a release after the long-press timeout to longClickListener.
	 */
	private View.OnClickListener clickListener;

	private View.OnLongClickListener longClickListener;

	/**
	 * Holds -1 until the first ACTION_DOWN; only ACTION_DOWN sets it, so each release is measured
	 * against the most recent press.
	 */
	private long lastClickTime = -1;

	public CustomTextViewTouchListener(View.OnClickListener click, View.OnLongClickListener longClick) {
		this.clickListener = click;
		this.longClickListener = longClick;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		TextView widget = (TextView) v;
		CharSequence text = widget.getText();
		if (action == MotionEvent.ACTION_DOWN) {
			lastClickTime = System.currentTimeMillis();
		} else if (action == MotionEvent.ACTION_UP
				&& System.currentTimeMillis() - lastClickTime >= ViewConfiguration.getLongPressTimeout() && longClickListener != null) {
			longClickListener.onLongClick(v);
			return false;
		} else if (action == MotionEvent.ACTION_UP) {
			if (text instanceof Spanned) {
				Spanned buffer = (Spanned) text;

				int x = (int) event.getX();
				int y = (int) event.getY();

				// Converts view coordinates into layout coordinates by removing padding and adding
				// scroll. For example, a touch at x=50 with 10px of left padding and scrollX 0
				// lands on layout x 40.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);
				// These are the spans covering the character under the finger; when several
				// overlap, only the first one gets the click.
				ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
				if (link.length != 0) {
					link[0].onClick(widget);
				} else {
					if (clickListener != null) {
						clickListener.onClick(v);
					}
				}
			} else {
				if (clickListener != null) {
					clickListener.onClick(v);
				}
			}
		}
		return true;
	}

}
