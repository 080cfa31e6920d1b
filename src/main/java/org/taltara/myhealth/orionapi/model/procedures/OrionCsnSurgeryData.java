/*
 * Pairs a surgery CSN string with the status entries under "surgEncData", each parsed as
 * OrionSurgeryStatusData. Objects of this class are the elements of the "csnSurgData" array in
 * OrionEpicSurgeryStatusResponse.
 */
package org.taltara.myhealth.orionapi.model.procedures;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionCsnSurgeryData extends OrionModelExtended
{

    private String surgCsn;
    private OrionSurgeryStatusData[] surgeryStatusData;

    @Override
    protected void init()
    {
        this.surgCsn = getValue("surgCsn", "");
        surgeryStatusData = getOrionModelArray(OrionSurgeryStatusData.class, "surgEncData");
    }

    public String getSurgCsn()
    {
        return surgCsn;
    }

    public OrionSurgeryStatusData[] getSurgeryStatusData()
    {
        return surgeryStatusData;
    }
}
