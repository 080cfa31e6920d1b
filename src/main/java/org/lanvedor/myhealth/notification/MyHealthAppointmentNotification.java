package org.lanvedor.myhealth.notification;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.R;
import epic.mychart.springboard.MainActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyHealthAppointmentNotification extends MyHealthRemoteNotification {
    /**
     * Static CREATOR lets Android rebuild this exact subclass from a Parcel.
     */
    public static Parcelable.Creator<?> CREATOR = new NotificationParcelCreator<MyHealthAppointmentNotification>(MyHealthAppointmentNotification.class);

    /**
     * Minutes past the appointment start after which the notification counts as stale.
     */
    private final static int MYHEALTH_APPOINTMENT_STALE_MINUTES = 30;

    private String csn;
    private String securityTicket;
    private String departmentId;
    private String appointmentTime;
    private String environment;

    private Date appointmentDateObject;
    /**
     * MyHealthAppointmentNotification can be created manually like other MyHealth Notifications
     */
    MyHealthAppointmentNotification() {
        super();
        //Default Constructor
    }

    /**
     * Generate MyHealthAppointmentNotification from payload data
     *
     * @param extras PUSH Notification extras
     */
    MyHealthAppointmentNotification(Bundle extras) {
        super(extras);

        //Construct the appointment object with values from bundle
        csn = extras.getString("csn");
        // The payload key is ticket, not securityTicket; an absent key leaves its field null.
        securityTicket = extras.getString("ticket");
        departmentId = extras.getString("departmentId");
        // Goes through the setter so the parsed date object is filled as well.
        setAppointmentTime(extras.getString("appointmentTime"));
        environment = extras.getString("env");
    }


    /**
     * Sets parcel.
     *
     * @param in the in
     */
    @Override
    protected void setParcel(Parcel in) {
        super.setParcel(in);

        // Read order must match writeToParcel: the parent's fields, then csn, ticket, department
        // id, appointment time, environment.
        csn = in.readString();
        securityTicket = in.readString();
        departmentId = in.readString();
        setAppointmentTime(in.readString());
        environment = in.readString();
    }

    /**
     * let remote notification decide if stale based on date and a few minutes
     * @return true if the notification is stale or has no appointment date
     */
    @Override
    public boolean isStale(){
        boolean isStale = super.isStale();
        Date appointmentDate = getAppointmentDateObject();
        if(appointmentDate != null) {
            // Positive once the appointment has started; 45 minutes after the start gives
            // 2,700,000 ms, which is 45 minutes, so stale. Before the start it is negative and
            // never stale by time.
            Long milliSecondToAppointmentTime = System.currentTimeMillis() - appointmentDate.getTime();
            // Integer division truncates, so 29 minutes 59 seconds counts as 29 and is not yet
            // stale.
            boolean stale = milliSecondToAppointmentTime/(1000*60) >= MYHEALTH_APPOINTMENT_STALE_MINUTES;
            // Non-short-circuit OR, so staleness from the parent also counts.
            return isStale | stale;
        } else {
            // Without a parsed appointment date the notification is always stale.
            return true;
        }
    }


    /**
     * Sets appointment time.
     *
     * @param appointmentTime the appointment time
     */
    private void setAppointmentTime(String appointmentTime) {
        //Parse into date object for Appointment List
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
        // A null or unparseable time string leaves the date null, which makes isStale return true;
        // parsing uses the default time zone for text without a zone.
        Date dateObject = null;
        this.appointmentTime = appointmentTime;
        try{
            dateObject = dateFormat.parse(getAppointmentTime());
        } catch (Exception e) {
            // an unparseable time leaves the date object null
        }
        appointmentDateObject = dateObject;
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
     * Write appointment to parcel
     * @param out   MyHealthAppointmentNotification object parcel
     * @param flags Parcel flags
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(csn);
        out.writeString(securityTicket);
        out.writeString(departmentId);
        out.writeString(appointmentTime);
        out.writeString(environment);
    }


    @Override
    public void remove() {
        // Removal and saving go through the shared NotificationStore instance.
        NotificationStore.getInstance().removeNotification(this);
    }

    @Override
    public void save() {
        NotificationStore.getInstance().addNotification(this);
    }

    @Override
    public int compareTo(MyHealthNotification o) {
        Date myAppointDate = this.getAppointmentDateObject();
        Date otherAppointDate = ((MyHealthAppointmentNotification) o).getAppointmentDateObject();
        // Orders by appointment date; both notifications must be appointment notifications with
        // parsed dates.
        return myAppointDate.compareTo(otherAppointDate);
    }

    @Override
    public String toString(){
        // Empty or null fields print as N/A; the output includes the security ticket.
        return " Timestamp: " + getValue(getFormattedDate(appointmentDateObject)) + " Dept: " + getValue(departmentId) + " Env: " + getValue(environment) + " CSN: " + getValue(csn) + " Ticket: " + getValue(securityTicket);
    }

    private String getValue(String text) {
        if (text == null || text.equals("")) {
            return "N/A";
        }
        return text;
    }

    private String getFormattedDate(Date timestamp) {
        if(timestamp != null) {
            // The hour stays on the 24-hour clock and AM or PM is appended from it, so 14:30
            // prints as 14:30 PM and 09:05 as 09:05 AM.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
            SimpleDateFormat formatter = new SimpleDateFormat("HH");
            String dateRepresentation = formatter.format(timestamp);

            String timeStamp = sdf.format(timestamp);
            int hour = Integer.parseInt(dateRepresentation);

            if (hour >= 12) {
                timeStamp += " PM";
            } else {
                timeStamp += " AM";
            }
            return timeStamp;
        }else {
            return null;
        }
    }

    public Date getAppointmentDateObject() {
        return appointmentDateObject;
    }

    public String getAppointmentTime() {
        return appointmentTime;
    }

    /**
     * Gets csn.
     *
     * @return the csn
     */
    public String getCSN() {
        return csn;
    }

    /**
     * Gets department id.
     *
     * @return the department id
     */
    public String getDepartmentId() {
        return departmentId;
    }


    /**
     * Gets environment.
     *
     * @return the environment
     */
    public String getEnvironment() {
        return environment;
    }

    /**
     * Gets key.
     *
     * @return the key
     */
    @Override
    public String getKey() {
        // The CSN is the key, so two notifications with the same CSN share one key.
        return csn;
    }


    /**
     * Gets navigation destination id.
     *
     * @return the navigation destination id
     */
    @Override
    public int getNavigationDestinationId() {
        return R.id.appointments_nav_graph;
    }

    /**
     * Gets ticket.
     *
     * @return the ticket
     */
    public String getTicket() {
        return securityTicket;
    }

    public String getSecurityTicket() {
        return securityTicket;
    }
}
