/*
 * Procedures notification, built by createMyHealthNotification for screen link 12, that sends the
 * user to the procedures destination through MainActivity; canNavigate and the banner come from
 * MyHealthRemoteNotification.
 */
package org.lanvedor.myhealth.notification;

import android.os.Bundle;
import android.os.Parcelable;

import epic.mychart.android.library.R;
import epic.mychart.springboard.MainActivity;

public class MyHealthProceduresNotification extends MyHealthRemoteNotification {

    public static Parcelable.Creator<?> CREATOR = new NotificationParcelCreator<>(MyHealthProceduresNotification.class);

    MyHealthProceduresNotification() {
        super();
    }

    MyHealthProceduresNotification(Bundle extras) {
        super(extras);
    }

    @Override
    public Class<?> getNavigationActivityClass() {
        return MainActivity.class;
    }

    /**
     * navigateToAction uses this id only while it is above zero, and returns without navigating if
     * the Records menu section has no item for it.
     */
    @Override
    public int getNavigationDestinationId() {
        return R.id.proceduresFragment;
    }
}
