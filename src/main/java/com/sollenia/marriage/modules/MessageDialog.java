/*
 * Pops up a preview of one incoming IM message: the sender's photo, nickname with age, and a
 * one-line summary of the content. onCreateImpl takes the Message from the "message" argument.
 * onViewCreatedImpl resolves the sender through IMService's cache and loads it on a miss. bindUser
 * then fills the views, or closes the dialog when no user can be found.
 */
package com.sollenia.marriage.modules;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.MsgUserItem;
import com.sollenia.marriage.services.im.IMService;
import com.sollenia.marriage.services.im.OnUserListListener;
import com.sollenia.marriage.widgets.RoundedBitmapDisplayer;

import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageDialog extends BaseDialogFragment implements View.OnClickListener {

    @AttachViewId(R.id.iv_image)
    ImageView imageView;

    @AttachViewId(R.id.tv_name)
    TextView nameText;

    @AttachViewId(R.id.tv_message)
    TextView messageText;

    @SystemService("com.knowbox.service.im")
    IMService imService;

    private Message message;
    private MsgUserItem userItem;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        // Read before the view exists so that onViewCreatedImpl can close the dialog when no
        // message was passed.
        message = getArguments().getParcelable("message");
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }

    @Override
    public void onViewCreatedImpl(View mainView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(mainView, savedInstanceState);
        if (message == null) {
            dismiss();
            return;
        }
        // A cache hit binds at once; a miss requests only this sender and reads the cache again in
        // the callback, so bindUser can run later and still find null.
        userItem = imService.getMsgUserItem(message.getSenderUserId());
        if (userItem == null) {
            List<String> list = new ArrayList<>();
            list.add(message.getSenderUserId());
            imService.loadUserInfos(list, new OnUserListListener() {
                @Override
                public void onLoaded() {
                    userItem = imService.getMsgUserItem(message.getSenderUserId());
                    bindUser();
                }
            });
        } else {
            bindUser();
        }
        // The close button is wired only after the missing-message check, since that path has
        // already dismissed the dialog.
        mainView.findViewById(R.id.iv_close).setOnClickListener(this);

    }

    private void bindUser() {
        if (userItem == null) {
            dismiss();
            return;
        }
        // The photo is drawn with 2dp rounded corners, with default_user as the fallback image.
        ImageFetcher.getInstance().display(userItem.headPhoto, new RoundedBitmapDisplayer(imageView, UIUtils.dip2px(2)), R.drawable.default_user);
        StringBuilder builder = new StringBuilder();
        // Joins nickname and age, so nickname "A" with age 28 reads "A·28岁".
        builder.append(userItem.nickName);
        builder.append("·");
        builder.append(userItem.age);
        builder.append("岁");
        nameText.setText(builder.toString());

        String msg = "";
        // The summary is chosen by the message's object name: text messages show their own
        // content, four other named kinds show a fixed bracketed label, and any other kind leaves
        // the line empty; the TextMessage cast relies on that name check.
        if (TextUtils.equals(message.getObjectName(), "RC:TxtMsg")) {
            TextMessage textMessage = (TextMessage) message.getContent();
            msg = textMessage.getContent();
        } else if (TextUtils.equals(message.getObjectName(), "RC:HQVCMsg")) {
            msg = "[语音]";
        } else if (TextUtils.equals(message.getObjectName(), "RC:ImgMsg")) {
            msg = "[图片]";
        } else if (TextUtils.equals(message.getObjectName(), "RC:JJGiftMsg")) {
            msg = "[礼物]";
        } else if(TextUtils.equals(message.getObjectName(), "RC:JJInviteMsg")) {
            msg = "[邀请码]";
        }
        messageText.setText(msg);
    }
}
