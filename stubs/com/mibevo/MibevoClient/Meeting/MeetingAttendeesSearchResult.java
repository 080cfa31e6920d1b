// Stands in for the missing video SDK: result of a meeting attendee search (MeetingFeedback).
package com.mibevo.MibevoClient.Meeting;

public enum MeetingAttendeesSearchResult {
    MIBEVO_MEETINGATTENDEESSEARCHRESULT_Ok,
    MIBEVO_MEETINGATTENDEESSEARCHRESULT_MiscError
}
