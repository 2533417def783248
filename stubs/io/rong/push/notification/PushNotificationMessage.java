// Stand-in for RongCloud IM written for this project: what a push notification tells of a message.
package io.rong.push.notification;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.model.Conversation;

/**
 * All fields are final and set once by the constructor in this stub, while RongCloud's
 * PushNotificationMessage has setters and more fields, such as the push title and the sender's
 * portrait.
 */
public class PushNotificationMessage implements Parcelable {
    private final String pushId;
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String senderId;
    private final String senderName;
    private final String objectName;
    private final String pushContent;
    private final String extra;

    public PushNotificationMessage(String pushId, Conversation.ConversationType conversationType, String targetId,
                                   String senderId, String senderName, String objectName, String pushContent, String extra) {
        this.pushId = pushId;
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.senderId = senderId;
        this.senderName = senderName;
        this.objectName = objectName;
        this.pushContent = pushContent;
        this.extra = extra;
    }

    public String getPushId() {
        return pushId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getPushContent() {
        return pushContent;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pushId);
        dest.writeInt(conversationType == null ? -1 : conversationType.ordinal());
        dest.writeString(targetId);
        dest.writeString(senderId);
        dest.writeString(senderName);
        dest.writeString(objectName);
        dest.writeString(pushContent);
        dest.writeString(extra);
    }

    public static final Creator<PushNotificationMessage> CREATOR = new Creator<PushNotificationMessage>() {
        @Override
        public PushNotificationMessage createFromParcel(Parcel in) {
            String pushId = in.readString();
            int type = in.readInt();
            return new PushNotificationMessage(pushId, type < 0 ? null : Conversation.ConversationType.values()[type],
                    in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public PushNotificationMessage[] newArray(int size) {
            return new PushNotificationMessage[size];
        }
    };
}
