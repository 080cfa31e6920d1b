/*
 * Remote notification that, when opened, takes the user to the documents screen inside
 * MainActivity; its CREATOR rebuilds it from a parcel.
 */
package org.lanvedor.myhealth.notification;

import android.os.Bundle;
import android.os.Parcelable;

import epic.mychart.android.library.R;
import epic.mychart.springboard.MainActivity;

/**
 * The type My health documents notification.
 */
public class MyHealthDocumentsNotification extends MyHealthRemoteNotification {
    public static Parcelable.Creator<?> CREATOR = new NotificationParcelCreator<MyHealthDocumentsNotification>(MyHealthDocumentsNotification.class);

    MyHealthDocumentsNotification() {
        super();
    }

    /**
     * Hands the push payload extras to the superclass; this class reads no extra fields of its
     * own.
     */
    MyHealthDocumentsNotification(Bundle extras) {
        super(extras);
    }

    @Override
    public Class<?> getNavigationActivityClass() {
        return MainActivity.class;
    }

    @Override
    public int getNavigationDestinationId() {
        return R.id.documentsFragment;
    }
}
