/*
 * Holds a handle to a native meeting object and reads every property from it through native calls.
 * The constructor takes the handle of another native meeting and keeps the handle of the native
 * copy it gets back. Each getter passes that handle to its native counterpart. dispose releases
 * the copy and zeroes the handle, and finalize calls dispose, so the native copy is destroyed at
 * most once.
 */
package com.mibevo.MibevoClient.Meeting;

public class Meeting {

    /**
     * Handle of the native copy this object owns; it is 0 after dispose.
     */
    private long objPtr = 0;
    public boolean isMibevoMeeting;
    /**
     * The getters read the native object on every call and do not write into these public fields
     * of the same names.
     */
    public String body = "";
    public String endDateTime = "";
    public String id = "";
    public String location = "";
    public String ownerEmail = "";
    public String ownerName = "";
    public String startDateTime = "";
    public String subject = "";
    public String mibevoMeetingRoomLink = "";
    public int numberOfAttendees;

    /**
     * Other is a native handle, not a Java Meeting; the handle returned for the copy is the one
     * dispose later releases.
     */
    public Meeting(long Other) { objPtr = constructCopyNative(Other); }

    protected void dispose() {
        // Zeroing the handle after destruction keeps a later call, such as finalize after an
        // explicit dispose, from destroying the same native object twice.
        if (objPtr != 0) { destructNative(objPtr); }
        objPtr = 0;
    }

    @Override protected void finalize() throws Throwable {
        try { dispose(); }
        finally { super.finalize(); }
    }

    /**
     * The range goes straight to native code, and the boolean is whatever that call reports.
     */
    public boolean getAttendees(int nStartAt, int nNumberOfAttendees) {
        return getAttendeesNative(objPtr, nStartAt, nNumberOfAttendees);
    }

    public String getBody() {
        return getBodyNative(objPtr);
    }

    public String getEndDateTime() {
        return getEndDateTimeNative(objPtr);
    }

    public String getId() {
        return getIdNative(objPtr);
    }

    public boolean getIsMibevoMeeting() {
        return getIsMibevoMeetingNative(objPtr);
    }

    public String getLocation() {
        return getLocationNative(objPtr);
    }

    public int getNumberOfAttendees() {
        return getNumberOfAttendeesNative(objPtr);
    }

    public String getOwnerEmail() {
        return getOwnerEmailNative(objPtr);
    }

    public String getOwnerName() {
        return getOwnerNameNative(objPtr);
    }

    public String getStartDateTime() {
        return getStartDateTimeNative(objPtr);
    }

    public String getSubject() {
        return getSubjectNative(objPtr);
    }

    public String getMibevoMeetingRoomLink() {
        return getMibevoMeetingRoomLinkNative(objPtr);
    }

    public String retrieveBody() {
        return retrieveBodyNative(objPtr);
    }

    private native long constructCopyNative(long Other);
    private native void destructNative(long objPtr);
    private native boolean getAttendeesNative(long objPtr, int nStartAt, int nNumberOfAttendees);
    private native String getBodyNative(long objPtr);
    private native String getEndDateTimeNative(long objPtr);
    private native String getIdNative(long objPtr);
    private native boolean getIsMibevoMeetingNative(long objPtr);
    private native String getLocationNative(long objPtr);
    private native int getNumberOfAttendeesNative(long objPtr);
    private native String getOwnerEmailNative(long objPtr);
    private native String getOwnerNameNative(long objPtr);
    private native String getStartDateTimeNative(long objPtr);
    private native String getSubjectNative(long objPtr);
    private native String getMibevoMeetingRoomLinkNative(long objPtr);
    private native String retrieveBodyNative(long objPtr);

    /**
     * Exposes the native handle for use in other native calls; it reads 0 once dispose has run.
     */
    public long GetObjectPtr() { return objPtr; }
}
