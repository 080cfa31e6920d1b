package org.lanvedor.myhealth.notification;

import android.os.Bundle;
import android.os.Parcelable;

import epic.mychart.android.library.R;
import epic.mychart.springboard.MainActivity;

public class MyHealthMessageNotification extends MyHealthRemoteNotification {
    /**
     * Static CREATOR lets Android rebuild this exact subclass from a Parcel rather than as the
     * parent type.
     */
    public static Parcelable.Creator<?> CREATOR = new NotificationParcelCreator<MyHealthMessageNotification>(MyHealthMessageNotification.class);

    /**
     * Default constructor.
     */
    MyHealthMessageNotification() {
        super();
    }

    /**
     * Instantiates a new My health message notification.
     *
     * @param extras the extras
     */
    MyHealthMessageNotification(Bundle extras) {
        super(extras);
    }

    /**
     * Gets navigation activity class.
     *
     * @return the navigation activity class
     */
    @Override
    public Class<?> getNavigationActivityClass() {
        return MainActivity.class;
    }

    @Override
    public int getNavigationDestinationId() {
        // Navigation lands on the messages tab bar destination inside MainActivity.
        return R.id.messagesTabBarFragment;
    }

}
