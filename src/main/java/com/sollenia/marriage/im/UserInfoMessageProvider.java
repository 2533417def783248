/*
 * Draws a UserInfoMessage in the chat list as a profile card: avatar, nickname, tags, introduction
 * and a mutual-like badge for the user it names. Tapping the row opens that user's profile.
 * newView keeps a ViewHolder in the view's tag. bindView resets the card when the row now shows a
 * different user, then asks IMService to load that user's detail and fills the card in the
 * callback. holder.userId guards against a recycled row being filled with a previous user's data.
 */
package com.sollenia.marriage.im;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageFetcher;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineMarryUserDetailInfo;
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

@ProviderTag(messageContent = UserInfoMessage.class)
public class UserInfoMessageProvider extends IContainerItemProvider.MessageProvider<UserInfoMessage> {

    /**
     * Host fragment, used for the activity and to show the profile screen.
     */
    private BaseUIFragment fragment;
    private IMService imService;

    public UserInfoMessageProvider(BaseUIFragment fragment) {
        super();
        this.fragment = fragment;
        imService = (IMService) BaseApp.getContext().getSystemService("com.knowbox.service.im");
    }

    @Override
    public void onItemClick(View view, int position, UserInfoMessage content, UIMessage message) {
        OnlineMarryUserInfo userInfo = new OnlineMarryUserInfo();
        userInfo.userId = content.getUserId();
        MarriageUserFragment fragment = BaseUIFragment.newFragment(this.fragment.getActivity(), MarriageUserFragment.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("marriage_info", userInfo);
        fragment.setArguments(bundle);
        this.fragment.showFragment(fragment);
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = View.inflate(context, R.layout.rc_message_userinfo, null);
        ViewHolder holder = new ViewHolder();
        holder.avatar = (ImageView) view.findViewById(R.id.iv_image);
        holder.nameText = (TextView) view.findViewById(R.id.tv_name);
        holder.tagGroup = (TagGroupView) view.findViewById(R.id.tag_group);
        holder.descText = (TextView) view.findViewById(R.id.tv_desc);
        holder.likeEachText = (TextView) view.findViewById(R.id.tv_like_each);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int position, final UserInfoMessage content, UIMessage message) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        List<String> userIds = new ArrayList<>();
        userIds.add(content.getUserId());
        // All five user-specific views are reset, and the badge is hidden, only when the row
        // switches user. Rebinding the same user leaves the old content until loading ends.
        if (!TextUtils.equals(holder.userId, content.getUserId())) {
            holder.avatar.setImageResource(R.drawable.banner_default);
            holder.nameText.setText("");
            holder.tagGroup.setCellTags(new ArrayList<TagGroupView.Cell>());
            holder.likeEachText.setVisibility(View.GONE);
            holder.descText.setText("");
        }
        holder.userId = content.getUserId();
        // The card is filled in from the detail cached by the service once loading finishes. If no
        // detail exists for the id, the row stays empty.
        imService.loadUserInfo(content.getUserId(), new OnUserListListener() {
            @Override
            public void onLoaded() {
                // Checked before the lookup: if the row has been rebound to another user in the
                // meantime, this result is dropped.
                if (!TextUtils.equals(holder.userId, content.getUserId())) {
                    return;
                }
                OnlineMarryUserDetailInfo userInfo = imService.getUserInfo(content.getUserId());
                if (userInfo != null) {
                    ImageFetcher.getInstance().display(userInfo.headPhoto, new RoundedBitmapDisplayer(holder.avatar, 10), R.drawable.banner_default);
                    holder.nameText.setText(userInfo.nickName);
                    holder.tagGroup.setCellTags(buildTags(userInfo));
                    // The badge is shown only when likeEach is exactly 1.
                    holder.likeEachText.setVisibility(userInfo.likeEach == 1 ? View.VISIBLE : View.GONE);
                    holder.descText.setText(userInfo.introduction);
                }
            }
        });
    }

    /**
     * Tags appear in the order match score, age, height, occupation, each only when positive or
     * non-empty. For example, matchScore 85, age 0, height 170 and an empty occupation give
     * ["匹配度：85%", "170cm"].
     */
    private List<TagGroupView.Cell> buildTags(OnlineMarryUserDetailInfo userInfo) {
        List<TagGroupView.Cell> tags = new ArrayList<>();
        if (userInfo.matchScore > 0) {
            tags.add(new TagGroupView.Cell("匹配度：" + userInfo.matchScore + "%"));
        }
        if (userInfo.age > 0) {
            tags.add(new TagGroupView.Cell(userInfo.age + "岁"));
        }
        if (userInfo.height > 0) {
            tags.add(new TagGroupView.Cell(userInfo.height + "cm"));
        }
        if (!TextUtils.isEmpty(userInfo.occupation)) {
            tags.add(new TagGroupView.Cell(userInfo.occupation));
        }
        return tags;
    }

    @Override
    public Spannable getContentSummary(UserInfoMessage data) {
        return null;
    }

    private class ViewHolder {

        String userId;
        ImageView avatar;
        TextView nameText, descText, likeEachText;
        TagGroupView tagGroup;

    }

}
