/*
 * Holds one entry of a surgery log: a numeric id, the event name, the event type and the time
 * entered, in the shape of the sample JSON in the class.
 */
package org.taltara.myhealth.orionapi.model.procedures;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionSurgeryStatusEvent extends OrionModelExtended
{

    //{
    //        "eventID": 1,
    //        "eventName": "Seen in pre-procedure area",
    //        "eventType": "Check In",
    //        "timeIn": 1492283700000
    //},

    private Integer eventID;
    private String eventName;
    private String eventType;
    private Long timeIn;


    @Override
    protected void init()
    {

        // The defaults passed are 0 for the id and Long.MIN_VALUE for timeIn, the same start-time
        // default that OrionSurgeryStatusData uses.
        this.eventID = getValue("eventID", 0);
        this.eventName = getValue("eventName", "");
        this.eventType = getValue("eventType", "");
        this.timeIn = getValue("timeIn", Long.MIN_VALUE);
    }

    public Integer getEventID()
    {
        return eventID;
    }

    public String getEventName()
    {
        return eventName;
    }

    public String getEventType()
    {
        return eventType;
    }

    public Long getTimeIn()
    {
        return timeIn;
    }

}
