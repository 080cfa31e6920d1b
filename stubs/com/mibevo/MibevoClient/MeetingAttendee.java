// Stands in for the missing video SDK: a meeting attendee, as MeetingFeedback lists them.
package com.mibevo.MibevoClient;

public class MeetingAttendee {
}
