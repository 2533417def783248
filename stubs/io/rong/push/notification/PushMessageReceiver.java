// Stand-in for RongCloud IM written for this project: receives the IM client's push broadcasts.
// A subclass declared in the manifest with the two actions below gets each push; when its handler
// returns false, an arrival is shown as a notification, and a click opens the app with
// rong://<package>/conversation/<type>?targetId=…&pushContent=…&pushId=…&extra=….
package io.rong.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import io.rong.push.PushType;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    public static final String ACTION_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";
    public static final String EXTRA_MESSAGE = "message";
    private static final String CHANNEL = "rong_push";

    public abstract boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage message);

    public abstract boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage message);

    @Override
    public void onReceive(Context context, Intent intent) {
        PushNotificationMessage message = intent.getParcelableExtra(EXTRA_MESSAGE);
        if (message == null) {
            return;
        }
        if (ACTION_ARRIVED.equals(intent.getAction())) {
            // The push type is fixed to RONG in this stub, while RongCloud's receiver also reports
            // vendor channels such as HUAWEI or XIAOMI as the push type.
            if (!onNotificationMessageArrived(context, PushType.RONG, message)) {
                notify(context, message);
            }
        } else if (ACTION_CLICKED.equals(intent.getAction())) {
            if (!onNotificationMessageClicked(context, PushType.RONG, message)) {
                open(context, message);
            }
        }
    }

    private void notify(Context context, PushNotificationMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Intent click = new Intent(ACTION_CLICKED);
        click.setClass(context, getClass());
        click.putExtra(EXTRA_MESSAGE, message);
        int id = message.getTargetId() == null ? 0 : message.getTargetId().hashCode();
        PendingIntent pending = PendingIntent.getBroadcast(context, id, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "消息", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_action_chat)
                .setContentTitle(message.getSenderName() != null ? message.getSenderName() : message.getSenderId())
                .setContentText(message.getPushContent())
                .setAutoCancel(true)
                .setContentIntent(pending);
        manager.notify(id, builder.build());
    }

    private void open(Context context, PushNotificationMessage message) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return;
        }
        Uri.Builder uri = Uri.parse("rong://" + context.getPackageName()).buildUpon().appendPath("conversation")
                .appendPath(message.getConversationType() == null ? "private" : message.getConversationType().getName())
                .appendQueryParameter("targetId", message.getTargetId());
        if (message.getPushContent() != null) {
            uri.appendQueryParameter("pushContent", message.getPushContent());
        }
        if (message.getPushId() != null) {
            uri.appendQueryParameter("pushId", message.getPushId());
        }
        if (message.getExtra() != null) {
            uri.appendQueryParameter("extra", message.getExtra());
        }
        intent.setData(uri.build());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
