package org.lanvedor.myhealth.notification;

import android.os.Parcelable;

import epic.mychart.springboard.MainActivity;

/**
 * Notification raised by the app itself; it can always navigate to MainActivity and always shows a
 * banner.
 */
public class MyHealthLocalNotification extends MyHealthNotification {
    public static final Parcelable.Creator<?> CREATOR = new NotificationParcelCreator<>(MyHealthLocalNotification.class);

    /**
     * Default constructor.
     */
    public MyHealthLocalNotification() {
        super();
    }

    public MyHealthLocalNotification(String title, String message) {
        // this() runs the parent's no-argument setup before title and message are set.
        this();
        this.title = title;
        this.message = message;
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

    /**
     * Gets has navigation activity.
     *
     * @return the has navigation activity
     */
    @Override
    public boolean canNavigate() {
        return true;
    }

    @Override
    public boolean shouldShowBanner() {
        return true;
    }

}
