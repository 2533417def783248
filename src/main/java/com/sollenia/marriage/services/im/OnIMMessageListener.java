/*
 * Callback set for IM events: unread count changes, send results, errors, a completed connection,
 * connection status changes, and received messages with a count.
 */
package com.sollenia.marriage.services.im;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

public interface OnIMMessageListener {
    public void onUnreadCountChanged(int count);
    public void onSent(Message message, RongIM.SentMessageErrorCode errorCode);
    public void onError(RongIMClient.ErrorCode errorCode);
    public void onConnected(String userId);
    public void onConnectionStatusChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus);
    public void onReceived(Message message, int left);
}
