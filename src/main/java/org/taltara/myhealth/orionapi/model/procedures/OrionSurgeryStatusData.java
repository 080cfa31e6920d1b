/*
 * Holds the status of one surgical case: case id, date, last event, room, procedure start time,
 * and the "surgLogData" log parsed into OrionSurgeryStatusEvent entries.
 */
package org.taltara.myhealth.orionapi.model.procedures;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionSurgeryStatusData extends OrionModelExtended
{

    private String caseID;
    private String surgDate;
    private String lastEvent;
    private String room;
    private Long procedureStart;
    private OrionSurgeryStatusEvent[] surgeryStatusEvents;

    @Override
    protected void init()
    {

        this.caseID = getValue("caseID", "");
        this.surgDate = getValue("surgDate", "");
        this.lastEvent = getValue("lastEvent","");
        this.room = getValue("room","");
        // Long.MIN_VALUE is passed as the default start instead of 0, which keeps the default
        // apart from any real millisecond timestamp, including the epoch itself.
        this.procedureStart = getValue("procedureStart", Long.MIN_VALUE);
        this.surgeryStatusEvents = getOrionModelArray(OrionSurgeryStatusEvent.class, "surgLogData");
    }

    public String getCaseID()
    {
        return caseID;
    }

    public String getLastEvent()
    {
        return lastEvent;
    }

    public Long getProcedureStart()
    {
        return procedureStart;
    }

    public String getRoom()
    {
        return room;
    }

    public String getSurgDate()
    {
        return surgDate;
    }

    public OrionSurgeryStatusEvent[] getSurgeryStatusEvents()
    {
        return surgeryStatusEvents;
    }

}
