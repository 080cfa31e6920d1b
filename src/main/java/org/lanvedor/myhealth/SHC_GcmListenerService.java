/*
 * Handles each incoming push message by building a notification from its data bundle and showing
 * it; a message that yields no notification is dropped.
 */
package org.lanvedor.myhealth;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

import org.lanvedor.myhealth.notification.MyHealthNotification;

public class SHC_GcmListenerService extends GcmListenerService {

    private static final String TAG = "SHC_GcmListenerService";

    public SHC_GcmListenerService() { }

    @Override
    public void onMessageReceived(String from, Bundle data)
    {
        final MyHealthNotification notification = MyHealthNotification.createMyHealthNotification(data);

        // A null result means this message shows nothing.
        if (notification != null) {
            notification.show(this);
        }
    }
}
