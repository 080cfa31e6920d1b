package org.lanvedor.myhealth;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.lanvedor.myhealth.notification.MyHealthNotification;
import org.lanvedor.myhealth.utilities.SHCDeviceRegistration;

/**
 * This class is our subclass of the Firebase Cloud Messaging Service class so that we can
 * receive push notifications and display them to the user.
 **/
public class SHC_FcmListenerService extends FirebaseMessagingService
{
    private static final String TAG = "SHC_FcmListenerService";

    /**
     * This method is how we get the information from the actual push notification.
     * We use this to create a notification to display to the user.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Extras can be null when the message carries no data; the notification is built from this
        // bundle, and a missing bundle is only logged.
        Bundle bundle = message.toIntent().getExtras();
        if (bundle != null) {
            MyHealthNotification myHealthNotification = MyHealthNotification.createMyHealthNotification(bundle);

            // If myHealthNotification is null, it means that it could not be created properly.
            if (myHealthNotification != null) {
                // A null notification means it could not be built from the bundle, so nothing is
                // shown and a warning is logged.
                myHealthNotification.show(this);
            } else {
                Log.w(TAG, "Cannot show notification, unexpected screen link number?");
            }
        } else {
            Log.w(TAG, "Unexpected null bundle.");
        }
    }

    /**
     * This is called when the Token associated with the Firebase Cloud Messaging
     * service is refreshed.
     **/
    @Override
    public void onNewToken(String refreshedToken) {
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        // Each refreshed token replaces the one stored in the device registration singleton.
        SHCDeviceRegistration.getInstance().setSHCGCMToken(refreshedToken);
    }
}
