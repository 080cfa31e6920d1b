package org.lanvedor.myhealth.notificationdisplay;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import epic.mychart.android.library.R;
import epic.mychart.springboard.MainActivity;

import org.lanvedor.myhealth.notification.MyHealthNotification;

/**
 * Holds available methods for displaying notifications to the user.
 */
public abstract class SHCDisplayNotification
{
    /**
     * Lazily created on the first call to getInstance(), then reused for every later call.
     */
    private static SHCDisplayNotification displayNotificationInstance = null;

    /**
     * Always hands out an SHCHeadsUpNotification. Callers get the same object each time.
     */
    public static SHCDisplayNotification getInstance()
    {
        if (displayNotificationInstance == null)
        {
            displayNotificationInstance = new SHCHeadsUpNotification();
        }

        return displayNotificationInstance;
    }

    /**
     * appNotificationEnabled reads this channel id too. A different id means a separate channel,
     * so importance the user set on the old channel would no longer be read.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "notification_channel_id";
    private static final String NOTIFICATION_CHANNEL_NAME = "Notifications";

    /**
     * A foreground notification will display the notification, on top of the app, if it is
     * currently focused
     */
    public abstract void showForegroundNotification(Context context, MyHealthNotification message);

    /**
     * Posts the notification to the notification drawer of the device for the specified context of
     * the notification.
     *
     * If the context is not already defined, use {@link android.app.Activity#getApplicationContext()}
     */
    public void showBackgroundNotification(Context context, MyHealthNotification message)
    {
        // Build the notification without any intents and get the system's notification manager.
        Notification notification = buildNotification(context, message);
        // The notification id, and the PendingIntent request code below, are both
        // message.hashCode(). Two messages with equal hashes replace each other's drawer entry.
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Create an intent for the notification to pass to the app (reopen the app), and bind it to the notification.
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // The message must implement Parcelable, or this cast throws ClassCastException.
        notificationIntent.putExtra("MyHealthNotification", (Parcelable) message);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT with a shared request code means a later message with the same
        // hashCode overwrites the extras of the earlier pending intent. FLAG_IMMUTABLE keeps the
        // receiver from altering it.
        PendingIntent pendingContentIntent =
                PendingIntent.getActivity(
                        context,
                        message.hashCode(),
                        notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Set on the built object because buildNotification attaches no intent. The foreground
        // path therefore posts notifications that open nothing when tapped.
        notification.contentIntent = pendingContentIntent;

        // Display the notification.
        notificationManager.notify(message.hashCode(), notification);
    }

    /**
     * Generates the basic setup for a notification. This includes the notification channel.
     */
    Notification buildNotification(Context context, MyHealthNotification message)
    {
        // The builder starts without a channel. The channel id is set after the channel is created
        // below.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder
                .setSmallIcon(R.drawable.launchericon)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setColor(ContextCompat.getColor(context, R.color.shcRed))
                .setContentTitle(message.getTitle())
                .setContentText(message.getMessage());
        // A BigTextStyle is applied even when the message has no big text. In that case it carries
        // no text or title of its own.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        if (message.hasBigText())
        {
            bigTextStyle.bigText(message.getBigText());
            // The expanded title is only overridden when one is given. Otherwise the normal
            // content title is shown.
            if (message.getBigTextTitle() != null)
            {
                bigTextStyle.setBigContentTitle(message.getBigTextTitle());
            }
        }
        notificationBuilder.setStyle(bigTextStyle);

        // Build the notification channel and register it with the system's notification manager.
        NotificationChannel channel = new NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                NOTIFICATION_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
        );
        notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // NotificationChannel requires API 26 or above. Re-creating an existing channel here does
        // not reset importance the user has changed, so calling this on every build is harmless.
        notificationManager.createNotificationChannel(channel);

        return notificationBuilder.build();
    }

    /**
     * Checks whether the app currently is allowed to post notifications, both on the app level and
     * for the app's notification channel.
     */
    public static boolean appNotificationEnabled(Context context)
    {
        // A missing manager is treated as notifications disabled.
        NotificationManager notificationManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        if (notificationManager == null)
        {
            // Not expected to happen, return as disabled.
            return false;
        }

        // Check if notifications are enabled on the app level.
        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
        boolean isNotificationEnabled = notificationManager.areNotificationsEnabled();
        // The channel is null until buildNotification has run once. Until then, only the app-level
        // switch decides.
        if (notificationChannel != null)
        {
            // IMPORTANCE_NONE means the user has blocked this channel.
            isNotificationEnabled = isNotificationEnabled && notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }

        return isNotificationEnabled;
    }
}
