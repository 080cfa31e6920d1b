package epic.mychart.utilities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import epic.mychart.android.library.R;

/**
 * Class for generating notifications.
 */
public class NotificationUtil {

    private static final String NOTIFICATION_GEOFENCE_CHANNEL_ID = "wp_build_geofence_notification_channel";

    private NotificationUtil() {

    }

    /**
     * Return a notification for use by a foreground service that is building geofences.
     *
     * @param context Context used to get the channel information from NotificationManager
     * @return A notification, to prevent the system from destroying the geofence building service
     */
    public static Notification getBuildGeofenceNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Callers must handle a null notification.
        if (notificationManager == null) {
            return null;
        }

        NotificationChannel channel = notificationManager.getNotificationChannel(NOTIFICATION_GEOFENCE_CHANNEL_ID);
        // Create the NotificationChannel if it doesn't exist yet
        if (channel == null) {
            String name = context.getString(R.string.wp_geofence_notification_category_name);
            // Once a channel exists, the system keeps its importance. Changing IMPORTANCE_MIN here
            // only affects installs where the channel is being created for the first time.
            int importance = NotificationManager.IMPORTANCE_MIN;
            channel = new NotificationChannel(NOTIFICATION_GEOFENCE_CHANNEL_ID, name, importance);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
        String contentTitle = context.getString(R.string.app_name);
        String contentText = context.getString(R.string.wp_geofence_set_up_title);
        // Must use the same channel ID as above. setOngoing stops the user from dismissing the
        // notification while the service runs.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_GEOFENCE_CHANNEL_ID)
                .setOngoing(true)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(R.drawable.launchericon)
                .setTicker(contentText);
        return notificationBuilder.build();
    }
}
