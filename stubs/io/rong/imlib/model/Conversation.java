// Stand-in for RongCloud IM written for this project: one conversation (type and target) with its
// unread count, pinned and notification status and latest message.
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        /**
         * These numbers differ from RongCloud's, where GROUP is 3, SYSTEM 6, APP_PUBLIC_SERVICE 7
         * and PUBLIC_SERVICE 8, and where DISCUSSION, CHATROOM and CUSTOMER_SERVICE also exist; so
         * a stored value of 3 becomes SYSTEM in this stub but GROUP in RongCloud.
         */
        PRIVATE(1, "private"),
        GROUP(2, "group"),
        SYSTEM(3, "system"),
        APP_PUBLIC_SERVICE(4, "app_public_service"),
        PUBLIC_SERVICE(5, "public_service");

        private final int value;
        private final String name;

        ConversationType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        public static ConversationType fromValue(int value) {
            for (ConversationType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return PRIVATE;
        }

        public static ConversationType fromName(String name) {
            for (ConversationType type : values()) {
                if (type.name.equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum ConversationNotificationStatus {
        DO_NOT_DISTURB,
        NOTIFY
    }

    private final ConversationType conversationType;
    private final String targetId;
    private int unreadMessageCount;
    private boolean top;
    private ConversationNotificationStatus notificationStatus = ConversationNotificationStatus.NOTIFY;
    private Message latestMessage;

    public Conversation(ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public ConversationNotificationStatus getNotificationStatus() {
        return notificationStatus;
    }

    public void setNotificationStatus(ConversationNotificationStatus notificationStatus) {
        this.notificationStatus = notificationStatus;
    }

    /** The newest stored message, or null. */
    public Message getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(Message latestMessage) {
        this.latestMessage = latestMessage;
    }

    /** Time of the latest message, 0 without one. */
    public long getSentTime() {
        return latestMessage == null ? 0 : latestMessage.getSentTime();
    }
}
