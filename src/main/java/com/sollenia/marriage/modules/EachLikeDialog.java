/*
 * Shows two rounded avatars: the other user's from the "head" argument, and the signed-in user's
 * headPhoto from loginService. Each goes through ImageFetcher with a 90 dp rounded displayer and
 * default_user as the default image. The close icon dismisses the dialog, and the window keeps a
 * 15 dp horizontal margin.
 */
package com.sollenia.marriage.modules;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.services.login.LoginService;
import com.sollenia.marriage.widgets.RoundedBitmapDisplayer;

public class EachLikeDialog extends BaseDialogFragment {

    @AttachViewId(R.id.iv_my_head)
    ImageView myHeadView;

    @AttachViewId(R.id.iv_other_head)
    ImageView otherHeadView;

    @SystemService("login_srv")
    LoginService loginService;

    @Override
    protected int getWinsHorizontalMarginDp() {
        return 15;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The caller must supply arguments containing "head"; without arguments this line throws.
        String otherHeadUrl = getArguments().getString("head");
        ImageFetcher.getInstance().display(otherHeadUrl, new RoundedBitmapDisplayer(otherHeadView, UIUtils.dip2px(90.0f)), R.drawable.default_user);
        String myHeadUrl = loginService.getCurrentUser().headPhoto;
        ImageFetcher.getInstance().display(myHeadUrl, new RoundedBitmapDisplayer(myHeadView, UIUtils.dip2px(90.0f)), R.drawable.default_user);
    }
}
