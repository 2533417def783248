/*
 * Detects the soft keyboard opening and closing by watching how tall the window's visible frame is
 * after each layout pass. The constructor registers a global layout listener on the activity's
 * decor view, and attach builds an instance and hands it the callback. Each new height is compared
 * with the last recorded one, and only a change of more than 200 pixels is reported, with the
 * difference passed to the callback.
 */
package com.sollenia.marriage.community;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyBoardListener {
    private View decorView;
    /**
     * Last accepted visible height in pixels; 0 means no baseline has been recorded yet.
     */
    int lastHeight;

    private SoftKeyBoardListener.OnSoftKeyBoardChangeListener changeListener;

    public SoftKeyBoardListener(Activity activity){
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect rect = new Rect();

                //获取当前decorView可见的窗口，比如流海屏幕上方的空白会被排除，就是安全区域
                decorView.getWindowVisibleDisplayFrame(rect);

                // The visible frame shrinks when the keyboard covers part of the window, so its
                // height is what gets compared.
                int visibleBottom = rect.height();

                System.out.println(visibleBottom+"");

                // The first layout pass only records the baseline and reports nothing.
                if(lastHeight==0){
                    lastHeight = visibleBottom;
                    return;
                }

                if(lastHeight==visibleBottom)return;

                //说明是键盘弹起了
                if((lastHeight-visibleBottom)>200){
                    // The callback is null-checked because the layout listener is registered in
                    // the constructor, before attach assigns the callback.
                    if(changeListener!=null){
                        changeListener.onKeyboardShown(lastHeight-visibleBottom);
                    }
                    // The baseline moves only when the threshold is crossed, so small changes are
                    // always measured against the old value; for example 1800 to 1100 reports
                    // shown(700), and a later 1800 reports hidden(700).
                    lastHeight = visibleBottom;
                }
                //说明键盘收起，window给decorView的最大尺寸又开始恢复了
                else if(visibleBottom-lastHeight>200){
                    if(changeListener!=null){
                        changeListener.onKeyboardHidden(visibleBottom-lastHeight);
                    }
                    lastHeight = visibleBottom;
                }

            }
        });
    }

    private void setChangeListener(SoftKeyBoardListener.OnSoftKeyBoardChangeListener listener){

        changeListener = listener;

    }

    public static void attach(Activity activity, SoftKeyBoardListener.OnSoftKeyBoardChangeListener changeListener){

        // No reference is kept here; the instance stays alive through the view tree observer that
        // holds its listener.
        SoftKeyBoardListener listener = new SoftKeyBoardListener(activity);
        listener.setChangeListener(changeListener);

    }

    public interface OnSoftKeyBoardChangeListener {


        void onKeyboardShown(int height);

        void onKeyboardHidden(int height);

    }

}
