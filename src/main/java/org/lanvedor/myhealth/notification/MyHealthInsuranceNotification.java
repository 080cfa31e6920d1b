package org.lanvedor.myhealth.notification;

import android.os.Bundle;
import android.os.Parcelable;

import epic.mychart.android.library.R;
import epic.mychart.springboard.MainActivity;

/**
 * The type My health insurance notification.
 */
public class MyHealthInsuranceNotification extends MyHealthRemoteNotification {
    /**
     * Static CREATOR lets Android rebuild this exact subclass from a Parcel rather than as the
     * parent type.
     */
    public static Parcelable.Creator<?> CREATOR = new NotificationParcelCreator<MyHealthInsuranceNotification>(MyHealthInsuranceNotification.class);

    /**
     * Instantiates a new My health insurance notification.
     */
    MyHealthInsuranceNotification() {
        super();
    }

    /**
     * Instantiates a new My health insurance notification.
     *
     * @param extras the extras
     */
    MyHealthInsuranceNotification(Bundle extras) {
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
       // Navigation lands on the insurance landing graph inside MainActivity.
       return R.id.insurance_landing_nav_graph;
    }

}
