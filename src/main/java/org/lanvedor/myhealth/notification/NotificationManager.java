package org.lanvedor.myhealth.notification;

import android.content.Context;
import android.content.Intent;

/**
 * This class is used to centralize handling of remote notifications. A notification carried by an
 * intent, either as launch extras or as a parcel, is stored as pending via
 * #setPendingNotificationfromIntent and used in the completion of the application
 * initialization -> #handleNotification
 */
public class NotificationManager {
    public final static String TAG = "SHCNotificationManager";
    private static NotificationManager notificationManager = null;
    private static final String notificationIntentAction = "org.taltara.myhealth.LAUNCH";
    private MyHealthNotification pendingNotification;

    private NotificationManager() {
    }

    /**
     * Singleton
     *
     * @return notificationManager
     */
    public static NotificationManager getInstance() {
        if (notificationManager == null) {
            notificationManager = new NotificationManager();
        }

        return notificationManager;
    }

    /**
     * Takes the given intent and converts it to a notification, which is stored as pending
     * if it is pendable.
     */
    public void setPendingNotificationfromIntent(final Context context, Intent intent) {
        // Check if this notification is a Remote Notification Intent.
        IntentNotificationPayloadType notificationIntentType = getNotificationPayloadType(intent);

        // A launch-action intent is rebuilt from its extras, which also saves it. Any other intent
        // counts only if it carries a parcelled notification.
        MyHealthNotification notification;
        switch (notificationIntentType) {
            case BUNDLE:
                notification = MyHealthNotification.createMyHealthNotification(intent.getExtras());
                break;
            case PARCEL:
                // A parcelled notification keeps its pendable flag, so one that has already
                // navigated is not queued again.
                notification = intent.getParcelableExtra(MyHealthNotification.EXTRAS_NOTIFICATION_KEY);
                break;
            default:
                notification = null;
        }

        // A null result, from an unknown screen link or a missing payload, leaves any earlier
        // pending notification in place.
        if (notification != null && notification.isPendable()) {
            pendingNotification = notification;
        }
    }

    /**
     * Navigates to the action of the pending notification, if it can navigate, and clears it.
     * */
    public void handleNotification(final Context context) {
        // Has a notification been identified to be on pending?  If so tries to progress to the
        // appropriate point in the app.
        if (pendingNotification != null) {
            // Cleared even when it cannot navigate, so each pending notification is acted on at
            // most once.
            if(pendingNotification.canNavigate()) pendingNotification.navigateToAction(context);
            pendingNotification = null;
        }
    }

    /**
     * Checks if the given Intent has an action or body assigned
     *
     * @param intent
     *         intent that contains the notification in the body or the action
     *
     * @return ActionedIntent type if the notification intent exists
     */
    private IntentNotificationPayloadType getNotificationPayloadType(Intent intent) {
        IntentNotificationPayloadType notificationType = IntentNotificationPayloadType.NONE;

        // The launch action is matched ignoring case, and it takes priority over a parcelled
        // extra.
        if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase(notificationIntentAction)) {
            notificationType = IntentNotificationPayloadType.BUNDLE;
        }

        // The parcel check is reached only when the action did not match.
        if(notificationType == IntentNotificationPayloadType.NONE){
            if(intent != null && intent.getParcelableExtra(MyHealthNotification.EXTRAS_NOTIFICATION_KEY) != null){
                notificationType = IntentNotificationPayloadType.PARCEL;
            }
        }

        return notificationType;
    }
}
