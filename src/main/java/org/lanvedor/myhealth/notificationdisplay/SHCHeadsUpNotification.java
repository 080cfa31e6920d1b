package org.lanvedor.myhealth.notificationdisplay;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.lanvedor.myhealth.notification.MyHealthNotification;

/**
 * Heads-up notifications.
 * These notifications only show when the app is in focus and are removed after 5 seconds.
 */
class SHCHeadsUpNotification extends SHCDisplayNotification
{
    /**
     * A foreground notification will display the notification, in a floating banner of the device,
     * if the app is focused.
     */
    @Override
    public void showForegroundNotification(Context context, MyHealthNotification message)
    {
        // Build the notification without any intents.
        Notification notification = this.buildNotification(context, message);
        // Uses the same hashCode id as the background path, so this banner replaces any drawer
        // entry for an equal message.
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Display the notification as a heads up banner.
        notificationManager.notify(message.hashCode(), notification);

        // There is no setTimeout for heads up notification, so we will dismiss the notification after 5 seconds.
        Handler handler = new Handler(Looper.myLooper());
        // Looper.myLooper() is null on a thread without a Looper, and the Handler then fails. Call
        // this on a Looper thread such as the main thread.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Cancels by id after 5000 ms. A background notification posted meanwhile with the
                // same hashCode is removed as well.
                notificationManager.cancel(message.hashCode());
            }

        }, 5000);
    }
}
