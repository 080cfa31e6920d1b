/*
 * Singleton that keeps notifications in an in-memory list and persists the whole list with Java
 * serialization to a private app file. The first getInstance loads the file. addNotification
 * accepts only complete upcoming-appointment notifications and either replaces an entry with the
 * same key or appends one. addNotification and removeNotification then prune stale entries and
 * rewrite the file. Read methods filter the appointment notifications, sort them by date and
 * choose the one inside the arrival window. clearInstance drops the singleton, so the next
 * getInstance reloads from disk.
 */
package org.lanvedor.myhealth.notification;

import android.content.Context;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.SHCVersionUtil;
import org.lanvedor.myhealth.model.MyHealthDebugLog;

public class NotificationStore {
    private static NotificationStore instance;
    /**
     * A file name inside the app's private files directory, used for both reads and writes.
     */
    private static String NOTIFICATIONS_STORE_FILE = "notificationsStore";
    private List<MyHealthNotification> myHealthNotifications;

    private NotificationStore() {
        myHealthNotifications = new ArrayList<>();
    }

    /**
     * Any exception, such as the file not existing on the first run, leaves an empty list instead
     * of failing; the cast does not check element types.
     */
    private void loadNotifications() {
        try {
            myHealthNotifications = (List<MyHealthNotification>) retrieveNotifications();
            if (myHealthNotifications != null && myHealthNotifications.size() != 0) {
                String debugMessage = myHealthNotifications.size() + " appointments loaded from saved appointments.";
                MyHealthDebugLog.getInstance().debugArchive(debugMessage);
            }
        } catch (Exception ex) {
            myHealthNotifications = new ArrayList<>();
        }
    }

