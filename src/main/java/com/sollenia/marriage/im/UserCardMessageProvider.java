/*
 * Draws a UserCardMessage in the chat list as a card with its text, the referenced user's avatar
 * and nickname, age and height tags, and a button that opens that user's profile. newView inflates
 * the layout once and keeps a ViewHolder in the view's tag. bindView reuses that holder for each
 * row, clears user-specific views when the row now shows a different user, and asks IMService to
 * load the user's info asynchronously. holder.userId records which user a row shows, so a late
 * callback for a recycled row does not overwrite it.
 */
package com.sollenia.marriage.im;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageFetcher;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.MsgUserItem;
import com.sollenia.marriage.bean.OnlineMarryUserInfo;
import com.sollenia.marriage.services.im.IMService;
import com.sollenia.marriage.services.im.OnUserListListener;
import com.sollenia.marriage.user.MarriageUserFragment;
import com.sollenia.marriage.widgets.RoundedBitmapDisplayer;
import com.sollenia.marriage.widgets.TagGroupView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import java.util.ArrayList;
import java.util.List;

@ProviderTag(messageContent = UserCardMessage.class)
public class UserCardMessageProvider extends IContainerItemProvider.MessageProvider<UserCardMessage> {

    /**
     * Host fragment, used to reach the activity and to push the profile screen.
     */
    private BaseUIFragment fragment;
    private IMService imService;

    public UserCardMessageProvider(BaseUIFragment fragment) {
        super();
        this.fragment = fragment;
        imService = (IMService) BaseApp.getContext().getSystemService("com.knowbox.service.im");
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = View.inflate(context, R.layout.rc_message_usercard, null);
        ViewHolder holder = new ViewHolder();
        holder.contentText = (TextView) view.findViewById(R.id.tv_content);
        holder.avatar = (ImageView) view.findViewById(R.id.iv_image);
        holder.nameText = (TextView) view.findViewById(R.id.tv_name);
        holder.tagGroup = (TagGroupView) view.findViewById(R.id.tag_group);
        holder.goText = (TextView) view.findViewById(R.id.tv_go);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int position, final UserCardMessage message, UIMessage uiMessage) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        holder.contentText.setText(message.getContent());
        // Only the "go" text opens the profile; tapping the bubble does nothing (see onItemClick).
        // The profile fragment gets an OnlineMarryUserInfo with only userId set, stored under
        // "marriage_info".
        holder.goText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnlineMarryUserInfo userInfo = new OnlineMarryUserInfo();
                userInfo.userId = message.getUserId();
                MarriageUserFragment fragment = BaseUIFragment.newFragment(UserCardMessageProvider.this.fragment.getActivity(), MarriageUserFragment.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("marriage_info", userInfo);
                fragment.setArguments(bundle);
                UserCardMessageProvider.this.fragment.showFragment(fragment);
            }
        });

        List<String> userIds = new ArrayList<>();
        userIds.add(message.getUserId());
        // Views are cleared only when the row switches to another user. Rebinding the same user
        // keeps what is already shown until the reload finishes.
        if (!TextUtils.equals(holder.userId, message.getUserId())) {
            holder.avatar.setImageResource(R.drawable.banner_default);
            holder.nameText.setText("");
            holder.tagGroup.setCellTags(new ArrayList<TagGroupView.Cell>());
        }
        holder.userId = message.getUserId();
        // Avatar, name and tags are filled in only after loading. If no MsgUserItem exists for the
        // id, these views stay cleared.
        imService.loadUserInfos(userIds, new OnUserListListener() {
            @Override
            public void onLoaded() {
                MsgUserItem userItem = imService.getMsgUserItem(message.getUserId());
                // The update is skipped if the holder has been rebound to another user while
                // loading.
                if (userItem != null && TextUtils.equals(holder.userId, message.getUserId())) {
                    ImageFetcher.getInstance().display(userItem.headPhoto, new RoundedBitmapDisplayer(holder.avatar, 10), R.drawable.banner_default);
                    holder.nameText.setText(userItem.nickName);
                    holder.tagGroup.setCellTags(buildTags(userItem));
                }
            }
        });
    }

    /**
     * An age or height tag is added only when its value is positive. For example, age 28 and
     * height 0 give the single tag "28岁".
     */
    private List<TagGroupView.Cell> buildTags(MsgUserItem userItem) {
        List<TagGroupView.Cell> tags = new ArrayList<>();
        if (userItem.age > 0) {
            tags.add(new TagGroupView.Cell(userItem.age + "岁"));
        }
        if (userItem.height > 0) {
            tags.add(new TagGroupView.Cell(userItem.height + "cm"));
        }
        return tags;
    }

    @Override
    public Spannable getContentSummary(UserCardMessage data) {
        // A null message, or a card without text, gives a null summary.
        if (data != null && data.getContent() != null) {
            return new SpannableString(data.getContent());
        }
        return null;
    }

    @Override
    public void onItemClick(View view, int position, UserCardMessage content, UIMessage message) {
    }

    /**
     * Per-row cache of child views kept in the row's tag. userId is the id most recently bound,
     * and load callbacks compare against it.
     */
    private class ViewHolder {

        TextView contentText;
        ImageView avatar;
        TextView nameText;
        TagGroupView tagGroup;
        TextView goText;
        String userId;

    }

}
