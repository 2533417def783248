/*
 * Builds each comment row as a single TextView line, either "name: content" or "A回复B: content".
 * Any name belonging to the signed-in user is replaced with "我" and left plain; other names are
 * bold and clickable. A tap on a name goes to onUserNameClick, and taps or long presses elsewhere
 * on the line go to onReviewItemClick and onReviewItemLongClick. All three go through the one
 * listener set with setOnReviewClickListener, and nothing happens while none is set.
 * CustomLinkMovementMethod passes taps that hit no link on to the row's parent.
 */
package com.sollenia.marriage.community;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineDynamicReviewInfo;

public class ReviewAdapter extends SingleTypeAdapter<OnlineDynamicReviewInfo> {

    /**
     * When true, rows get 21dp of left and right padding. It is applied on every getView, so
     * recycled rows follow the current setting.
     */
    private boolean indented = false;
    private OnReviewClickListener onReviewClickListener;
    /**
     * Context kept for inflating rows and resolving the name colour.
     */
    private Context context2;

    public ReviewAdapter(Context context) {
        super(context);
        context2 = context;
    }

    @Override
    public int getCount() {
        // Logs each call and returns the base count unchanged.
        int count = super.getCount();
        LogUtil.debug("getCount", count + "");
        return count;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LogUtil.debug("getView", position + "");
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context2, R.layout.layout_dynamic_review_item, null);
            viewHolder = new ViewHolder();
            viewHolder.text = convertView.findViewById(R.id.tv_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final OnlineDynamicReviewInfo review = getItem(position);
        String owner = review.userName;
        String toUser = review.replyUserName;
        if (TextUtils.equals(review.userId, BaseApp.getUserInfo().userId)) {
            owner = "我";
        }
        if (TextUtils.equals(review.replyUserId, BaseApp.getUserInfo().userId)) {
            toUser = "我";
        }
        String text = null;
        // Without a reply target the line uses review.userName directly, so the "我" substitution
        // is not shown. Example: user A replying to the signed-in user gives "A回复我: hi".
        if (TextUtils.isEmpty(review.replyUserName)) {
            text = review.userName + ": " + review.content;
        } else {
            text = owner + "回复" + toUser + ": " + review.content;
        }

        SpannableString content = new SpannableString(text);
        // This branch runs only when owner is the review's userName, which opens the line in both
        // forms. indexOf therefore finds it at index 0.
        if (!TextUtils.isEmpty(owner) && !TextUtils.equals(review.userId, BaseApp.getUserInfo().userId)) {
            content.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf(owner),
                    text.indexOf(owner) + owner.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            content.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    if (onReviewClickListener != null) {
                        onReviewClickListener.onUserNameClick(review.userId, review.sex);
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    //超链接形式的下划线
                    ds.setColor(context2.getResources().getColor(R.color.color_text_primary));
                    ds.setUnderlineText(false);
                }
            }, text.indexOf(owner),
                    text.indexOf(owner) + owner.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        // This branch runs only when replyUserName is non-empty, so the text has the reply form
        // here. The start is owner's length plus the two characters of "回复". Example: "A回复B: x"
        // gives toUserStart 1 + 2 = 3.
        if (!TextUtils.isEmpty(toUser) && !TextUtils.equals(review.replyUserId, BaseApp.getUserInfo().userId)) {
            int toUserStart = String.valueOf(owner).length() + "回复".length();
            content.setSpan(new StyleSpan(Typeface.BOLD), toUserStart,
                    toUserStart + toUser.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            content.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    if (onReviewClickListener != null) {
                        onReviewClickListener.onUserNameClick(review.replyUserId, review.replyUserSex);
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    //超链接形式的下划线
                    ds.setColor(context2.getResources().getColor(R.color.color_text_primary));
                    ds.setUnderlineText(false);
                }
            }, toUserStart,
                    toUserStart + toUser.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        viewHolder.text.setText(content);
        viewHolder.text.setMovementMethod(CustomLinkMovementMethod.getInstance());
        // Captured so the long-click handler passes this row's TextView to the listener.
        final ViewHolder finalViewHolder = viewHolder;
        viewHolder.text.setOnTouchListener(new CustomTextViewTouchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onReviewClickListener != null) {
                    onReviewClickListener.onReviewItemClick(review);
                }
            }
        }, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onReviewClickListener != null) {
                    return onReviewClickListener.onReviewItemLongClick(finalViewHolder.text, review);
                }
                return false;
            }
        }));
        if (indented) {
            // Padding is reset in both branches because convertView may come from a row bound
            // under the other setting.
            viewHolder.text.setPadding(UIUtils.dip2px(21), 0, UIUtils.dip2px(21), 0);
        } else {
            viewHolder.text.setPadding(0, 0, 0, 0);
        }
        return convertView;
    }

    public void setIndented(boolean indented) {
        this.indented = indented;
    }

    public void setOnReviewClickListener(OnReviewClickListener onReviewClickListener) {
        this.onReviewClickListener = onReviewClickListener;
    }

    class ViewHolder {
        TextView text;
    }

    public interface OnReviewClickListener {
        /**
         * Called with the user id and sex taken from the clicked span, whatever the parameter
         * names say.
         */
        void onUserNameClick(String userName, int id);

        void onReviewItemClick(OnlineDynamicReviewInfo review);

        boolean onReviewItemLongClick(View view, OnlineDynamicReviewInfo review);
    }

    public static class CustomLinkMovementMethod extends LinkMovementMethod {
        /**
         * One shared instance, created on first use and given to every row.
         */
        private static CustomLinkMovementMethod instance;

        public static CustomLinkMovementMethod getInstance() {
            if (instance == null) {
                instance = new CustomLinkMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            // Let the parent take care of the events.
            boolean res = super.onTouchEvent(widget, buffer, event);
            // When no link handled the ACTION_UP, the tap is forwarded as a click on the parent
            // ViewGroup, so the row still reacts.
            if (!res && event.getAction() == MotionEvent.ACTION_UP) {
                ViewParent parent = widget.getParent();
                if (parent instanceof ViewGroup) {
                    return ((ViewGroup) parent).performClick();
                }
            }
            return res;
        }

    }

}
