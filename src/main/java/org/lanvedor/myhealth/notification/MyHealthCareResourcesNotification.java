package org.lanvedor.myhealth.notification;

import android.os.Bundle;
import android.os.Parcelable;

import epic.mychart.android.library.R;
import epic.mychart.springboard.MainActivity;

public class MyHealthCareResourcesNotification extends MyHealthRemoteNotification {
    /**
     * Static CREATOR lets Android rebuild this exact subclass from a Parcel rather than as the
     * parent type.
     */
    public static Parcelable.Creator<?> CREATOR = new NotificationParcelCreator<MyHealthCareResourcesNotification>(MyHealthCareResourcesNotification.class);

    /**
     * Default constructor.
     */
    MyHealthCareResourcesNotification() {
        super();
    }

    /**
     * Instantiates a new My health care resources notification.
     *
     * @param extras the extras
     */
    MyHealthCareResourcesNotification(Bundle extras) {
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
        // Navigation lands on the patient education graph inside MainActivity.
        return R.id.patient_education_graph;
    }

}
