/*
 * Shows a shared dialog layout with an optional title, a custom content view, confirm and cancel
 * buttons and a close button, and scales it in and out. Callers store the title, content, button
 * texts, listener, cancelability and margin through the setters before the view exists.
 * onViewCreatedImpl then finds the layout views and passes the stored values to populate, which
 * fills the views and wires one shared click listener. Confirm reports index 0 and cancel index 1
 * to the dialog listener, and close dismisses. While cancelable is false, the back key and root
 * touches do nothing.
 */
package com.sollenia.marriage.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.DialogFragment;
import com.sollenia.marriage.R;
import com.sollenia.marriage.modules.BaseDialogFragment;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class UIDialog extends BaseDialogFragment {

	private TextView cancelButton;
	private List<View> buttonViews;
	private ViewGroup contentContainer;

	private TextView confirmButton;

	private String title;
	private TextView titleView;
	private String confirmText;
	private String cancelText;
	/**
	 * Receives confirm and cancel clicks; may stay null, in which case only the close button
	 * reacts.
	 */
	private DialogFragment.OnDialogListener dialogListener;
	/**
	 * Built inside populate, so it is null until the view has been created.
	 */
	private View.OnClickListener clickListener;
	private boolean cancelable = true;

	private View customContent;

	private View optContainer;

	/**
	 * Stays 0 unless setWinsHorizontalMarginDp is called, and is handed to the base class through
	 * getWinsHorizontalMarginDp.
	 */
	private int horizontalMarginDp = 0;

	private DialogFragment.AnimStyle animStyle = DialogFragment.AnimStyle.STYLE_SCALE;

	@Override
    public View getContentView() {
		return View.inflate(getActivity(), R.layout.dialog_common,null);
	}

	@Override
	public Animator getInAnimator() {
		if(animStyle == DialogFragment.AnimStyle.STYLE_SCALE){
			// Both axes grow from 0 to full size together over 100 ms, slowing towards the end.
			ObjectAnimator a1 = ObjectAnimator.ofFloat(mContentPanel, "scaleX",0,1);
			ObjectAnimator a2 = ObjectAnimator.ofFloat(mContentPanel, "scaleY",0,1);
			AnimatorSet set = new AnimatorSet();
			set.setInterpolator(new DecelerateInterpolator());
			set.setDuration(100);
			set.playTogether(a1,a2);
			return set;
		}
		return super.getInAnimator();
	}

	@Override
	public Animator getOutAnimator() {
		if(animStyle == DialogFragment.AnimStyle.STYLE_SCALE){
			// The reverse of the in animation: it shrinks from 1 to 0 while speeding up, so the
			// panel vanishes quickly.
			ObjectAnimator a1 = ObjectAnimator.ofFloat(mContentPanel, "scaleX",1,0);
			ObjectAnimator a2 = ObjectAnimator.ofFloat(mContentPanel, "scaleY",1,0);
			AnimatorSet set = new AnimatorSet();
			set.setInterpolator(new AccelerateInterpolator());
			set.setDuration(100);
			set.playTogether(a1,a2);
			return set;
		}
		return super.getOutAnimator();
	}

	@Override
	protected int getWinsHorizontalMarginDp() {
		return this.horizontalMarginDp;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes back presses, so a non-cancelable dialog can't be closed with
		// the back key.
		if(keyCode == KeyEvent.KEYCODE_BACK && !cancelable){
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		contentContainer = (ViewGroup) view.findViewById(R.id.dialog_common_container);
		contentContainer.setVisibility(View.VISIBLE);
		View titleContainer = view.findViewById(R.id.dialog_common_title_container);
		titleView = (TextView) view.findViewById(R.id.dialog_common_title);

		View panelView = view.findViewById(R.id.dialog_common_panel);
		ImageView iconView = (ImageView)view.findViewById(R.id.dialog_common_icon);

		// Any touch on the root view dismisses a cancelable dialog. A failing dismiss is only
		// printed, and returning false lets the touch carry on.
		if(getRootView() != null){
			getRootView().setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(!cancelable){
						return false;
					}
					try{
						dismiss();
					}catch(Throwable e){
						e.printStackTrace();
					}
					return false;
				}
			});
		}
		buttonViews = new ArrayList<View>();

		confirmButton = (TextView) view.findViewById(R.id.dialog_common_confirm);
		cancelButton = (TextView) view.findViewById(R.id.dialog_common_cancel);
		optContainer = view.findViewById(R.id.dialog_common_opt_container);

		// Must run after the view lookups above, because populate writes straight into those views
		// and fails on null.
		populate(customContent, title, confirmText, cancelText, 0);
		// Must follow populate, which is where clickListener is created; before that call the
		// field is still null.
		view.findViewById(R.id.dialog_common_close).setOnClickListener(clickListener);
	}

	@Override
	public void setAnimStyle(DialogFragment.AnimStyle animStyle) {
		super.setAnimStyle(animStyle);
		this.animStyle = animStyle;
	}
	
	@Override
	public void setButtons(String confirmText, String cancelText) {
		// Only stored here; the values appear when the view is created, so calling this afterwards
		// has no visible effect.
		this.confirmText = confirmText;
		this.cancelText = cancelText;
	}

	public void setCancelable(boolean cancelable) {
		// Turns off outside-touch cancelling as well as the back key and root-touch checks that
		// read the field.
		this.setCanceledOnTouchOutside(cancelable);
		this.cancelable = cancelable;
	}

	@Override
    public void setContent(View view) {
		customContent = view;
	}

	@Override
	public void setOnDialogListener(DialogFragment.OnDialogListener listener) {
		dialogListener = listener;

	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

    /**
     * textSize is accepted but not read. Each call appends content again and adds the visible
     * buttons to buttonViews again.
     */
    public void populate(View content, String title,
			 String confirmText, String cancelText, int textSize){
		if (content != null)
			contentContainer.addView(content);
		if(TextUtils.isEmpty(title)){
			// 8 is View.GONE, which hides the title and frees its space; 17 below is
			// Gravity.CENTER.
			titleView.setVisibility(8);
		}else{
			titleView.setText(title);
			titleView.setGravity(17);
		}
		clickListener = new View.OnClickListener() {
			public void onClick(View view) {
				// With no listener, only the close button acts.
				if (view == null || (dialogListener == null
						&& view.getId() != com.sollenia.marriage.R.id.dialog_common_close))
					return;
				try {
					int viewId = view.getId();
					// If the confirm button is clicked, the listener receives 0; if the cancel
					// button is clicked, it receives 1.
					if (viewId == R.id.dialog_common_confirm)
						 dialogListener.onItemClick(UIDialog.this,
								0);
					else if (viewId == com.sollenia.marriage.R.id.dialog_common_cancel)
						dialogListener.onItemClick(UIDialog.this,1);
					else if (viewId == com.sollenia.marriage.R.id.dialog_common_close) {

						// Close dismisses directly, without notifying dialogListener.
						UIDialog.this.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
		// A button is shown (0 is View.VISIBLE) only when its text is non-empty; an empty or null
		// text hides it.
		if (!TextUtils.isEmpty(confirmText)) {
			confirmButton.setText(confirmText);
			confirmButton.setVisibility(0);
			confirmButton.setOnClickListener(clickListener);
			buttonViews.add(confirmButton);
		} else {
			confirmButton.setVisibility(8);
		}

		if (!TextUtils.isEmpty(cancelText)) {
			cancelButton.setText(cancelText);
			cancelButton.setVisibility(0);
			cancelButton.setOnClickListener(clickListener);
			buttonViews.add(cancelButton);
		} else {
			cancelButton.setVisibility(8);
		}
		// With neither text, the whole button row is hidden, leaving only the content and the
		// close button.
		if (TextUtils.isEmpty(confirmText) && TextUtils.isEmpty(cancelText)) {
			optContainer.setVisibility(8);
			return;
		}
	}
    
    public void setWinsHorizontalMarginDp(int margin) {
    		this.horizontalMarginDp = margin;
    }

}
