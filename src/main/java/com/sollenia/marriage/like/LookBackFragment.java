/*
 * Shows a stack of recommended user cards passed in through the arguments under "list", and lets
 * the user like (right) or pass (left) each one with two buttons while finger swiping stays
 * disabled. A right slide calls loadData with action 1. onProcess then posts the card's userId to
 * the slide-like endpoint, and onGet picks a follow-up dialog from the reply and broadcasts a
 * collection refresh. Each slid card is removed from userList, the list the adapter is filled
 * from. An unauthenticated user sees a dialog that routes to profile completion or authentication
 * and then closes this screen.
 */
package com.sollenia.marriage.like;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UiThreadHandler;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineMarryUserInfo;
import com.sollenia.marriage.bean.OnlineUserLikeInfo;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.profile.IdentityAuthFragment;
import com.sollenia.marriage.profile.PerfectInfoFragment;
import com.sollenia.marriage.user.MarriageUserFragment;
import com.sollenia.marriage.utils.ActionUtils;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.widgets.swipecard.SwipeCardsView;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

/**
 * TITLE: 回顾类
 */

public class LookBackFragment extends UIFragment {
    /**
     * Public so the slide listener and card clicks can map an index back to its user; it is filled
     * once in onViewCreatedImpl from userList.
     */
    public CardItemAdapter adapter;
    @AttachViewId(R.id.swipe_card)
    SwipeCardsView swipeCardsView;
    @AttachViewId(R.id.like_empty)
    View emptyView;
    @AttachViewId(R.id.iv_like)
    ImageView likeButton;
    @AttachViewId(R.id.iv_unlike)
    ImageView unlikeButton;
    /**
     * Replaced in onCreateImpl by the list from the arguments, and it loses each card's user as
     * that card is slid.
     */
    private ArrayList<OnlineMarryUserInfo> userList = new ArrayList<OnlineMarryUserInfo>();
    /**
     * Holds whichever like dialog was shown last; each new like dialog overwrites it. Click
     * handlers dismiss their own dialog.
     */
    private DialogFragment dialog;

