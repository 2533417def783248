package com.solsabex.framework.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsabex.framework.R;

/**
 * Toast相关帮助类
 */
public class ToastUtils {
    /**
     * 是否使用带图片的Toast
     */
    public static boolean useImageToast = false;

    /**
     * 统一处理Toast展示
     *
     * @param context  上下文
     * @param longTime 是否长时间展示
     * @param mid      是否中间展示
     * @param extraId  图片id
     * @param text     展示内容
     */
    public static void show(Context context, boolean longTime, boolean mid, int extraId, String text) {
        // The global flag picks the layout for every toast. extraId is ignored unless
        // useImageToast is true.
        if (useImageToast) {
            showToast(context, createImageToastView(context, extraId, text), longTime, mid);
        } else {
            showToast(context, createToastView(context, text), longTime, mid);
        }
    }

    /**
     * 公用方法
     *
     * @param context 上下文
     * @param text    内容
     */
    public static void showLong(Context context, String text) {
        // Passes 0 as extraId, so image toasts show text only.
        ToastUtils.show(context, true, false, 0, text);
    }

    /**
     * 公用方法
     *
     * @param context 上下文
     * @param text    内容
     */
    public static void showShort(Context context, String text) {
        ToastUtils.show(context, false, false, 0, text);
    }

    /**
     * 展示toast
     *
     * @param context  上下文
     * @param toastV   信息view
     * @param longTime 是否长时间
     * @param mid      是否中间显示
     */
    private static void showToast(Context context, View toastV, boolean longTime, boolean mid) {
        // A custom view replaces the system toast text, so duration and gravity are set explicitly
        // here.
        Toast toast = new Toast(context);
        toast.setDuration(longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        // Centre placement uses zero offsets. Otherwise bottom gravity keeps the toast's default
        // vertical offset.
        if (mid) {
            // 中间显示
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            // 居下显示
            toast.setGravity(Gravity.BOTTOM, 0, toast.getYOffset());
        }
        toast.setView(toastV);
        toast.show();
    }


    /**
     * 带图片的toast
     *
     * @param context 上下文
     * @param extraId 图片id
     * @param msg     显示内容
     */
    private static View createImageToastView(Context context, int extraId, String msg) {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the view is handed straight to the Toast.
        View msgToastView = inflate.inflate(R.layout.layout_toast_custom, null);
        ImageView imageView = (ImageView) msgToastView.findViewById(R.id.toast_image);
        // An extraId of 0 hides the image rather than leaving an empty slot.
        imageView.setVisibility(extraId == 0 ? View.GONE : View.VISIBLE);
        imageView.setImageResource(extraId);
        TextView textView = (TextView) msgToastView.findViewById(R.id.toast_message);
        textView.setText(msg);
        return msgToastView;
    }

    /**
     * 实现系统toast的功能
     *
     * @param context 上下文
     * @param text    内容
     * @return view 对象
     */
    private static View createToastView(Context context, String text) {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent. Only the message text is filled in.
        View propertyAddView = inflate.inflate(R.layout.layout_toast_default, null);
        TextView tv = (TextView) propertyAddView.findViewById(R.id.toast_message);
        tv.setText(text);
        return propertyAddView;
    }

}
