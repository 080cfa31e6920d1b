/*
 * Abstract receiver of meeting attendee results that creates its own native object when the Java
 * object is built. Subclasses implement getMeetingAttendeeResults, GetObjectPtr hands out the
 * native handle, and dispose, also run by finalize, releases it once.
 */
package com.mibevo.MibevoClient.Meeting;

import com.mibevo.MibevoClient.MeetingAttendee;

import java.util.ArrayList;

public abstract class MeetingFeedback {
    /**
     * Field initializers run before any subclass constructor body, so the native object exists
     * before a subclass sets itself up.
     */
    private long objPtr = constructNative();

    protected void dispose() {
        if (objPtr != 0) { destructNative(objPtr); }
        objPtr = 0;
    }

    @Override protected void finalize() throws Throwable {
        try { dispose(); }
        finally { super.finalize(); }
    }
    private native long constructNative();
    private native void destructNative(long objPtr);

    public abstract void getMeetingAttendeeResults(Meeting aoMeetingObject, ArrayList<MeetingAttendee> aMeetingAttendees, MeetingAttendeesSearchResult aoMeetingAttendeesSearchResults, int nStartAt, int nNumberOfResults);
    public long GetObjectPtr()
    {
        return objPtr;
    }
}
