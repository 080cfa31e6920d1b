package org.lanvedor.myhealth.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import epic.mychart.springboard.MainActivity;

import java.io.Serializable;

import org.lanvedor.myhealth.menu.SHCMenuInitializer;
import org.lanvedor.myhealth.menu.SHCPostLoginMenu;
import org.lanvedor.myhealth.model.MyHealthDebugLog;
import org.lanvedor.myhealth.notificationdisplay.SHCDisplayNotification;

/**
 * Travels between components as a Parcelable and is written to disk by Java serialization, so a
 * new field must be added to both writeToParcel and setParcel and must itself be serializable.
 */
public class MyHealthNotification implements Parcelable, Serializable, Comparable<MyHealthNotification> {
    public final static String EXTRAS_NOTIFICATION_KEY = "MyHealthNotification";
    private static final String TITLE_KEY = "title";
    private static final String MESSAGE_KEY = "body";
    private static final String SCREEN_LINK_KEY = "screenLink";
    private static final String LOG_TAG = "NOTIFICATION";

    /**
     * Rebuilds instances through the no-argument constructor and then setParcel; a subclass that
     * parcels extra fields declares its own CREATOR.
     */
    public static final Parcelable.Creator<?> CREATOR = new NotificationParcelCreator<>(MyHealthNotification.class);

    protected String message;
    protected String title;
    String bigText;
    String bigTextTitle;
    private int screenLink;
    private boolean pendable = true;

    private NotificationDeliveryType deliveryType;

    private enum NotificationDeliveryType {
        SILENT, USERTAPPED, FOREGROUND
    }

    /**
     * Creates a notification of the type given by the screen link in the specified bundle and saves it;
     * returns null if the screen link is not a known notification type.
     */
    public static MyHealthNotification createMyHealthNotification(Bundle extras) {
        // A null bundle, a missing key or a non-numeric link all peek as 0, which still yields a
        // plain MyHealthNotification rather than null.
        int notificationType = MyHealthNotification.peekScreenLink(extras);
        MyHealthDebugLog.getInstance().debugNotification("Notification received ScreenLink: " + notificationType);

        MyHealthNotification notification;
        switch (notificationType) {
            case 0:
                notification = new MyHealthNotification(extras);
                break;
            case 1:
                notification = new MyHealthMessageNotification(extras);
                break;
            case 2:
                notification = new MyHealthTestResultsNotification(extras);
                break;
            case 3:
                notification = new MyHealthBillingNotification(extras);
                break;
            // Screen links 4 and 5 both give an appointment notification; NotificationStore only
            // keeps those with 5.
            case 4:
            case 5:
                notification = new MyHealthAppointmentNotification(extras);
                MyHealthDebugLog.getInstance().debugNotification("Received Appointment Notification : " + notification.toString());
                break;
            case 6:
                notification = new MyHealthWaitlistNotification(extras);
                break;
            case 7:
                notification = new MyHealthQuestionnairesNotification(extras);
                break;
            case 9:
                notification = new MyHealthInsuranceNotification(extras);
                break;
            case 10:
                notification = new MyHealthDocumentsNotification(extras);
                break;
            case 11:
                notification = new MyHealthCareResourcesNotification(extras);
                break;
            case 12:
                notification = new MyHealthProceduresNotification(extras);
                break;
            // 8, negative values and anything above 12 are unknown here, so null is returned and
            // nothing is saved.
            default:
                notification = null;
                break;
        }
        // save() does nothing in this class; only subclasses that override it persist anything.
        if(notification != null) {
            notification.save();
        }
        return notification;
    }

    MyHealthNotification(Bundle extras) {
        setBundle(extras);
    }


    MyHealthNotification() {
    }

    public String getTitle() {
        String returnTitle = title;
        // Only an empty title falls back to the app name; a null title is returned as null.
        if ("".equalsIgnoreCase(title)) {
            returnTitle = "MyHealth";
        }
        return returnTitle;
    }

    /**
     * Two notifications share a key exactly when their hashCode values match; NotificationStore
     * relies on this to find and replace duplicates.
     */
    public String getKey() {
        return Integer.toString(hashCode());
    }

    public String getBigText() {
        return bigText;
    }

    public String getBigTextTitle() {
        return bigTextTitle;
    }

    public boolean hasBigText() {
        return bigText != null && !bigText.equalsIgnoreCase("");
    }

    /**
     * Fields are set only when the bundle is non-null and the screen link key is present. In that
     * case a missing body or title falls back to default text, and a non-numeric link is stored as 0.
     */
    protected void setBundle(Bundle extras) {
        if (extras != null && extras.containsKey(SCREEN_LINK_KEY)) {
            screenLink = peekScreenLink(extras);
            message = extras.getString(MESSAGE_KEY, "You have a new MyHealth Notification.");
            title = extras.getString(TITLE_KEY, "MyHealth");
        }
    }

