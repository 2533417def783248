/*
 * Contract for loading the gift catalogue, sending a gift with a result callback, sending an
 * invite code and reading the cached gifts.
 */
package com.sollenia.marriage.services.gift;

import com.solsabex.framework.service.BaseService;
import com.sollenia.marriage.bean.OnlineGiftInfo;

import java.util.List;

public interface GiftService extends BaseService {

    public void loadGifts(GiftServiceListener listener);

    public void sendGift(String toUserId, String toUserName, String giftId, GiftServiceListener listener);

    public void sendInvite(String toUserId, String inviteCode, double coinCount, String memo);

    public List<OnlineGiftInfo> getGifts();
}
