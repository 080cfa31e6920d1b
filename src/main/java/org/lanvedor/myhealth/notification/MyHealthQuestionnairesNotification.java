/*
 * Questionnaire notification, built for screen link 7, whose navigation target is the web
 * questionnaires destination; canNavigate and the banner come from MyHealthRemoteNotification.
 */
package org.lanvedor.myhealth.notification;

import android.os.Bundle;
import android.os.Parcelable;

import epic.mychart.android.library.R;
import epic.mychart.springboard.MainActivity;

public class MyHealthQuestionnairesNotification extends MyHealthRemoteNotification {

    /**
     * Unparceling reaches the package-private no-argument constructor below through reflection in
     * NotificationParcelCreator, then refills the fields with setParcel.
     */
    public static Parcelable.Creator<?>CREATOR = new NotificationParcelCreator<>(MyHealthQuestionnairesNotification.class);

    MyHealthQuestionnairesNotification(Bundle extras) {
        super(extras);
    }
    MyHealthQuestionnairesNotification() {
        super();
    }

    @Override
    public Class<?> getNavigationActivityClass() {
        return MainActivity.class;
    }

    @Override
    public int getNavigationDestinationId() {
        return R.id.webQuestionnairesFragment;
    }
}
