/*
 * Contract for the app's instant-messaging service. It starts, connects and logs out of the RongIM
 * session and exposes the shared event observer. It also reports sent messages and loads and reads
 * cached user profiles by id.
 */
package com.sollenia.marriage.services.im;

import com.solsabex.framework.service.BaseService;
import com.sollenia.marriage.bean.MsgUserItem;
import com.sollenia.marriage.bean.OnlineMarryUserDetailInfo;

import io.rong.imlib.model.Message;

import java.util.List;

public interface IMService extends BaseService {
    public void init();
    public void connect(String token);
    public void logout();
    public IMServiceObserver getObserver();
    public void sendMessage(Message message);
    public void loadUserInfo(String userId, OnUserListListener listener);
    public void loadUserInfos(List<String> userIds, OnUserListListener listener);
    public OnlineMarryUserDetailInfo getUserInfo(String userId);
    public MsgUserItem getMsgUserItem(String userId);
    public boolean isConnected();
}
