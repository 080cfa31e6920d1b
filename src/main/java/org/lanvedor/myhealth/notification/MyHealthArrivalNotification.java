/*
 * Builds a local notification that greets the user on arrival at a facility and can carry the
 * appointment notification it relates to. The facility constructor fills the inherited title,
 * message and big-text fields, and opening the notification leads to MainActivity at the
 * appointments navigation graph. writeToParcel writes the superclass fields before the nested
 * appointment, and setParcel reads them back in that same order, so the two methods must change
 * together.
 */
package org.lanvedor.myhealth.notification;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.R;
import epic.mychart.springboard.MainActivity;

public class MyHealthArrivalNotification extends MyHealthLocalNotification {
    public static final Parcelable.Creator<?> CREATOR = new NotificationParcelCreator<MyHealthArrivalNotification>(MyHealthArrivalNotification.class);

    private MyHealthAppointmentNotification myHealthAppointmentNotification;
    public MyHealthArrivalNotification(){
        super();
    }

    public MyHealthArrivalNotification(String facilityName) {
        this();
        //Setup parent fields
        title = "Welcome to " + facilityName;
        message = "Please eCheck-in or visit the front desk.";
        bigTextTitle = "MyHealth";
        // bigText reuses title, so title must be assigned first; for facility "North Clinic" it
        // begins with a blank line, then "Welcome to North Clinic".
        bigText = "\n" + title + "\n\nPlease eCheck-in using the MyHealth App, or visit the front desk.";
    }

    /**
     * Sets parcel.
     *
     * @param in the in
     */
    @Override
    protected void setParcel(Parcel in) {
        super.setParcel(in);

        // The appointment class's loader lets the nested parcelable be rebuilt; a null written by
        // writeToParcel comes back as null.
        myHealthAppointmentNotification = in.readParcelable(MyHealthAppointmentNotification.class.getClassLoader());
    }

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
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // The nested appointment stays null unless setMyHealthAppointmentNotification was called,
        // and writeParcelable writes that null as well.
        out.writeParcelable(myHealthAppointmentNotification, 0);
    }

    /**
     * Gets health appointment notification.
     *
     * @return the health appointment notification
     */
    public MyHealthAppointmentNotification getMyHealthAppointmentNotification() {
        return myHealthAppointmentNotification;
    }

    @Override
    public int getNavigationDestinationId() {
        return R.id.appointments_nav_graph;
    }

    /**
     * Sets health appointment notification.
     *
     * @param myHealthAppointmentNotification the health appointment notification
     */
    public void setMyHealthAppointmentNotification(MyHealthAppointmentNotification myHealthAppointmentNotification) {
        // Stores the caller's object itself, so later changes to it show through this
        // notification.
        this.myHealthAppointmentNotification = myHealthAppointmentNotification;
    }


}