    /**
     * Opens the user's detail page only when sex is -1, passing the info object under
     * "marriage_info"; for any other value a card tap does nothing.
     */
    private void onUserClick(OnlineMarryUserInfo info) {
        if (info.sex == -1) {
            MarriageUserFragment f = BaseUIFragment
                    .newFragment(getActivity(), MarriageUserFragment.class);
            f.setAnimationType(AnimType.RIGHT_TO_LEFT);
            Bundle data = new Bundle();
            data.putSerializable("marriage_info", info);
            f.setArguments(data);
            showFragment(f);
            return;
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(0);
        Bundle bundle = getArguments();
        // The unchecked cast takes the list stored under "list"; onViewCreatedImpl later uses its
        // size to choose between showing cards and showing the empty view.
        userList = (ArrayList<OnlineMarryUserInfo>) bundle.getSerializable("list");
        int height = bundle.getInt("height");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_look_back, null);
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        OnlineUserLikeInfo output = (OnlineUserLikeInfo) result;
        // params[0] is read as the card item handed to loadData in onCardSwiped, the same object
        // onProcess sent the like for.
        OnlineMarryUserInfo likeInfo = (OnlineMarryUserInfo) params[0];
        // likeCount 为 2 时弹窗进入聊天
        if (output.likeCount == 2) {
            showChatDialog(likeInfo);
        } else if (TextUtils.isEmpty(getUserItem().headPhoto)) {// 用户没头像，弹窗让上传头像
            showHeadPhotoDialog(likeInfo);
        }
        // Runs after either dialog branch and also when neither applies, for example when
        // likeCount is 1 and a head photo is set.
        ActionUtils.broadcastCollectionRefresh();
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... params) {
        switch (action) {
            // Action 1 is the like request: getParams supplies the shared request pairs and the
            // card's userId is added to them. Any other action yields null.
            case 1: {
                OnlineMarryUserInfo item = (OnlineMarryUserInfo) params[0];
                String url = OnlineService.buildUrl("userLike/slideUserLike");
                ArrayList<KeyValuePair> pairs = getParams();
                pairs.add(new KeyValuePair("userId", item.userId));
                DataAcquirer<OnlineUserLikeInfo> acquirer = new DataAcquirer<OnlineUserLikeInfo>();
                OnlineUserLikeInfo output = new OnlineUserLikeInfo();
                // The reply fills an OnlineUserLikeInfo, and onGet reads likeCount from it.
                output = acquirer.post(url, pairs, output);
                return output;
            }
            default:
                return null;
        }

    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("推荐记录");
        adapter = new CardItemAdapter(getActivity());
        swipeCardsView.setCardsSlideListener(new SwipeCardsView.CardsSlideListener() {
            @Override
            public void onCardsReset() {
            }

            @Override
            public void onCardSelected(int index) {
            }

            @Override
            public void onCardsEmpty() {

            }

            @Override
            public void onCardSliding(SwipeCardsView.SlideType direction, float ratio) {

            }

            @Override
            public void onCardSwiped(int index, SwipeCardsView.SlideType type) {
                OnlineMarryUserInfo item = adapter.getItemAt(index);
                // Only a right slide, which comes from the like button's slideCard call, sends a
                // like; a left slide just drops the card.
                if (type == SwipeCardsView.SlideType.RIGHT) {
                    // 发送喜欢
                    loadData(1, 2, item);
                }
                // Both directions remove the card's user from userList, so the list keeps only the
                // cards not yet slid.
                userList.remove(item);
            }

            @Override
            public void onCardClick(View view, int position) {
                OnlineMarryUserInfo info = adapter.getItemAt(position);
                onUserClick(info);
            }
        });
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeCardsView.slideCard(SwipeCardsView.SlideType.RIGHT);
            }
        });
        unlikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeCardsView.slideCard(SwipeCardsView.SlideType.LEFT);
            }
        });
        // With gestures off, cards move only through the slideCard calls of the two buttons.
        swipeCardsView.setSlideEnabled(false);
        if (userList.size() > 0) {
            adapter.addItems(userList);
            swipeCardsView.setAdapter(adapter);
            // The auth prompt appears only when there are cards; an empty list shows the empty
            // view with both buttons hidden and no prompt.
            if (!isAuth()) {
                showLookBackAuthDialog();
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            likeButton.setVisibility(View.GONE);
            unlikeButton.setVisibility(View.GONE);
        }
    }

    /**
     * 未认证时弹窗，引导完善资料或进行认证
     */
    private void showLookBackAuthDialog() {
        DialogUtils.createLookBackDialog(getActivity(),
                new DialogFragment.OnDialogListener() {
                    @Override
                    public void onItemClick(DialogFragment<?> dialog, int which) {
                        dialog.dismiss();
                        // Only button 0 opens a follow-up page. Without head authentication the
                        // profile completion page opens; with it but without full auth, vipType 0
                        // leads to identity auth and any other vipType to video auth.
                        if (which == 0) {
                            if (!isHeadAuth()) {
                                showFragment(BaseUIFragment.newFragment(
                                        getActivity(), PerfectInfoFragment.class));
                            } else if (!isAuth()) {
                                if (getUserItem().detailInfo.vipType == 0) {
                                    showFragment(BaseUIFragment.newFragment(
                                            getActivity(), IdentityAuthFragment.class));
                                } else {
                                    showVideoAuthFragment();
                                }

                            }
                        }
                        // Reached for every button, so the look-back screen closes whether or not
                        // a follow-up page was opened.
                        finish();
                    }
                }).show(this);
    }

    private void showChatDialog(final OnlineMarryUserInfo userInfo) {
        // A one-element array lets the click listener reach the dialog, which exists only after
        // createEachLikeDialog returns.
        final DialogFragment[] shown = new DialogFragment[1];
        shown[0] = DialogUtils.createEachLikeDialog(getActivity(),
                userInfo.headPhoto, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is dismissed before a private conversation opens, keyed by
                        // the liked user's userId and titled with their nickName.
                        shown[0].dismiss();
                        // 开启即时通讯
                        openChatFragment(userInfo.userId, userInfo.nickName, Conversation.ConversationType.PRIVATE);
                    }
                });
        dialog = shown[0];
        dialog.show(this);
    }

    private void showHeadPhotoDialog(OnlineMarryUserInfo userInfo) {
        final DialogFragment[] shown = new DialogFragment[1];
        // The tip dialog shows the liked user's head photo, and its button leads the current user
        // to set their own.
        shown[0] = DialogUtils.createLikeTipDialog(getActivity(), userInfo.headPhoto,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The delayed post runs updateHeadPhoto on a later UI-thread pass, 200 ms
                        // after this click handler and its dismiss call have returned.
                        shown[0].dismiss();
                        // 延时200ms后上传头像
                        UiThreadHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateHeadPhoto();
                            }
                        }, 200L);
                    }
                }
        );
        dialog = shown[0];
        dialog.show(this);
    }
}
