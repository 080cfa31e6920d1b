/*
 * Waitlist notification, built for screen link 6, that navigates to the appointments navigation
 * graph.
 */
package org.lanvedor.myhealth.notification;

import android.os.Bundle;
import android.os.Parcelable;

import epic.mychart.android.library.R;
import epic.mychart.springboard.MainActivity;

public class MyHealthWaitlistNotification extends MyHealthRemoteNotification {
    public static Parcelable.Creator<?> CREATOR = new NotificationParcelCreator<>(MyHealthWaitlistNotification.class);

    MyHealthWaitlistNotification(Bundle extras) {super(extras);
    }

    public MyHealthWaitlistNotification() { super(); }

    @Override
    public Class<?> getNavigationActivityClass() {
        return MainActivity.class;
    }

    /**
     * The id names a navigation graph, not a single fragment, and navigateToAction still requires
     * a matching Records menu item before starting MainActivity.
     */
    @Override
    public int getNavigationDestinationId() {
        return R.id.appointments_nav_graph;
    }
}
