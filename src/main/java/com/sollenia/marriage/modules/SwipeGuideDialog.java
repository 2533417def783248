/*
 * Shows a two-step swipe tutorial over five blurred sample photos. On view creation it blurs each
 * photo, sends taps on the root view and on rl_view to advanceStep, and starts a looping finger
 * animation once swipeArea has been laid out. The step field is shared by advanceStep and
 * startFingerAnimation. The first tap switches the card, title, arrow and finger to the left-swipe
 * state and sets step to 1, and the next tap closes the dialog. The animation reads step when it
 * is built, so its direction follows the current step.
 */
package com.sollenia.marriage.modules;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.sollenia.marriage.R;
import com.sollenia.marriage.utils.BlurUtil;

/**
 * 显示滑动引导弹出框
 */
public class SwipeGuideDialog extends BaseDialogFragment {

    /**
     * 模糊图片1
     */
    @AttachViewId(R.id.iv_image_1)
    ImageView blurImage1;
    /**
     * 模糊图片2
     */
    @AttachViewId(R.id.iv_image_2)
    ImageView blurImage2;
    /**
     * 模糊图片3
     */
    @AttachViewId(R.id.iv_image_3)
    ImageView blurImage3;

    /**
     * 模糊图片4
     */
    @AttachViewId(R.id.iv_image_4)
    ImageView blurImage4;

    /**
     * 模糊图片5
     */
    @AttachViewId(R.id.iv_image_5)
    ImageView blurImage5;

    /**
     * 滑动区域
     */
    @AttachViewId(R.id.ll_view_1)
    View swipeArea;

    /**
     * 卡片
     */
    @AttachViewId(R.id.iv_image)
    ImageView cardImage;

    /**
     * 标题
     */
    @AttachViewId(R.id.iv_title)
    TextView titleText;

    /**
     * Arrow image whose drawable and gravity advanceStep changes on the move to step 1.
     */
    @AttachViewId(R.id.iv_arrow)
    ImageView arrowImage;

    /**
     * Finger image that startFingerAnimation slides across swipeArea.
     */
    @AttachViewId(R.id.iv_finger)
    ImageView fingerImage;

    /**
     * 当前步骤
     */
    private int step = 0;

    /**
     * 根视图
     */
    private ViewGroup rootView;

    /**
     * 显示下一步
     */
    private void advanceStep() {
        // Step 0 is the first, right-swipe state. Moving to step 1 updates the same views in place
        // instead of inflating a new layout.
        if (step == 0) {
            // 0 -> 1
            step = 1;
            cardImage.setImageResource(R.drawable.core_ic_card_dislike);
            titleText.setText("向左滑动不喜欢");
            arrowImage.setImageResource(R.drawable.icon_swipe_guide_left);
            fingerImage.setImageResource(R.drawable.icon_finger_top);
            // The casts require fingerImage and arrowImage to sit in a LinearLayout. Setting the
            // changed params requests a layout pass. The global layout listener is never removed,
            // so it runs startFingerAnimation again, now with step 1. Right gravity puts the
            // finger at the right edge for the leftward slide.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)fingerImage.getLayoutParams();
            params.gravity = Gravity.RIGHT;
            fingerImage.setLayoutParams(params);
            params = (LinearLayout.LayoutParams)arrowImage.getLayoutParams();
            params.gravity = Gravity.LEFT;
            arrowImage.setLayoutParams(params);
        } else if (step == 1) {
            // Step 1 is the last state a tap reaches, so the next tap closes the guide.
            dismiss();
        }else if(step == 2){
            dismiss();
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Kept so onViewCreatedImpl can put the click listener on the outer area. The cast assumes
        // the base class returns a ViewGroup.
        rootView = (ViewGroup) super.onCreateViewImpl(savedInstanceState);
        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // 模糊图片1
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_photo_1);
        // Each resource is decoded and then replaced by the bitmap BlurUtil.blurBitmap returns for
        // 20 and 0.8f. The other four photos repeat the same steps.
        bitmap = BlurUtil.blurBitmap(getContext(), bitmap, 20, 0.8f);
        blurImage1.setImageBitmap(bitmap);
        // 模糊图片2
        Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_photo_2);
        bitmap2 = BlurUtil.blurBitmap(getContext(), bitmap2, 20, 0.8f);
        blurImage2.setImageBitmap(bitmap2);
        // 模糊图片3
        Bitmap bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_photo_3);
        bitmap3 = BlurUtil.blurBitmap(getContext(), bitmap3, 20, 0.8f);
        blurImage3.setImageBitmap(bitmap3);
        // 模糊图片4
        Bitmap bitmap4 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_photo_4);
        bitmap4 = BlurUtil.blurBitmap(getContext(), bitmap4, 20, 0.8f);
        blurImage4.setImageBitmap(bitmap4);
        // 模糊图片5
        Bitmap bitmap5 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_photo_5);
        bitmap5 = BlurUtil.blurBitmap(getContext(), bitmap5, 20, 0.8f);
        blurImage5.setImageBitmap(bitmap5);

        // 事件
        rootView.setOnClickListener(clickListener);
        // The root view and rl_view share one listener, so a tap on either advances the step.
        view.findViewById(R.id.rl_view).setOnClickListener(clickListener);
        // 动画
        swipeArea.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                startFingerAnimation();
            }
        });
    }

    /**
     * 点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each click moves the guide exactly one step.
            advanceStep();
        }
    };


    /**
     * 开始手指动画
     */
    private void startFingerAnimation() {
        // Travel distance keeps the finger inside the area. For example, a 600 px area and a 100
        // px finger give 500 px: 0 to 500 in step 0, and 0 to -500 in step 1.
        int moveWidth = swipeArea.getWidth() - fingerImage.getWidth();
        TranslateAnimation translateAnimation1 = new TranslateAnimation(0, moveWidth, 0, 0);
        if (step == 1) {
            translateAnimation1 = new TranslateAnimation(0, -moveWidth, 0, 0);
        }
        // Each pass lasts one second. The animation restarts from its starting point and repeats
        // until the view goes away.
        translateAnimation1.setDuration(1000);
        fingerImage.setAnimation(translateAnimation1);
        translateAnimation1.setRepeatMode(Animation.RESTART);
        translateAnimation1.setRepeatCount(Animation.INFINITE);
        translateAnimation1.start();
    }

    @Override
    protected int getWinsHorizontalMarginDp() {
        // Asks the base dialog for no horizontal window margin.
        return 0;
    }
}
