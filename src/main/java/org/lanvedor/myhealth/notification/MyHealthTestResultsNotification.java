/*
 * Test-results notification, built for screen link 2, that navigates to the test results
 * destination through MainActivity.
 */
package org.lanvedor.myhealth.notification;

import android.os.Bundle;
import android.os.Parcelable;

import epic.mychart.android.library.R;
import epic.mychart.springboard.MainActivity;

public class MyHealthTestResultsNotification extends MyHealthRemoteNotification {
    public static Parcelable.Creator<?> CREATOR = new NotificationParcelCreator<>(MyHealthTestResultsNotification.class);

    MyHealthTestResultsNotification(Bundle extras) {
        super(extras);
    }

    /**
     * NotificationParcelCreator calls this constructor reflectively when a parcel is read back.
     */
    public MyHealthTestResultsNotification() { super(); }
    @Override
    public Class<?> getNavigationActivityClass() {
        return MainActivity.class;
    }

    /**
     * Declared final, so no subclass can send this notification to a different destination.
     */
    @Override
    public final int getNavigationDestinationId() {
        return R.id.testResultsFragment;
    }
}