    /**
     * Reads must follow the exact order writeToParcel writes. Subclasses call this first and then
     * read their own fields.
     */
    protected void setParcel(Parcel in) {
        screenLink = in.readInt();
        message = in.readString();
        title = in.readString();
        pendable = in.readInt() != 0;
        bigText = in.readString();
        bigTextTitle = in.readString();
    }

    /**
     * Broadcasts the notification to active listeners; if none receives it, shows it in the background.
     * Can be overridden to adjust the behavior of displaying
     * @param context - Application context, used when displaying preformatted notification
     */
    public void show(Context context) {
        // Let's ask any listeners if they are active to show the notification.
        Intent notificationIntent = new Intent();
        // The cast selects the Parcelable overload of putExtra, since this class is also
        // Serializable.
        notificationIntent.putExtra(EXTRAS_NOTIFICATION_KEY, (Parcelable) this);
        notificationIntent.setAction("org.taltara.myhealth.notification");

        // sendBroadcast returns false when no receiver is registered for this action, and that
        // triggers the background display.
        boolean sentSuccessfully = LocalBroadcastManager.getInstance(context).sendBroadcast(notificationIntent);

        if (!sentSuccessfully) {
            // No active listeners so display the notification in the notification center.
            this.showInBackground(context);
        }
    }

    public void showInForeground(Context context) {
        SHCDisplayNotification.getInstance().showForegroundNotification(context, this);
    }

    public void showInBackground(Context context) {
        SHCDisplayNotification.getInstance().showBackgroundNotification(context, this);
    }

    public NotificationDeliveryType getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(NotificationDeliveryType deliveryType) {
        this.deliveryType = deliveryType;
    }

    boolean isPendable() {
        return pendable;
    }

    public boolean isStale() { return false; }

    public void save() { }

    public void remove() { }

    /**
     * Indicates whether or not the actionable items of this notification can be displayed,
     * based on other parameters.
     */
    public boolean canNavigate() {
        return false;
    }

    final void navigateToAction(Context context) {
        // Cleared before parcelling, so the copy in the intent is not taken as pending again when
        // the activity receives it.
        pendable = false;

        Intent intent;
        // A positive destination id routes through MainActivity's navigation graph. If the Records
        // menu section has no item for that id, nothing is launched.
        if (getNavigationDestinationId() > 0) {
            if (SHCPostLoginMenu.getInstance().getSection(SHCMenuInitializer.MenuSectionID.Records.ordinal())
                    .getItemByNavDestinationId(getNavigationDestinationId()) == null) {
                return;
            }
            intent = new Intent(context, MainActivity.class);
            intent.setAction("org.lanvedor.myhealth.action_navigation_to_destination");
            intent.putExtra("navDestinationId", getNavigationDestinationId());
        } else {
            // With no destination id, the activity class chosen by the subclass is started
            // directly.
            intent = new Intent(context, getNavigationActivityClass());
        }
        intent.putExtra(EXTRAS_NOTIFICATION_KEY, (Parcelable) this);
        // CLEAR_TOP together with SINGLE_TOP reuses a running instance of the target activity
        // instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        context.startActivity(intent);
    }

    public Class<?> getNavigationActivityClass() {
        return MainActivity.class;
    }

    /**
     * Indicates the destination id in our navigation graph
     * @return The ID of the destination in our navigation graph
     */
    protected int getNavigationDestinationId() {
        return 0;
    }

    public boolean shouldShowBanner() {
        return true;
    }

    /**
     * If the SCREEN_LINK_KEY is in the bundle return that value as an integer otherwise return 0.
     *
     * @param extras - bundle to peek into
     * @return the value associated with the key SCREEN_LINK_KEY or 0 if the key isn't in the bundle.
     */
    private static int peekScreenLink(Bundle extras) {
        int screenLink = 0;
        if (null != extras) {
            try {
                screenLink = Integer.parseInt(extras.getString(SCREEN_LINK_KEY, "0"));
            } catch (NumberFormatException e) {
                Log.d(LOG_TAG, "Bundle contains no valid screenLink, notification not created.");
            }
        }

        return screenLink;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match setParcel. The boolean goes out as 1 or 0 because it is read back
        // with readInt.
        dest.writeInt(screenLink);
        dest.writeString(message);
        dest.writeString(title);
        dest.writeInt(pendable ? 1 : 0);
        dest.writeString(bigText);
        dest.writeString(bigTextTitle);
    }

    @Override
    public int compareTo(MyHealthNotification a) {
        // Every pair compares equal, so a stable sort leaves notifications in their existing
        // order.
        return 0;
    }

    public String getMessage() {
        return this.message;
    }

    public int getScreenLink() {
        return this.screenLink;
    }

    public void setBigText(String bigText) {
        this.bigText = bigText;
    }

    public void setBigTextTitle(String bigTextTitle) {
        this.bigTextTitle = bigTextTitle;
    }

    @Override
    public String toString() {
        return " Title: " + title + " Message: " + message + " BigText: " + bigText + "\n";
    }
}
