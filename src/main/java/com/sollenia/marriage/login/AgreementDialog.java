/*
 * Presents an agreement prompt with confirm and cancel buttons. Its text tints two bracketed
 * titles, and each title opens the service or privacy policy page in a WebFragment. Confirming
 * calls the confirm listener and dismisses; cancelling only shows a toast and notifies the cancel
 * listener, so the dialog stays open. Two back presses within two seconds exit the app, and if
 * building the text throws, the dialog confirms itself.
 */
package com.sollenia.marriage.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.sollenia.marriage.App;
import com.sollenia.marriage.R;
import com.sollenia.marriage.main.WebFragment;
import com.sollenia.marriage.modules.BaseDialogFragment;
import com.sollenia.marriage.utils.OnlineService;

public class AgreementDialog extends BaseDialogFragment
        implements View.OnClickListener {

    @AttachViewId(R.id.tv_content)
    TextView contentView;

    /**
     * Set through setOnConfirmListener; while it is null, the confirm button neither notifies nor
     * dismisses.
     */
    private OnConfirmListener confirmListener;

    private OnCancelListener cancelListener;

    /**
     * True for two seconds after a first back press; a second press inside that window exits the
     * app.
     */
    private boolean backPressedOnce = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // Cancel keeps the dialog open: the toast says agreement is required, then the
                // cancel listener, if one is set, is told.
                ToastUtils.showShort(getActivity(), "您需要同意才能继续使用产品和服务");
                if (null != cancelListener) {
                    cancelListener.onCancel();
                }
                break;
            case R.id.confirm:
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                    // Dismissal follows the callback and happens only when a listener is present.
                    this.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only back key-down events are handled here; up events and other keys go to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {

            // Example: presses at 0 s and 1.5 s exit the app, while presses at 0 s and 2.5 s show
            // the toast twice, because the reset ran at 2 s.
            if (backPressedOnce) {
                ((App) BaseApp.getContext()).exitApp();
                // 销毁activity
                getActivity().finish();
            } else {
                // The toast is skipped when the activity is gone or finishing, but the flag is
                // still armed.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ToastUtils.showShort(getActivity(), "再按一次退出程序");
                }
                backPressedOnce = true;
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000L);
            }
            // Returning true consumes each back key-down, so super never receives one.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        try {
            view.findViewById(R.id.confirm).setOnClickListener(this);
            view.findViewById(R.id.cancel).setOnClickListener(this);
            String text = new String("为了您更好地了解我们对您信息的使用和保护，请您在使用前认真阅读以下隐私协议及用户服务协议，同意即表示您充分理解并同意协议内容。《晨光相伴用户协议》《个人信息隐私政策》");
            SpannableStringBuilder style = new SpannableStringBuilder();
            style.append(text);
            ForegroundColorSpan foregroundColorSpanService = new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_main));
            ForegroundColorSpan foregroundColorSpanPrivacy = new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_main));
            // indexOf finds where each title starts, and 10 is the length of each bracketed title
            // with its brackets, so every span covers exactly one title.
            int serviceIndexOf = text.indexOf("《晨光相伴用户协议》");
            int privacyIndexOf = text.indexOf("《个人信息隐私政策》");
            style.setSpan(foregroundColorSpanService, serviceIndexOf, serviceIndexOf + 10, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            style.setSpan(foregroundColorSpanPrivacy, privacyIndexOf, privacyIndexOf + 10, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            ClickableSpan serviceClickSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Bundle bundle = new Bundle();
                    // Each link passes the page url and a display title as arguments to a new
                    // WebFragment.
                    bundle.putString("url", OnlineService.getUserPolicyUrl());
                    bundle.putString("title", "服务协议");
                    WebFragment webFragment = BaseUIFragment.newFragment(getActivity(), WebFragment.class);
                    webFragment.setArguments(bundle);
                    showFragment(webFragment);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    //取消下划线
                    ds.setUnderlineText(false);
                }
            };
            ClickableSpan privacyClickSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", OnlineService.getPrivacyPolicyUrl());
                    bundle.putString("title", "隐私政策");
                    WebFragment webFragment = BaseUIFragment.newFragment(getActivity(), WebFragment.class);
                    webFragment.setArguments(bundle);
                    showFragment(webFragment);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    //取消下划线
                    ds.setUnderlineText(false);
                }
            };
            style.setSpan(serviceClickSpan, serviceIndexOf, serviceIndexOf + 10, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            style.setSpan(privacyClickSpan, privacyIndexOf, privacyIndexOf + 10, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            contentView.setText(style);
            // The transparent highlight hides the tap highlight on a link, and LinkMovementMethod
            // routes taps on the TextView to the ClickableSpans.
            contentView.setHighlightColor(ContextCompat.getColor(getContext(), R.color.transparent));
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            // On any exception the dialog acts as confirmed when a listener is set; without one it
            // stays open with whatever text was already set.
            e.printStackTrace();
            if (confirmListener != null) {
                confirmListener.onConfirm();
                this.dismiss();
            }
        }

    }

    /**
     * Must be called before the view is created for the fallback in onViewCreatedImpl to reach it,
     * and before a confirm tap for that tap to act.
     */
    public void setOnConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
