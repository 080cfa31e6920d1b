/*
 * Notification built in code rather than from a push bundle, carrying department, placemark,
 * location and map identifiers for directions. Its text is composed in the constructor, and its
 * screen link keeps the default of 0. Parceling appends the four identifiers after the base
 * fields, and navigation targets WayfindingActivity whenever the destination id is not above zero.
 */
package org.lanvedor.myhealth.notification;

import android.os.Parcel;
import android.os.Parcelable;

import org.lanvedor.myhealth.wayfinding.WayfindingActivity;

public class MyHealthWayfindingNotification extends MyHealthLocalNotification {
    public static final Parcelable.Creator<?> CREATOR = new NotificationParcelCreator<>(MyHealthWayfindingNotification.class);

    private String departmentName;
    private String placemarkId;
    private String locationId;
    private String mapId;

    /**
     * NotificationParcelCreator needs this no-argument constructor to rebuild the object before
     * setParcel fills it.
     */
    public MyHealthWayfindingNotification(){
        super();
    }

    /**
     * For department "Cardiology" the title becomes "Welcome to Cardiology" and bigText becomes a
     * newline, that title, a blank line, then the tap message; a null name yields "Welcome to
     * null".
     */
    public MyHealthWayfindingNotification(String departmentName, String placemarkId, String locationId, String mapId){
        this();
        this.departmentName = departmentName;
        this.placemarkId = placemarkId;
        this.locationId = locationId;
        this.mapId = mapId;

        this.title = "Welcome to " + departmentName;
        this.message = "Tap here to get directions to your appointment";
        this.bigTextTitle = "MyHealth";
        this.bigText = "\n" + title + "\n\n" + this.message;
    }

    /**
     * Reads in exactly the order writeToParcel writes: the base fields first, then the four
     * identifiers; any change to one side must be made to the other.
     */
    @Override
    protected void setParcel(Parcel in) {
        super.setParcel(in);

        departmentName = in.readString();
        placemarkId = in.readString();
        locationId = in.readString();
        mapId = in.readString();
    }

    @Override
    public Class<?> getNavigationActivityClass() {
        return WayfindingActivity.class;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(departmentName);
        dest.writeString(placemarkId);
        dest.writeString(locationId);
        dest.writeString(mapId);
    }

    /**
     * Always true, so a pending wayfinding notification is navigated by handleNotification.
     */
    public boolean canNavigate() {
        return true;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getMapId() {
        return mapId;
    }

    public String getPlacemarkId() {
        return placemarkId;
    }
}
