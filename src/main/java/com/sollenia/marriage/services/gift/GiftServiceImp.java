/*
 * Loads the gift catalogue and sends gifts and invite codes. loadGifts runs on the network I/O
 * handler, replaces the cached gift list and passes it to the listener on that background thread.
 * sendGift posts the purchase there too, then switches to the UI thread. On failure it shows an
 * error toast; on success it sends a private gift chat message and calls the listener. sendInvite
 * makes no server call and sends its chat message directly. sendGiftMessage reads the gift's name,
 * icon and memo from the cached list, so it relies on loadGifts having filled that list.
 */
package com.sollenia.marriage.services.gift;

import android.text.TextUtils;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.service.action.IOHandlerService;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.sollenia.marriage.bean.OnlineGiftInfo;
import com.sollenia.marriage.bean.OnlineGiftListInfo;
import com.sollenia.marriage.bean.OnlineSendGiftInfo;
import com.sollenia.marriage.im.GiftMessage;
import com.sollenia.marriage.im.InviteMessage;
import com.sollenia.marriage.utils.OnlineService;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

public class GiftServiceImp implements GiftService {

    /**
     * Starts empty and is replaced, not changed in place, by each successful loadGifts; getGifts
     * returns this live reference.
     */
    private List<OnlineGiftInfo> gifts = new ArrayList<OnlineGiftInfo>();

    @Override
    public List<OnlineGiftInfo> getGifts() {
        return gifts;
    }

    @Override
    public void loadGifts(final GiftServiceListener listener) {
        ((IOHandlerService) BaseApp.getContext()
                .getSystemService("srv_io_handler_network")).execute(new Runnable() {
            @Override
            public void run() {
                String url = OnlineService.buildUrl("gift/giftList");
                ArrayList<KeyValuePair> postData = new ArrayList<KeyValuePair>();
                OnlineGiftListInfo giftListInfo = new DataAcquirer<OnlineGiftListInfo>().post(url, postData,
                        new OnlineGiftListInfo());
                // A null or unavailable response keeps the old list and never calls the listener.
                if (giftListInfo != null && giftListInfo.isAvailable()) {
                    gifts = giftListInfo.gifts;
                    if (listener != null) {
                        // Called on the background network thread, not the UI thread.
                        listener.onGiftsLoaded(giftListInfo.gifts);
                    }
                }
            }
        });
    }

    /**
     * Linear search by id with TextUtils.equals, so a null id matches a gift whose id is null;
     * returns the first match or null.
     */
    public OnlineGiftInfo findGift(String giftId) {
        for (int i = 0; i < gifts.size(); i++) {
            if (TextUtils.equals(giftId, gifts.get(i).giftId)) {
                return gifts.get(i);
            }
        }
        return null;
    }

    @Override
    public void sendGift(final String toUserId, final String toUserName, final String giftId, final GiftServiceListener listener) {
        ((IOHandlerService) BaseApp.getContext()
                .getSystemService("srv_io_handler_network")).execute(new Runnable() {
            @Override
            public void run() {
                String url = OnlineService.buildUrl("gift/sendGift");
                ArrayList<KeyValuePair> postData = new ArrayList<KeyValuePair>();
                // toUserName is not posted here; it only travels in the chat message.
                postData.add(new KeyValuePair("token", BaseApp.getUserInfo().token));
                postData.add(new KeyValuePair("toUserId", toUserId));
                postData.add(new KeyValuePair("giftId", giftId));
                // The blocking post runs on the network thread, and the result is held in a final
                // local so the UI runnable can read it.
                final OnlineSendGiftInfo info = new DataAcquirer<OnlineSendGiftInfo>().post(url, postData, new OnlineSendGiftInfo());

                UiThreadHandler.post(new Runnable() {
                    public void run() {
                        // A null result gets a generic failure toast. Raw result 20011, marked as
                        // insufficient balance, gets a fixed recharge message. Any other code is
                        // turned into text by ErrorManager from the raw result and the error
                        // description, and no message is sent.
                        if (info == null || !info.isAvailable()) {
                            if (info != null) {
                                // 20011：余额不足
                                if("20011".equals(info.getRawResult())){
                                    ToastUtils.showShort(BaseApp.getContext(), "星光币不足,请及时充值！");
                                }else{
                                    String errorMsg = ErrorManager.getInstance().getErrorMessage(info.getRawResult(),
                                            info.getErrorDescription());
                                    ToastUtils.showShort(BaseApp.getContext(), errorMsg);
                                }
                            } else {
                                ToastUtils.showShort(BaseApp.getContext(), "赠送失败");
                            }
                            return;
                        }

                        // The chat message goes out only after the server accepted the gift, and
                        // it carries the amount the server returned.
                        sendGiftMessage(toUserId, toUserName, giftId, info.amount);

                        // The listener receives the result on the UI thread, after the message
                        // send has been started.
                        if (listener != null) {
                            listener.onGiftSent(info);
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds a gift message from the cached catalogue entry, the recipient name and the sender's
     * nickname, with an empty fourth field. It sends this as a private message to toUserId,
     * passing the two identical strings as push content and push data. The send callbacks only
     * log.
     */
    public void sendGiftMessage(String toUserId, String toUserName, String giftId, double amount) {
        OnlineGiftInfo gift = findGift(giftId);
        // The amount is turned into text with String.valueOf, so 10 becomes "10.0".
        GiftMessage myMessage = GiftMessage.obtain(giftId, gift.giftName, gift.giftIcon, "", String.valueOf(amount), toUserName,
                BaseApp.getUserInfo().nickname, gift.memo);
        RongIM.getInstance().sendMessage(Message.obtain(toUserId, Conversation.ConversationType.PRIVATE, myMessage), "你收到一份礼物",
                "你收到一份礼物", new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                        LogUtil.debug("onAttached", message.toString());
                    }

                    @Override
                    public void onSuccess(Message message) {
                        LogUtil.debug("onGiftSuccess", message.toString());
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        LogUtil.debug("sendGiftError", errorCode.getMessage());
                    }
                });
    }

    @Override
    public void sendInvite(final String toUserId, String inviteCode, double coinCount, String memo) {
        // The cast truncates the coin count, so 2.9 becomes 2; the message is sent with no server
        // call, and the send result is only logged.
        InviteMessage inviteMessage = InviteMessage.obtain(inviteCode, (int) coinCount, "", memo,
                BaseApp.getUserInfo().nickname);
        RongIM.getInstance().sendMessage(Message.obtain(toUserId, Conversation.ConversationType.PRIVATE, inviteMessage), "你收到一个邀请码",
                "你收到一个邀请码", new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                        LogUtil.debug("onAttached", message.toString());
                    }

                    @Override
                    public void onSuccess(Message message) {
                        LogUtil.debug("onInviteSuccess", message.toString());
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        LogUtil.debug("sendInviteError", errorCode.getMessage());
                    }
                });
    }
}