    /**
     * Stale entries are removed from memory before writing; a write failure is only printed,
     * leaving the in-memory list ahead of the file.
     */
    private void saveNotifications() {
        removeStaleNotifications();
        try {
            storeNotifications(myHealthNotifications);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a new list on each call, so sorting the result never reorders the store itself.
     */
    public List<MyHealthAppointmentNotification> getAppointmentNotifications(){
        List<MyHealthAppointmentNotification> appointmentNotifications = new ArrayList<>();
        for(MyHealthNotification notification : myHealthNotifications){
            if(notification instanceof MyHealthAppointmentNotification){
                appointmentNotifications.add((MyHealthAppointmentNotification)notification);
            }
        }
        return appointmentNotifications;
    }

    @Override
    public String toString() {
        String notifications = "";
        for(MyHealthNotification notification : myHealthNotifications){
            notifications += notification.toString() + "\n";
        }
        return notifications;
    }

    /**
     * The first call also performs the file read on the calling thread.
     */
    public static NotificationStore getInstance() {
        if (instance == null) {
            instance = new NotificationStore();
            instance.loadNotifications();
        }
        return instance;
    }

    /**
     * All three strings must be non-empty and the screen link must be 5; otherwise nothing is
     * stored or saved. A screen link 4 appointment notification is therefore ignored here, even
     * though the factory creates one. Matching is by getKey, the decimal string of hashCode().
     */
    public void addNotification(MyHealthAppointmentNotification notification) {
        String notificationKey = notification.getKey();
        boolean hasCsn = !TextUtils.isEmpty(notification.getCSN());
        boolean hasSecureTicket = !TextUtils.isEmpty(notification.getSecurityTicket());
        boolean hasApptTime = !TextUtils.isEmpty(notification.getAppointmentTime());
        boolean isUpcomingApptNotification = (notification.getScreenLink() == 5);
        if (hasCsn && hasSecureTicket && hasApptTime && isUpcomingApptNotification) {
            int pos = findNotification(notificationKey);
            if (pos == -1) {
                myHealthNotifications.add(notification);
                String debugMessage = "Adding upcoming appointment notification: " + notification.toString();
                MyHealthDebugLog.getInstance().debugArchive(debugMessage);
            } else {
                myHealthNotifications.set(pos, notification);
                MyHealthDebugLog.getInstance().debugArchive("Csn exists in store, updating: " + notification.toString());
            }
            saveNotifications();
        }
    }

    /**
     * Linear scan that returns the first matching index, or -1 for an empty key or when nothing
     * matches.
     */
    private int findNotification(String notificationKey) {
        if (!TextUtils.isEmpty(notificationKey)) {
            for (int pos = 0; pos < myHealthNotifications.size(); pos++) {
                if (notificationKey.equals(myHealthNotifications.get(pos).getKey())) {
                    return pos;
                }
            }
        }
        return -1;
    }

    /**
     * Removes at most the first entry with the same key, yet saves in every case, which also
     * prunes stale entries when nothing matched.
     */
    public void removeNotification(MyHealthNotification notification) {
        String notificationKey = notification.getKey();
        Iterator<MyHealthNotification> itr = myHealthNotifications.iterator();
        if (!TextUtils.isEmpty(notificationKey)) {
            while (itr.hasNext()) {
                MyHealthNotification next = itr.next();
                if (notificationKey.equals(next.getKey())) {
                    itr.remove();
                    String debugMessage = "Notification removed from saved appointment notifications: " + notification.toString();
                    MyHealthDebugLog.getInstance().debugArchive(debugMessage);
                    break;
                }
            }
        }
        saveNotifications();
    }

    /**
     * Relies on each notification's isStale; the base class returns false, so only overriding
     * types are ever pruned.
     */
    private void removeStaleNotifications() {
        Iterator<MyHealthNotification> itr = myHealthNotifications.iterator();
        while (itr.hasNext()) {
            MyHealthNotification notification = itr.next();
            if (notification.isStale()) {
                itr.remove();
                String debugMessage = "Upcoming appointment removed from storage: " + notification.toString();
                MyHealthDebugLog.getInstance().debugArchive(debugMessage);
            }
        }
    }

    /**
     * The whole list is written as one object graph, so every element must be Serializable, and
     * each call replaces the previous file contents.
     */
    private void storeNotifications(Object myHealthNotifications) throws IOException {
        FileOutputStream fos = SHCApplication.getShared().openFileOutput(NOTIFICATIONS_STORE_FILE, Context.MODE_PRIVATE);
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        oos.writeObject(myHealthNotifications);
        oos.close();
        fos.close();
    }

    /**
     * Returns whatever single object was stored; loadNotifications performs the cast to a list.
     */
    private Object retrieveNotifications() throws IOException, ClassNotFoundException {
        FileInputStream fis = SHCApplication.getShared().openFileInput(NOTIFICATIONS_STORE_FILE);
        ObjectInputStream ois = new ObjectInputStream(fis);
        Object savedNotifications = ois.readObject();
        fis.close();
        ois.close();
        return savedNotifications;
    }

    /**
     * Latest appointment first: times 9:00 and 10:00 come back as 10:00, then 9:00. Every entry
     * must return a non-null date.
     */
    public List<MyHealthAppointmentNotification> sortNotificationsByDateTimeDesc(){
        List<MyHealthAppointmentNotification> appointmentNotifications = getAppointmentNotifications();
        Comparator<MyHealthAppointmentNotification> dateComparator = (a,b) -> Long.compare(b.getAppointmentDateObject().getTime(), a.getAppointmentDateObject().getTime());
        appointmentNotifications.sort(dateComparator);
        return appointmentNotifications;
    }

    /**
     * The stored appointment notifications, soonest first.
     */
    public List<MyHealthAppointmentNotification> sortAscending() {
        List<MyHealthAppointmentNotification> appointmentNotifications = getAppointmentNotifications();
        appointmentNotifications.sort((a, b) -> Long.compare(a.getAppointmentDateObject().getTime(), b.getAppointmentDateObject().getTime()));
        return appointmentNotifications;
    }

    /**
     * Returns the upcoming appt for the department we are currently in. If there isn't one, falls back to
     * the first upcoming appt without a department id, or to the first upcoming appt if no department id is given.
     *
     * @param departmentId - department id of the current location we are in
     * @return upcoming appt notification
     */
    public MyHealthAppointmentNotification getUpcomingAppointmentNotification(String departmentId) {
        MyHealthAppointmentNotification deptWithUpcomingAppt = null;
        MyHealthAppointmentNotification fallbackUpcomingAppt = null;

        NotificationStore notificationStore = NotificationStore.getInstance();
        // Because the list is latest first, both the department match and the fallback favor the
        // later appointment inside the window.
        List<MyHealthAppointmentNotification> appointmentNotifications = notificationStore.sortNotificationsByDateTimeDesc();

        for (MyHealthAppointmentNotification appointmentNotification : appointmentNotifications) {
            Date appointmentDate = appointmentNotification.getAppointmentDateObject();
            if (isUpcomingAppointmentValid(appointmentDate)){
                if(fallbackUpcomingAppt == null){
                    // With departmentId "D1", an appointment with an empty department id qualifies
                    // as the fallback; with no departmentId given, any valid appointment does.
                    // Only the first one seen is kept.
                    if(TextUtils.isEmpty(departmentId)||TextUtils.isEmpty(appointmentNotification.getDepartmentId())){
                        fallbackUpcomingAppt = appointmentNotification;
                    }
                }
                // The first appointment whose department matches ends the search. For example,
                // with a 30-minute window and departmentId "D1", appointments 20 minutes out for
                // "D2" and 10 minutes out with no department give no match, so the 10-minute
                // fallback is returned.
                if(!TextUtils.isEmpty(departmentId)) {
                    if (departmentId.equals(appointmentNotification.getDepartmentId())) {
                        deptWithUpcomingAppt = appointmentNotification;
                        break;
                    }
                }
            }
        }

        return (deptWithUpcomingAppt!=null)?deptWithUpcomingAppt:fallbackUpcomingAppt;
    }

    /**
     * toMinutes truncates toward zero, so an appointment 30 seconds in the past gives 0 and still
     * counts. With a window of 30, a difference of 29 minutes is valid but 30 is not; a window of
     * zero or less accepts nothing.
     */
    private boolean isUpcomingAppointmentValid(Date appointmentDate){

        Date currentDate = new Date();
        long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(appointmentDate.getTime() - currentDate.getTime());
        int arrivalWindow = SHCVersionUtil.getInstance().getMobileConfig().getArrivalWindowMinutes();

        return (diffInMinutes >= 0 && diffInMinutes < arrivalWindow);
    }

    /**
     * Nothing is saved here; additions and removals have already written the file, and the next
     * getInstance reads it back.
     */
    public static void clearInstance() {
        instance = null;
    }

    /**
     * Returns the live internal list; a caller's changes alter the store but reach the file only
     * on the next add or remove.
     */
    public List<MyHealthNotification> getMyHealthNotifications() {
        return myHealthNotifications;
    }
}
