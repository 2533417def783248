/*
 * Callbacks for gift results: the loaded catalogue list, and the server's send-gift result passed
 * as a base object.
 */
package com.sollenia.marriage.services.gift;

import com.solsabex.framework.datacache.BaseObject;
import com.sollenia.marriage.bean.OnlineGiftInfo;

import java.util.List;

public interface GiftServiceListener {

    public void onGiftsLoaded(List<OnlineGiftInfo> gifts);

    public void onGiftSent(BaseObject obj);
}
