package org.lanvedor.myhealth.notification;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.lang.reflect.Array;

/**
 * Unparcels any notification subclass by reflection, so each subclass needs a no-argument
 * constructor that is accessible from this package.
 */
class NotificationParcelCreator<T extends MyHealthNotification> implements Parcelable.Creator {

    private Class<T> notificationClass;

    NotificationParcelCreator(Class<T> notificationClass) {
        this.notificationClass = notificationClass;
    }

    @Override
    public T createFromParcel(Parcel source) {
        T notification = null;
        try {
            notification = notificationClass.newInstance();
            notification.setParcel(source);
        } catch (IllegalAccessException | InstantiationException e) {
            Log.d("NOTIFICATION_PARCEL", "Could not create MyHealthNotification class.");
        }
        return notification;
    }

    @Override
    public T[] newArray(int size) {
        // Creates a real array of the subclass type, so the cast to T[] holds at runtime.
        return (T[]) Array.newInstance(notificationClass,size);
    }
}
